/*
 * Asks for both external-storage permissions in one request under a single request code.
 */
package app.core.common.base.device;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    /**
     * The answer reaches the activity's onRequestPermissionsResult with this code, so the activity
     * must match it there.
     */
    public static final int REQUEST_CODE_STORAGE = 1;
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Asks for the storage permissions unless writing is already allowed.
     */
    public static void requestStoragePermission(Activity activity) {
        // Only the write grant is checked: if it is present no dialog appears, and otherwise both
        // permissions are requested.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
        }
    }
}
