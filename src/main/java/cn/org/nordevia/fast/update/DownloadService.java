/*
 * Runs one APK download at a time on a background thread, then hands the file to the system
 * installer. onStartCommand guards with the volatile downloading flag, which the main thread sets
 * and the worker thread clears. download streams the HTTP body into a file from getDownloadDir and
 * getFileName, and broadcasts each whole-percent change through sendStatus. install builds a view
 * intent with a content URI on API 24 and above, or a file URI below.
 */
package cn.org.nordevia.fast.update;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.update.UpdateConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK named by the "download_url" extra and opens the installer. The progress goes
 * out as the broadcast "cn.org.nordevia.fast.download.service.receiver" with "status_of_download"
 * 0 (started), 1 (progress, "progress_of_download" 0..100) and 2 (ended, also on failure).
 */
public class DownloadService extends Service {

    public static final String TAG = "DownloadService";
    public static final String ACTION_DOWNLOAD_STATUS = "cn.org.nordevia.fast.download.service.receiver";
    public static final String EXTRA_STATUS = "status_of_download";
    public static final String EXTRA_PROGRESS = "progress_of_download";
    public static final int STATUS_STARTED = 0;
    public static final int STATUS_PROGRESS = 1;
    public static final int STATUS_FINISHED = 2;

    /**
     * Set on the main thread and cleared on the worker thread; volatile makes the worker's reset
     * visible to the next start request.
     */
    public volatile boolean downloading = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent != null ? intent.getStringExtra(UpdateConstants.KEY_DOWNLOAD_URL) : null;
        // One download at a time; a second request while one runs is dropped.
        if (TextUtils.isEmpty(url) || downloading) {
            // With no URL and nothing running, this request ends the service; while a download
            // runs, the worker's own stopSelf ends it instead.
            if (!downloading) stopSelf(startId);
            // START_NOT_STICKY: if the process is killed, the system does not restart the service,
            // so an interrupted download is not resumed.
            return START_NOT_STICKY;
        }
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = download(url);
                // Cleared whether the download succeeded or failed, so the next request is
                // accepted.
                downloading = false;
                if (apk != null) {
                    install(apk);
                }
                // stopSelf(startId) ends the service only if no newer start request has arrived
                // since this one.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private File download(String downloadUrl) {
        sendStatus(STATUS_STARTED, 0);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        File apk = new File(getDownloadDir(), getFileName(downloadUrl));
        try {
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // A connect or read timeout throws an IOException, which is caught below and returns
            // null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download failed, http " + connection.getResponseCode());
                // The finally block still runs, so listeners get STATUS_FINISHED after a non-200
                // answer too.
                return null;
            }
            // getContentLength is -1 when the server sends no length; then no in-loop progress
            // goes out, only the 100 after the loop.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastProgress = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    // done is a long, so done * 100 cannot overflow. With a total of 2,000,000,
                    // the first 8,192-byte read gives 819,200 / 2,000,000 = 0, and the third
                    // (24,576 bytes) gives 1.
                    int progress = (int) (done * 100 / total);
                    // Only a change of percent is broadcast, so the number of progress broadcasts
                    // stays near 100 whatever the file size.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        sendStatus(STATUS_PROGRESS, progress);
                    }
                }
            }
            out.flush();
            sendStatus(STATUS_PROGRESS, 100);
            return apk;
        } catch (IOException e) {
            Log.e(TAG, "download failed", e);
            return null;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
            // The streams are closed just above, before this broadcast, so the file is complete
            // when listeners hear the end.
            sendStatus(STATUS_FINISHED, 100);
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from a Service context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The manifest's FileProvider uses the package name as its authority.
            uri = FileProvider.getUriForFile(this, getPackageName(), apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no installer", e);
        }
    }

    private void sendStatus(int status, int progress) {
        Intent broadcast = new Intent(ACTION_DOWNLOAD_STATUS);
        // Restricts delivery to receivers in this app's own package.
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(EXTRA_STATUS, status);
        broadcast.putExtra(EXTRA_PROGRESS, progress);
        sendBroadcast(broadcast);
    }

    private File getDownloadDir() {
        // Null when shared storage is unavailable; then the internal files directory is used.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private String getFileName(String downloadUrl) {
        String path = Uri.parse(downloadUrl).getLastPathSegment();
        // A path ending in /files/app-release.apk keeps app-release.apk; one ending in /download,
        // or a URL with no path, gets update.apk.
        return (path != null && path.endsWith(".apk")) ? path : "update.apk";
    }

    private void close(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
