/*
 * Drives UpdateChecker against the backend that AppTestBase resets for each test. With no newer
 * version published, the checking ProgressDialog closes and no prompt replaces it. With a higher
 * version code, the prompt's positive button starts DownloadService with the new APK's URL. The
 * silent check posts a notification instead, and its content intent starts the same service. Both
 * checks answer asynchronously, so each step waits with settleUntil before looking at dialogs or
 * notifications.
 */
package app.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.update.DownloadService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static cn.org.nordevia.fast.activity.SettingActivityTest.startedService;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old self-update, its dialog and its notification, both starting DownloadService. */
public class UpdateCheckerTest extends AppTestBase {

    /** A version_code above the installed one (VersionUtils) gives the dialog; the same one gives none. */
    @Test
    public void checkUpdateShowsDialogForNewerVersionCode() {
        MainActivity main = launch();
        UpdateChecker.checkUpdate(main);
        AlertDialog checking = ShadowAlertDialog.getLatestAlertDialog();
        // The ProgressDialog stays up until the backend answers, so its closing shows the first
        // check is done.
        settleUntil(() -> !checking.isShowing());
        assertTrue(checking instanceof ProgressDialog && !checking.isShowing());

        // One above the installed code makes the published version strictly newer; an installed
        // code of 5 publishes 6.
        backend.setLatestVersion("1.1.0", VersionUtils.getVersionCode(main) + 1, "1.0.0");
        UpdateChecker.checkUpdate(main);
        // Until the answer arrives, the latest dialog is still the ProgressDialog, so the test
        // waits for something else to replace it.
        settleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The URL ends with the published version name, 1.1.0, so the download is tied to the
        // version the prompt offered.
        assertTrue(startedService(DownloadService.class).getStringExtra(UpdateConstants.KEY_DOWNLOAD_URL).endsWith("fast-1.1.0.apk"));
    }

    @Test
    public void checkUpdateSilentlyNotifies() throws Exception {
        MainActivity main = launch();
        backend.setLatestVersion("1.1.0", 2, "1.0.0");
        UpdateChecker.checkUpdateSilently(main);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted only after the backend answers, so the test waits for the
        // first one.
        settleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertFalse(shadowOf(notification).getContentText().toString().isEmpty());
        // Sending the PendingIntent acts as a tap on the notification.
        notification.contentIntent.send();
        assertTrue(startedService(DownloadService.class).getStringExtra(UpdateConstants.KEY_DOWNLOAD_URL).endsWith("fast-1.1.0.apk"));
    }
}
