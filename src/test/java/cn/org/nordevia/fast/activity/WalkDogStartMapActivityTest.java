/*
 * Tests the walk recording screen, which is reached through WalkTestBase from an owner with a pet
 * and the prepare screen, with fixes fed by the gps helper. They check that distance sums the
 * track's segments, that elapsed time stops while paused and keeps counting in the background, and
 * which fixes the track leaves out. The finish path is followed through the button, into a commit
 * holding the uploaded route image, a local record and the detail screen's reward. The long-press
 * ring is also followed: it ends a walk without distance uncommitted, and it shows a note when the
 * network is gone. A German locale and a stopped backend are covered too.
 */
package cn.org.nordevia.fast.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.device.AppUtils;
import app.trace.LocationUtils;
import app.trace.TraceRecordCommitter;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.PetRecordToCommit;
import cn.org.nordevia.fast.model.RecordListResponse;
import cn.org.nordevia.fast.network.RequestAPI;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a walk and finishing it, with the rules the track rests on. */
public class WalkDogStartMapActivityTest extends WalkTestBase {

    /**
     * Parses the shown distance with Double.parseDouble, which needs a decimal point; a
     * comma-formatted label would throw NumberFormatException.
     */
    private static double km(WalkDogStartMapActivity walk) {
        return Double.parseDouble(walk.kilometerText.getText().toString());
    }

    @Test
    public void walkGrowsTrackDistanceAndTimeThroughPauseAndBackground() {
        WalkDogStartMapActivity walk = walk(prepare(ownerWithPet("13800000094")));
        gps.walkNorth(180, 1.4f);
        gps.walkNorth(-60, 1.4f);
        await(() -> km(walk) > 0.22);
        // the segments are summed: 240 m walked, though the end is 120 m from the start
        assertEquals(0.24, km(walk), 0.011);
        assertEquals(walk.kilometerText.getText(), walk.mapModeKilometerText.getText());
        List<AMapLocation> track = walk.walkRecord.getLocations();
        // The route line holds exactly the recorded fixes, at least 30 of them for 240 m.
        assertTrue(track.size() >= 30);
        assertEquals(track.size(), walk.routePolyline.getPoints().size());
        // 240 m at 1.4 m/s is about 171.4 s, hence at least 171 seconds.
        assertTrue(walk.elapsedSeconds >= 171);
        assertEquals(AppUtils.formatDuration(walk.elapsedSeconds), walk.chronometer.getText().toString());

        walk.pauseLayout.performClick();
        settle();
        assertEquals(View.VISIBLE, walk.pausedLayout.getVisibility());
        int paused = walk.elapsedSeconds;
        gps.fix(1.2f, 10);
        // A fix while paused must not advance the elapsed seconds.
        assertEquals(paused, walk.elapsedSeconds);
        // the total of the corrected track (its first 30 points)
        assertTrue(walk.showAllDistanceText.getText().toString().matches("0\\.[12]\\dKM"));

        walk.continueLayout.performClick();
        gps.fix(1.2f, 10);
        // the chronometer ticks once as it starts again
        assertEquals(paused + 11, walk.elapsedSeconds);
        // the route goes on from the walk's points alone, not from the corrected copy of them
        assertEquals(walk.walkRecord.getLocations().size(), walk.routePolyline.getPoints().size());

        // Each tap on the map type icon switches between satellite and normal.
        walk.mapTypeImage.performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, walk.aMap.getMapType());
        walk.mapTypeImage.performClick();
        assertEquals(AMap.MAP_TYPE_NORMAL, walk.aMap.getMapType());

        // three seconds in the background (the screen counts them by the wall clock)
        int before = walk.elapsedSeconds;
        controller.pause().stop();
        try {
            // A real sleep moves the wall clock, which idling Robolectric's looper does not.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        controller.restart().resume();
        // Resuming adds exactly the 3 seconds spent stopped and updates the chronometer text to
        // match.
        assertEquals(before + 3, walk.elapsedSeconds);
        assertEquals(AppUtils.formatDuration(before + 3), walk.chronometer.getText().toString());

        // paused a second time: each corrected stretch still counts once
        walk.pauseLayout.performClick();
        settle();
        assertTrue(walk.showAllDistanceText.getText().toString().matches("0\\.2\\dKM"));
    }

