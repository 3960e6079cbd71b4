/*
 * Mode values UpdateTask branches on, and the JSON keys it reads; KEY_DOWNLOAD_URL also names the
 * intent extra sent to DownloadService.
 */
package app.update;

public class UpdateConstants {
    public static final String LOG_TAG = "UpdateChecker";
    public static final int MODE_DIALOG = 1;
    public static final int MODE_NOTIFICATION = 2;
    public static final String KEY_DOWNLOAD_URL = "download_url";
    public static final String KEY_UPDATE_MESSAGE = "update_message";
    public static final String KEY_VERSION_CODE = "version_code";
    public final static String UPDATE_URL = "https://update-server.example/vc_update/update_vc.json";
}
