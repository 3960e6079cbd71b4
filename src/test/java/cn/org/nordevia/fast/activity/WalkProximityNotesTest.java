package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaPlayer;

import app.device.AppConstants;
import app.trace.LocationUtils;

import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.TagTestBase;
import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.model.PetRecordWithWalking;
import cn.org.nordevia.fast.model.RecordListResponse;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.service.ScanBluetoothDevicesService;

import com.amap.api.location.AMapLocation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.gps.GpsReceiver;
import stubs.tag.BioTag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * While the walk map is on top, the service's scans of the pet's tag play the rope and far-away
 * notes; the walk after the match records its track from the service's fixes.
 */
public class WalkProximityNotesTest extends TagTestBase {

    private static final int TIGHTEN = R.raw.note_tighten_the_tow_rope;
    private static final int FAR_AWAY = R.raw.note_pet_far_away;

    private final GpsReceiver gps = new GpsReceiver(39.9087, 116.3975);
    private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void listenToNotes() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** From Home's walk button to the walk map: the pet's tag matched, the scan going on. */
    private WalkDogStartMapActivity walking(String phone) {
        logIn(phone);
        addPet("旺财", TAG_ID);
        tag.setRssi(-55).powerOn();
        MainActivity main = launch();
        tapWalk(main);
        answerPermissions(main);
        runServices();
        pass(AppConstants.scanDurationMs);
        runServices();
        WalkDogPrepareActivity prepare = next(main, WalkDogPrepareActivity.class);
        prepare.startWalkLayout.performClick();
        for (int second = 0; second < 10; second++) { // the 3-2-1 countdown, second by second
            pass(1000);
        }
        WalkDogStartMapActivity walk = next(prepare, WalkDogStartMapActivity.class);
        onTop(walk);
        return walk;
    }

    /** The system's task list has the activity on top (AppUtils.getTopActivityName reads it). */
    private void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The notes played so far, in order. */
    private List<Integer> notes() {
        settle();
        List<Integer> notes = new ArrayList<>();
        synchronized (players) {
            for (MediaPlayer player : players) {
                for (int note : new int[]{TIGHTEN, FAR_AWAY}) {
                    if (DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + note)
                            .equals(shadowOf(player).getDataSource())) {
                        notes.add(note);
                    }
                }
            }
        }
        return notes;
    }

    @Test
    public void tagMovingAwayAsksToTightenTheRopeAndLosingItSaysThePetIsFar() {
        walking("13800000121");

        tag.setRssi(-85);
        pass(2000);
        assertEquals(Arrays.asList(TIGHTEN), notes());

        tag.powerOff();
        new BioTag("A4:C1:38:00:11:23").powerOn();
        pass(AppConstants.reportSeconds * 1000L + 2000);
        assertEquals(Arrays.asList(TIGHTEN, FAR_AWAY), notes());
    }

    /** Only a signal below the backend's rssi_warning (-70) asks to tighten the rope, at most once a heartbeat (60 s). */
    @Test
    public void ropeNoteNeedsASignalBelowTheThresholdAndWaitsAHeartbeat() {
        walking("13800000122");

        tag.setRssi(-69);
        pass(10000);
        assertEquals(0, notes().size());

        tag.setRssi(-71);
        pass(1000);
        assertEquals(1, notes().size());
        pass(AppConstants.heartbeatSeconds * 1000L - 2000);
        assertEquals(1, notes().size());
        pass(3000);
        assertEquals(Arrays.asList(TIGHTEN, TIGHTEN), notes());
    }

    /** After the match the walk takes the service's fixes while the scan goes on, once an interval: 300 m shows and is committed with its track. */
    @Test
    public void matchedWalkRecordsShowsAndCommitsItsTrack() {
        WalkDogStartMapActivity walk = walking("13800000123");
        int scans = ScanBluetoothDevicesService.sScanCount;
        for (int interval = 0; interval < 3; interval++) {
            pass(AppConstants.scanDurationMs);
        }
        assertEquals(scans + 3, ScanBluetoothDevicesService.sScanCount);

        gps.walkNorth(300, 1.4f);
        settleUntil(() -> Double.parseDouble(walk.kilometerText.getText().toString()) > 0.28);
        assertEquals(0.30, Double.parseDouble(walk.kilometerText.getText().toString()), 0.011);
        List<AMapLocation> track = walk.walkRecord.getLocations();

        walk.finishButton.performClick();
        for (int second = 0; second < 60 && !walk.isFinishing(); second++) { // the route picture, its upload, the commit
            pass(1000);
        }
        RecordListResponse records = (RecordListResponse) Walkers.data(cb -> RequestAPI.getWalkingRecordList(context, "api/v1/user/dog/record", 0, 1, 0, Integer.MAX_VALUE, cb));
        assertEquals(1, records.getTotal());
        PetRecordWithWalking committed = records.list.get(0);
        assertEquals(walk.kilometerText.getText().toString(), committed.getMileAge());
        assertEquals(track.size(), LocationUtils.parseLocations(committed.getTrace()).size());
    }
}
