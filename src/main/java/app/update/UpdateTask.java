/*
 * Runs the update check as an AsyncTask. onPreExecute may show a progress dialog, and
 * doInBackground downloads the update JSON. onPostExecute, on the main thread, dismisses the
 * progress and compares the remote version code with the installed one; when the remote code is
 * newer, it shows a dialog or a notification according to mode. An instance can run only once, as
 * AsyncTask requires, and it keeps the given context for its whole life.
 */
package app.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.update.DownloadService;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTask extends AsyncTask<Void, Void, String> {
    public final static String CHANNEL_ID = "update";
    public final static String CHANNEL_NAME = "app-update";

    /**
     * Read once, when the class loads: the fast.update.url system property, if set, replaces the
     * default URL.
     */
    public final static String UPDATE_URL = System.getProperty("fast.update.url", "https://update-server.example/vc_update/update_vc.json");
    public ProgressDialog progressDialog;
    public int mode;
    public Context context;
    public boolean showProgress;

    public UpdateTask(Context context, int mode, boolean showProgress) {
        this.context = context;
        this.mode = mode;
        this.showProgress = showProgress;
    }

    @Override
    public void onPostExecute(String response) {
        // The progress dialog exists only when showProgress was true.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A null or empty response, which HttpFetcher gives on failure, ends the check without a
        // message.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing key or a wrong type throws JSONException, which is logged, and nothing
                // is shown.
                String updateMessage = jsonObject.getString(UpdateConstants.KEY_UPDATE_MESSAGE);
                String downloadUrl = jsonObject.getString(UpdateConstants.KEY_DOWNLOAD_URL);
                int newVersionCode = jsonObject.getInt(UpdateConstants.KEY_VERSION_CODE);
                // Only a strictly greater code prompts: remote 12 against installed 12 shows
                // nothing, and so does a mode other than the two constants.
                if (newVersionCode > VersionUtils.getVersionCode(context)) {
                    if (mode == UpdateConstants.MODE_NOTIFICATION) {
                        showNotification(context, updateMessage, downloadUrl);
                    } else if (mode == UpdateConstants.MODE_DIALOG) {
                        showDialog(context, updateMessage, downloadUrl);
                    }
                }
            } catch (JSONException e) {
                Log.e(UpdateConstants.LOG_TAG, "parse json error");
            }

        }
    }

    @Override
    public void onPreExecute() {
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.android_auto_update_dialog_checking));
            progressDialog.show();
        }
    }

    private void showDialog(Context context, String message, String downloadUrl) {
        UpdateDialog.showUpdateDialog(context, message, downloadUrl);
    }

    @Override
    public String doInBackground(Void... params) {
        return HttpFetcher.fetch(UPDATE_URL);
    }

    private void showNotification(Context context, String message, String downloadUrl) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(UpdateConstants.KEY_DOWNLOAD_URL, downloadUrl);
        // Tapping starts DownloadService with the URL; FLAG_UPDATE_CURRENT refreshes the extra in
        // any pending intent already held for request code 0.
        PendingIntent pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int smallIconId;
        // The application's own icon serves as the small icon.
        smallIconId = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID)
                .setTicker(context.getString(R.string.android_auto_update_notify_ticker))
                .setContentTitle(context.getString(R.string.android_auto_update_notify_content))
                .setContentText(message)
                .setSmallIcon(smallIconId).setContentIntent(pIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        Notification notification = builder.build();
        // Makes tapping the notification remove it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 and later, the channel must exist before notify or the notification is
        // not shown; creating it again with the same values changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
        }
        // The fixed id 1 means each new update notification replaces the previous one.
        mNotificationManager.notify(1, notification);
    }
}
