/*
 * Tests MainActivity's start-up update check against versions published on the backend. When the
 * third version equals the latest, the popup hides its delay button. The activity then refuses
 * touches and back presses until Update is tapped, which dismisses the popup, starts
 * DownloadService and shows the download at 100%. An optional update can be put off with the delay
 * button. It is not offered again on the same day, but is offered once the stored check date moves
 * back a day.
 */
package cn.org.nordevia.fast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.cache.PreferenceCache;
import app.update.UpdateConstants;

import cn.org.nordevia.fast.activity.SettingActivityTest;
import cn.org.nordevia.fast.update.DownloadService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The daily update check at start, with the forced gate. */
public class MainActivityUpdateTest extends AppTestBase {

    /**
     * A single ACTION_DOWN at (10, 10) with both down and event times now; dispatchTouchEvent
     * tells whether the activity let it through.
     */
    static MotionEvent tap() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    @Test
    public void forcedUpdateBlocksUntilUpdateIsTapped() {
        backend.setLatestVersion("1.2.0", 3, "1.2.0");
        MainActivity main = launch();
        // The popup is created only after the backend answers, so the test waits for it before
        // checking it.
        settleUntil(() -> main.popWindow != null);
        assertTrue(main.popWindow.isShowing());
        View window = main.popWindow.getContentView();
        assertEquals(View.GONE, window.findViewById(R.id.mTextViewDelay).getVisibility());
        // While the forced popup is up, the touch is refused; the same tap returns true once
        // Update has been tapped.
        assertFalse(main.dispatchTouchEvent(tap()));
        // Back does not finish the activity behind a forced update.
        main.onBackPressed();
        assertFalse(main.isFinishing());

        window.findViewById(R.id.mTextViewUpdate).performClick();
        assertFalse(main.popWindow.isShowing());
        Intent service = SettingActivityTest.startedService(DownloadService.class);
        assertTrue(service.getStringExtra(UpdateConstants.KEY_DOWNLOAD_URL).endsWith("fast-1.2.0.apk"));
        assertTrue(main.dispatchTouchEvent(tap()));
        SettingActivityTest.assertInstallerStarted(service);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("update"));
        // The download popup's text reaches 100% once the download has run.
        assertEquals("100%", main.downloadPopup.progressText.getText().toString());
    }

    /** An optional update can be put off with "later"; the check runs once per calendar day. */
    @Test
    public void optionalUpdateOncePerDay() {
        backend.setLatestVersion("1.1.0", 2, "1.0.0");
        MainActivity main = launch();
        settleUntil(() -> main.popWindow != null);
        main.popWindow.getContentView().findViewById(R.id.mTextViewDelay).performClick();
        assertFalse(main.popWindow.isShowing());

        // Same day: the launch skips the check, so no popup is ever created.
        assertNull(launch().popWindow);

        // 24 hours before now always falls on the previous calendar day, so the next launch checks
        // again.
        PreferenceCache.getInstance(context).setAppUpdateDate(System.currentTimeMillis() - 24 * 3600 * 1000L);
        MainActivity nextDay = launch();
        settleUntil(() -> nextDay.popWindow != null);
        assertNotNull(nextDay.popWindow);
    }
}
