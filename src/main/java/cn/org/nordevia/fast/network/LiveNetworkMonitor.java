/*
 * Reports whether the device has an active network by asking ConnectivityManager on every call. A
 * missing network counts as disconnected, while one that is still connecting counts as connected.
 * Only the application context is kept.
 */
package cn.org.nordevia.fast.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LiveNetworkMonitor implements NetworkMonitor {

    public final Context mApplicationContext;

    public LiveNetworkMonitor(Context context){
        // A null context throws NullPointerException here, when the monitor is built.
        mApplicationContext = context.getApplicationContext();
    }

    @Override
    public boolean isConnected() {
        final NetworkInfo activeNetwork = ((ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return (activeNetwork != null) && activeNetwork.isConnectedOrConnecting();
    }
}
