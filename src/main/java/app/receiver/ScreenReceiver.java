package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.org.nordevia.fast.activity.LockScreenActivity;

/**
 * Registered by ScanBluetoothDevicesService while a walk is recorded: when the screen goes off,
 * the lock screen with the walk's distance and duration is opened, which keeps the app in the
 * foreground. LockScreenActivity finishes older copies of itself.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        }
        Intent lockIntent = new Intent(context, LockScreenActivity.class);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(lockIntent);
    }
}
