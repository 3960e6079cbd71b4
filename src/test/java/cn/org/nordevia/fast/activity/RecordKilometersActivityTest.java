/*
 * Tests the mileage history screen against the stub backend. Each test logs in an owner, adds a
 * pet and commits walks through the app's own request, then opens the history from the home
 * screen's kilometer row. `walked` dates every walk in the server's zone, so the month tabs and
 * the detail's date match what the backend groups by. `history` waits until the adapter holds rows
 * before any assertion runs. The tests check the totals, the month tabs, paging within each month,
 * and the detail screen opened from a row.
 */
package cn.org.nordevia.fast.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.model.PetRecordToCommit;
import cn.org.nordevia.fast.model.PetRecordWithWalking;
import cn.org.nordevia.fast.network.RequestAPI;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;

import stubs.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Total mileage and the monthly walk history, and a walk's detail from it. */
public class RecordKilometersActivityTest extends WalkTestBase {

    /** The backend's days and months are those of its zone, and the app shows its times as sent. */
    private static final ZoneId SERVER_ZONE = BackendServer.zone();

    /** The owner walked once this month (1.50 km) and twice last month (2.00 and 3.00 km). */
    private MainActivity ownerWhoWalked(String phone) {
        logIn(phone);
        String pet = addPet("旺财", "2020-03-01");
        // Two walks fall on the 10th and 12th of last month, and one on the 1st of this month. The
        // 1st is never later than today and both 10 and 12 exist in every month, so the data holds
        // on any run date. Totals: 2.00 + 3.00 + 1.50 = 6.5 km over 1500 + 2400 + 1200 = 5100 s.
        LocalDate today = LocalDate.now(SERVER_ZONE);
        walked(pet, "2.00", 1500, today.minusMonths(1).withDayOfMonth(10));
        walked(pet, "3.00", 2400, today.minusMonths(1).withDayOfMonth(12));
        walked(pet, "1.50", 1200, today.withDayOfMonth(1));
        return launch();
    }

    private void walked(String pet, String kilometers, int seconds, LocalDate day) {
        // The walk ends at 08:30 in the server zone and starts `seconds` earlier. For example,
        // 1200 s gives a start at 08:10, and the detail test expects the 08:30 end on screen.
        long end = day.atTime(8, 30).atZone(SERVER_ZONE).toEpochSecond();
        PetRecordToCommit record = new PetRecordToCommit();
        record.setMileAge(kilometers);
        record.setTime(seconds);
        record.setStartAt(String.valueOf(end - seconds));
        record.setEndAt(String.valueOf(end));
        // Three points separated by semicolons; the detail test expects exactly three route points
        // from this trace.
        record.setTrace("39.9087,116.3975,gps,1000,1.2,0.0;39.9097,116.3975,gps,80000,1.3,0.0;39.9097,116.3985,gps,150000,1.3,0.0");
        record.setImage(backend.url() + "/static/route.png");
        record.setStatus(1);
        // Committed through the app's own request, so the backend stores the record as the app
        // would send it.
        Walkers.data(cb -> RequestAPI.commitWalkingPathRecord(context, "api/v1/dog/" + pet + "/record", record, cb));
    }

    private RecordKilometersActivity history(MainActivity main) {
        // The kilometer row starts the history screen, which is built from the Intent the app
        // started.
        home(main).kilometerLayout.performClick();
        RecordKilometersActivity history = next(main, RecordKilometersActivity.class);
        // The records arrive asynchronously; asserting before at least one row exists would see an
        // empty list.
        await(() -> history.walkingAdapter.getItemCount() > 0);
        return history;
    }

    @Test
    public void mileageAndAMonthTabEachWithItsWalks() {
        RecordKilometersActivity history = history(ownerWhoWalked("13800000101"));
        // 6.5 is 2.00 + 3.00 + 1.50. The 1.42 is 5100 s / 3600 ≈ 1.4167, shown to two places.
        assertEquals("6.5", history.mapModeKilometerText.getText().toString());
        assertEquals("3", history.totalCountText.getText().toString());
        assertEquals("1.42", history.totalHoursText.getText().toString());

        LocalDate today = LocalDate.now(SERVER_ZONE);
        TabLayout tabs = history.tabLayout;
        assertEquals(2, tabs.getTabCount());
        // Tabs run newest first: this month at index 0, last month at index 1.
        assertEquals(today.getMonthValue() + "月", tabs.getTabAt(0).getText().toString());
        assertEquals(today.minusMonths(1).getMonthValue() + "月", tabs.getTabAt(1).getText().toString());
        // this month: the month's header and its one walk
        assertEquals(2, history.walkingAdapter.getItemCount());
        // The adapter counts one row more than `records` holds (the header), so `records.get(0)`
        // is the month's only walk.
        assertEquals("1.50", history.walkingAdapter.records.get(0).getMileAge());

        tabs.getTabAt(1).view.performClick();
        // Switching tabs reloads the list: the header plus last month's two walks. The walk on the
        // 12th (3.00) comes before the one on the 10th (2.00).
        await(() -> history.walkingAdapter.getItemCount() == 3);
        assertEquals("3.00", history.walkingAdapter.records.get(0).getMileAge());
        assertEquals("2.00", history.walkingAdapter.records.get(1).getMileAge());

        RecyclerView list = history.recyclerView;
        // The list is measured and laid out by hand, 720 wide and at most 4000 tall, so its view
        // holders exist. Without this, `findViewHolderForAdapterPosition` has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        // Position 2 is the second walk under the header: the 2.00 km walk on the 10th.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(WalkedDogDetailActivity.class.getName(), detail.getComponent().getClassName());
        PetRecordWithWalking record = detail.getParcelableExtra("pet_record_with_walking");
        assertEquals("2.00", record.getMileAge());
    }

