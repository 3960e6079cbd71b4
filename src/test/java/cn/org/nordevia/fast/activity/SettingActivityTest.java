/*
 * Drives the settings screen's version check and the APK update. `openSettings` reaches the screen
 * by the taps a user makes from MainActivity, and `tapVersionRow` waits for the version info
 * before tapping its row. `startedService` picks the download service's start from the app's
 * queue. `assertInstallerStarted` runs that service by hand and waits until the app asks for the
 * system's install screen. `checkForUpdateAndDownloadIt` first sees the "already newest" note,
 * then, after the backend reports a newer version, takes the update window through download and
 * install. `downloadBroadcastStates` sends the service's status broadcasts straight to the screen.
 */
package cn.org.nordevia.fast.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.dialog2.DownloadProgressDialog;
import app.dialog2.NoteDialog;
import app.update.UpdateConstants;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.update.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check by hand, the update window, the APK download and the installer. */
public class SettingActivityTest extends AppTestBase {

    /** Mine tab → settings row, as the user taps them. */
    static ActivityController<SettingActivity> openSettings(MainActivity main) {
        main.findViewById(R.id.action_mine).performClick();
        main.findViewById(R.id.mFrameLayoutMineSetting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The screen is built from the Intent the app itself started, and `settle` then runs the
        // work it queued while opening.
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        settle();
        return setting;
    }

    static void tapVersionRow(SettingActivity setting) {
        // Pending work runs until the screen holds the download info, so the tap acts on loaded
        // version data.
        settleUntil(() -> setting.appDownLoadInfoModel != null);
        ((View) setting.findViewById(R.id.mTextViewVersion).getParent().getParent()).performClick();
        settle();
    }

    /** The last start of the given service the app asked for, null if none. */
    public static Intent startedService(Class<?> cls) {
        Intent found = null;
        // Drains the whole queue of started services and keeps the last match. Because a call
        // consumes the queue, a second call returns null unless new starts occurred.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    /** Runs the download as the system runs the service; the system's install screen is asked for. */
    public static void assertInstallerStarted(Intent service) {
        // A phone keeps one process per run; here each test has fresh folders, so FileProvider's roots
        // cached by an earlier test are dropped.
        try {
            // The private static root cache is read by reflection and emptied. Any reflective
            // failure becomes an AssertionError, failing the test.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The service is created and sent one start command, with flags 0 and start id 1, as the
        // system would start it.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        Intent installer = null;
        // Polls for up to 120000 ms, settling each round, until some activity start appears. If
        // none arrives in time, the loop ends with `installer` still null.
        for (long end = System.currentTimeMillis() + 120000; installer == null && System.currentTimeMillis() < end; ) {
            settle();
            installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void checkForUpdateAndDownloadIt() {
        MainActivity main = launch();
        ActivityController<SettingActivity> first = openSettings(main);
        SettingActivity setting = first.get();
        tapVersionRow(setting);
        NoteDialog note = (NoteDialog) setting.getSupportFragmentManager().findFragmentByTag("note");
        assertEquals("已是最新版本", ((TextView) note.getView().findViewById(R.id.mTextViewEnsureContent)).getText().toString());
        setting.findViewById(R.id.frameLayoutBack).performClick();
        assertTrue(setting.isFinishing());
        // The first screen is taken through pause, stop and destroy before the second opening, so
        // only one settings screen is live.
        first.pause().stop().destroy();

        // With the backend now reporting 1.1.0, the same row tap shows the update window instead
        // of the note.
        backend.setLatestVersion("1.1.0", 2, "1.0.0");
        setting = openSettings(main).get();
        tapVersionRow(setting);
        PopupWindow window = shadowOf((Application) context).getLatestPopupWindow();
        assertTrue(window.isShowing());
        View content = window.getContentView();
        assertEquals("发现新版本 v1.1.0", ((TextView) content.findViewById(R.id.mTextViewNewVersion)).getText().toString());
        content.findViewById(R.id.mTextViewUpdate).performClick();
        // Tapping update closes the window before the download service starts.
        assertFalse(window.isShowing());

        Intent service = startedService(DownloadService.class);
        assertTrue(service.getStringExtra(UpdateConstants.KEY_DOWNLOAD_URL).endsWith("/static/app/fast-1.1.0.apk"));
        assertInstallerStarted(service);
        // The APK lands in the app's external Download folder. The progress dialog reads 100%, and
        // the "update" fragment has been removed.
        assertTrue(new File(context.getExternalFilesDir("Download"), "fast-1.1.0.apk").length() > 0);
        assertEquals("100%", setting.downloadProgressDialog.progressText.getText().toString());
        assertNull(setting.getSupportFragmentManager().findFragmentByTag("update"));
    }

    /** The download broadcast's states: 0 shows the progress dialog, 1 moves it, 2 closes it. */
    @Test
    public void downloadBroadcastStates() {
        backend.setLatestVersion("1.1.0", 2, "1.0.0");
        // Built without MainActivity. The wait is for `downloadProgressDialog`, which the later
        // broadcasts act on.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settleUntil(() -> setting.downloadProgressDialog != null);
        // Each broadcast is followed by `settle` so its receiver runs before the checks.
        setting.sendBroadcast(status(DownloadService.STATUS_STARTED, 0));
        settle();
        DownloadProgressDialog dialog = (DownloadProgressDialog) setting.getSupportFragmentManager().findFragmentByTag("update");
        assertTrue(dialog.getDialog().isShowing());
        setting.sendBroadcast(status(DownloadService.STATUS_PROGRESS, 45));
        settle();
        assertEquals("45%", dialog.progressText.getText().toString());
        assertEquals(45, dialog.progressBar.getProgress());
        setting.sendBroadcast(status(DownloadService.STATUS_FINISHED, 100));
        settle();
        assertNull(setting.getSupportFragmentManager().findFragmentByTag("update"));
    }

    static Intent status(int status, int progress) {
        return new Intent(DownloadService.ACTION_DOWNLOAD_STATUS)
                .putExtra(DownloadService.EXTRA_STATUS, status).putExtra(DownloadService.EXTRA_PROGRESS, progress);
    }
}
