/*
 * Starts an update check in one of two ways: interactively, with a progress dialog and then an
 * update dialog, or silently, with no progress and a notification.
 */
package app.update;

import android.content.Context;
import android.util.Log;

public class UpdateChecker {
    public static void checkUpdate(Context context) {
        // A null context only logs an error and starts no task; execute must be called on the main
        // thread, as AsyncTask requires.
        if (context != null) {
            UpdateTask updateTask = new UpdateTask(context, UpdateConstants.MODE_DIALOG, true);
            updateTask.execute();
        } else {
            Log.e(UpdateConstants.LOG_TAG, "The arg context is null");
        }
    }

    public static void checkUpdateSilently(Context context) {
        if (context != null) {
            UpdateTask updateTask = new UpdateTask(context, UpdateConstants.MODE_NOTIFICATION, false);
            updateTask.execute();
        } else {
            Log.e(UpdateConstants.LOG_TAG, "The arg context is null");
        }
    }
}
