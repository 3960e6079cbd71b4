/*
 * Takes an owner's pet through a recorded walk, then opens the list of recorded walks from the
 * walk screen and replays one. The walk is paused once before moving and twice after northward
 * stretches. The list must then hold a single record carrying every point the walk screen
 * collected. A replay counts as finished when RecordActivity sets trackPlayer back to null, and
 * the marker must then sit at the record's last location. The second replay is restarted mid-play,
 * and it must end at that same location.
 */
package cn.org.nordevia.fast.map;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.trace.TraceRecord;
import app.trace.TrackPlayer;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.activity.WalkDogStartMapActivity;
import cn.org.nordevia.fast.activity.WalkTestBase;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The walk screen's list of locally recorded walks and their replay. */
public class RecordActivityTest extends WalkTestBase {

    @Test
    public void pausedWalksAreListedAndReplayed() {
        // Chains WalkTestBase's steps, from login through the prepare screen to the walk screen.
        WalkDogStartMapActivity walk = walk(prepare(ownerWithPet("13800000104")));
        // a pause before the first fix has no path to keep
        walk.pauseLayout.performClick();
        assertEquals("没有记录到路径", ShadowToast.getTextOfLatestToast());
        walk.continueLayout.performClick();
        gps.walkNorth(60, 1.4f);
        // await gives the app up to sixteen settle rounds to record more than three locations
        // before the next pause.
        await(() -> walk.walkRecord.getLocations().size() > 3);
        walk.pauseLayout.performClick();
        settle();
        // paused again further on: the walk stays one record, with all its points
        walk.continueLayout.performClick();
        gps.walkNorth(20, 1.4f);
        walk.pauseLayout.performClick();
        settle();

        ArrayList<View> found = new ArrayList<>();
        // The record entry is found by its visible text, R.string.record, and the first match is
        // clicked.
        walk.getWindow().getDecorView().findViewsWithText(found, walk.getString(R.string.record), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // next builds RecordActivity from the Intent the walk screen started, as the system would.
        RecordActivity records = next(walk, RecordActivity.class);

        ListView list = records.recordListView;
        assertEquals(1, list.getAdapter().getCount());
        TraceRecord record = (TraceRecord) list.getAdapter().getItem(0);
        // points is read after both pauses, so the one record must match the walk's whole location
        // list, not only its first stretch.
        int points = walk.walkRecord.getLocations().size();
        assertEquals(points, record.getLocations().size());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.record)).getText().toString().startsWith("recordSize:" + points + ", distance:"));

        list.performItemClick(row, 0, 0);
        LatLng end = new LatLng(record.getEndLocation().getLatitude(), record.getEndLocation().getLongitude());
        // Replay is over once trackPlayer is null again; the marker must then be exactly at the
        // record's end.
        await(() -> records.trackPlayer == null);
        assertEquals(end, records.playMarker.getPosition());

        // tapped again while it plays: the first player is dropped with its points still on the way
        list.performItemClick(row, 0, 0);
        // The weak reference lets the loop below see when the first player, replaced by the next
        // tap, becomes unreachable.
        WeakReference<TrackPlayer> first = new WeakReference<>(records.trackPlayer);
        pause(150);
        list.performItemClick(row, 0, 0);
        // Up to 100 collection rounds, about 20 ms apart. The test goes on either way, and the
        // final checks require the replacing player to finish at the end location.
        for (int i = 0; i < 100 && first.get() != null; i++) {
            System.gc();
            pause(20);
        }
        await(() -> records.trackPlayer == null);
        assertEquals(end, records.playMarker.getPosition());
    }

    /**
     * Sleeps the test thread; an interrupt becomes an AssertionError, failing the test.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