    @Test
    public void locationAllowedOnTheWalkScreenIsRecorded() {
        WalkDogPrepareActivity prepare = prepare(ownerWithPet("13800000098"));
        // location taken back before the walk screen opens: it asks again and the owner allows it
        shadowOf((Application) context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WalkDogStartMapActivity walk = walk(prepare);
        shadowOf((Application) context).grantPermissions(HOST_PERMISSIONS);
        answerPermissions(walk);
        // The walk screen stays open once its location request is answered with the grant.
        assertTrue(!walk.isFinishing());
        gps.walkNorth(50, 1.4f);
        await(() -> km(walk) > 0);
        // At least 5 fixes from the 50 m walk are recorded.
        assertTrue(walk.walkRecord.getLocations().size() >= 5);
    }

    @Test
    public void fixesOfOneSatelliteOrOutOfSpeedRangeAreLeftOut() {
        WalkDogStartMapActivity walk = walk(prepare(ownerWithPet("13800000095")));
        // Three kinds of fixes that must be dropped: one satellite, 12 m/s with eight satellites,
        // and speed 0.
        gps.useSatellites(1).walkNorth(30, 1.4f);
        gps.useSatellites(8).walkNorth(120, 12f);
        gps.fix(0f, 10);
        // None of them reaches the track, so the distance stays 0.00.
        assertEquals(0, walk.walkRecord.getLocations().size());
        assertEquals("0.00", walk.kilometerText.getText().toString());

        gps.walkNorth(50, 1.4f);
        await(() -> km(walk) > 0);
        assertTrue(walk.walkRecord.getLocations().size() >= 5);
        // Only the valid 1.4 m/s fixes remain in the track.
        for (AMapLocation fix : walk.walkRecord.getLocations()) {
            assertEquals(1.4f, fix.getSpeed(), 0.01f);
        }
    }

    @Test
    public void finishedWalkIsCommittedAndItsResultShown() {
        WalkDogStartMapActivity walk = walk(prepare(ownerWithPet("13800000096")));
        gps.walkNorth(100, 1.4f);
        await(() -> km(walk) >= 0.09);
        String kilometers = walk.kilometerText.getText().toString();
        List<AMapLocation> track = walk.walkRecord.getLocations();

        // Tapping finish relabels the button and shows the thumbnail map.
        walk.finishButton.performClick();
        assertEquals("结束中", walk.finishButton.getText().toString());
        assertEquals(View.VISIBLE, walk.thumbMapView.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The walk screen finishes and starts the detail screen, whose intent carries the
        // committed record.
        await(() -> walk.isFinishing());
        WalkedDogDetailActivity detail = next(walk, WalkedDogDetailActivity.class);

        // committed to the server with the uploaded route image, and kept locally
        PetRecordToCommit committed = detail.getIntent().getParcelableExtra("pet_walked_one_record_to_commit");
        assertEquals(kilometers, committed.getMileAge());
        assertEquals(1, committed.getStatus());
        // The image is a URL on the test backend, so the route picture was uploaded before the
        // commit.
        assertTrue(committed.getImage().startsWith(backend.url()));
        List<AMapLocation> sent = LocationUtils.parseLocations(committed.getTrace());
        // The sent trace has one point per recorded fix, matching it in latitude and time.
        assertEquals(track.size(), sent.size());
        for (int i = 0; i < sent.size(); i++) {
            assertEquals(track.get(i).getLatitude(), sent.get(i).getLatitude(), 1e-9);
            assertEquals(track.get(i).getTime(), sent.get(i).getTime());
        }
        // The local store is opened with init() and closed with release() around the query; one
        // row means the walk was kept once.
        TraceRecordCommitter local = new TraceRecordCommitter(context);
        local.init();
        assertEquals(1, local.queryRecords().size());
        local.release();

        // the detail loads the walk by its ids, plays the finish sound, then shows the reward
        await(() -> detail.record != null);
        assertEquals(kilometers, detail.kilometerText.getText().toString());
        assertTrue(shadowOf(detail.mediaPlayer).isReallyPlaying());
        // The reward panel is looked for after 61 seconds of looper time.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, detail.finishedWalkingLayout.getVisibility());
        // The shell count shown comes from the loaded record's integral.
        assertEquals("获得 " + detail.record.getIntegral() + " 贝壳", detail.shellCountText.getText().toString());
        detail.ensureButton.performClick();
        // The confirm button hides the panel.
        assertEquals(View.GONE, detail.finishedWalkingLayout.getVisibility());
    }

    @Test
    public void walkWithoutDistanceOrNetworkIsNotCommitted() {
        WalkDogStartMapActivity walk = walk(prepare(ownerWithPet("13800000097")));
        // a press the system cancels (a parent takes the gesture) does not end the walk
        long now = SystemClock.uptimeMillis();
        walk.longPressDeleteWidget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        walk.longPressDeleteWidget.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // Three settles let any delayed long-press handling run before the checks.
        settle();
        settle();
        settle();
        assertTrue(!walk.longPressDeleteWidget.popupWindow.isShowing());
        assertTrue(!walk.isFinishing());

        // Standing still: fixes are recorded but the distance stays 0.00.
        gps.fix(1.2f, 30);
        await(() -> walk.walkRecord.getLocations().size() > 1);
        assertEquals("0.00", walk.kilometerText.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the long press must show the cancel_order note rather than end
        // the walk.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        longPress(walk, () -> walk.getSupportFragmentManager().findFragmentByTag("cancel_order") != null);
        DialogFragment dialog = (DialogFragment) walk.getSupportFragmentManager().findFragmentByTag("cancel_order");
        assertNotNull(dialog);
        // "try later" closes the note and the walk goes on
        dialog.getView().findViewById(R.id.mButtonDelete).performClick();
        settle();
        assertTrue(!dialog.isAdded());
        assertTrue(!walk.isFinishing());

        // The saved network info is put back before the second long press.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        longPress(walk, () -> walk.thumbMapView.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        assertTrue(walk.isFinishing());
        // The server reports no walk records, so ending a 0.00 km walk committed nothing.
        RecordListResponse records = data(cb -> RequestAPI.getWalkingRecordList(context, "api/v1/user/dog/record", 0, 1, 0, Integer.MAX_VALUE, cb));
        assertEquals(0, records.getTotal());

        // the walk screen gone, its location clock no longer wakes the phone
        controller.pause().stop().destroy();
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    /** On a phone in German the distance keeps its decimal point, and a walk without distance ends. */
    @Test
    @Config(qualifiers = "+de-rDE")
    public void walkOnAPhoneInGermanEnds() {
        WalkDogStartMapActivity walk = walk(prepare(ownerWithPet("13800000099")));
        gps.fix(1.2f, 30);
        await(() -> walk.walkRecord.getLocations().size() > 1);
        // German number formatting uses a comma, so a label built with the default locale would
        // read 0,00.
        assertEquals("0.00", walk.kilometerText.getText().toString());
        longPress(walk, () -> walk.thumbMapView.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        assertTrue(walk.isFinishing());
    }

    @Test
    public void uploadMeetingNoNetworkShowsTheNote() {
        WalkDogStartMapActivity walk = walk(prepare(ownerWithPet("13800000093")));
        gps.walkNorth(100, 1.4f);
        await(() -> km(walk) >= 0.09);
        int port = Integer.parseInt(backend.url().replaceAll(".*:", ""));
        // With the backend stopped, the upload at finish fails as it would with no network.
        backend.stop();
        try {
            walk.finishButton.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            await(() -> walk.getSupportFragmentManager().findFragmentByTag("cancel_order") != null);
            DialogFragment note = (DialogFragment) walk.getSupportFragmentManager().findFragmentByTag("cancel_order");
            assertNotNull(note);
            assertEquals(walk.getString(R.string.no_network),
                    ((TextView) note.getView().findViewById(R.id.mTextViewEnsureContent)).getText().toString());
            assertTrue(!walk.isFinishing());
        } finally {
            // The backend is restarted on the same host and port whether or not the checks pass,
            // so later requests to the same URL find it again.
            backend.start("127.0.0.1", port);
        }
    }

    /** The owner holds the finish ring until it closes (1.4 s) and the walk screen answers. */
    private static void longPress(WalkDogStartMapActivity walk, BooleanSupplier answered) {
        // The down and up events share one down time; the up is stamped 1500 ms later, past the
        // 1.4 s the ring needs.
        long now = SystemClock.uptimeMillis();
        walk.longPressDeleteWidget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The press is held until the given condition holds.
        await(answered);
        walk.longPressDeleteWidget.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
    }
}