    /** The owner drags the list up at its end: the month's next page is asked for. */
    private static void dragToTheEnd(RecyclerView list) {
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 300 and moves to y 100 over a second before lifting, a 200 px
        // upward drag that reaches the list's end.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void eachMonthLoadsItsOwnWalksPageByPage() {
        logIn("13800000103");
        String pet = addPet("旺财", "2020-03-01");
        LocalDate today = LocalDate.now(SERVER_ZONE);
        // Twenty-two walks on one day in each month. The durations 600 + i differ for each walk.
        for (int i = 0; i < 22; i++) {
            walked(pet, "1.00", 600 + i, today.withDayOfMonth(1));
            walked(pet, "2.00", 600 + i, today.minusMonths(1).withDayOfMonth(10));
        }
        RecordKilometersActivity history = history(launch());
        // the first page of this month: 20 walks under the month's header
        assertEquals(21, history.walkingAdapter.getItemCount());
        dragToTheEnd(history.recyclerView);
        await(() -> history.walkingAdapter.getItemCount() == 23);
        assertEquals(23, history.walkingAdapter.getItemCount());

        history.tabLayout.getTabAt(1).view.performClick();
        // Last month's tab starts again from its own first page, so the count drops back to 21
        // before paging.
        await(() -> history.walkingAdapter.getItemCount() == 21);
        dragToTheEnd(history.recyclerView);
        await(() -> history.walkingAdapter.getItemCount() == 23);
        assertEquals(23, history.walkingAdapter.getItemCount());
        // Every row is 2.00 km, so none of this month's 1.00 km walks were carried into last
        // month's list.
        for (PetRecordWithWalking record : history.walkingAdapter.records) {
            assertEquals("2.00", record.getMileAge());
        }
    }

    @Test
    public void walkOpenedFromTheHistoryShowsItsResultAndRoute() {
        RecordKilometersActivity history = history(ownerWhoWalked("13800000102"));
        RecyclerView list = history.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        // Position 1 is this month's only walk, the 1.50 km one lasting 1200 s.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        WalkedDogDetailActivity detail = next(history, WalkedDogDetailActivity.class);

        assertEquals("1.50", detail.kilometerText.getText().toString());
        assertEquals("旺财", detail.petNameText.getText().toString());
        // 1200 s is 20 minutes, shown as hours, minutes and seconds.
        assertEquals("00:20:00", detail.durationText.getText().toString());
        // The star count of each rating equals the record's matching field, read as an integer.
        assertEquals(Integer.parseInt(detail.record.getHuoli()), detail.activeRating.getNumStars());
        assertEquals(Integer.parseInt(detail.record.getLiugou()), detail.walkRating.getNumStars());
        assertEquals(Integer.parseInt(detail.record.getHealth()), detail.healthRating.getNumStars());
        LocalDate day = LocalDate.now(SERVER_ZONE).withDayOfMonth(1);
        // The date is year, zero-padded month and day, then the walk's 08:30 end in the server
        // zone.
        assertEquals(String.format("%d年%02d月%02d日 08:30", day.getYear(), day.getMonthValue(), day.getDayOfMonth()),
                detail.dateText.getText().toString());
        // the route of the walk's three points, from its start to its end marker
        assertEquals(3, detail.routeLatLngs.size());
        // The start marker sits on the first route point and the end marker on the last, index 2
        // of the three.
        assertEquals(detail.routeLatLngs.get(0), detail.routeStartMarker.getPosition());
        assertEquals(detail.routeLatLngs.get(2), detail.routeEndMarker.getPosition());
        // opened from the history: no sound, no reward
        assertNull(detail.mediaPlayer);
        assertEquals(View.GONE, detail.finishedWalkingLayout.getVisibility());
    }
}
