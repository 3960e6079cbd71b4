/*
 * Robolectric tests of the clock-in tab inside a launched MainActivity. The first test logs a user
 * in, taps today's cell and dismisses the reward popup. It checks that a second tap adds no toast
 * and shows no popup, then follows the Mine tab to the shells screen to see the 10 points. The
 * second test swaps the adapter's week for a hand-built one and checks each cell's flags. cell
 * reaches the OceanClockInDayView of a row by its adapter position.
 */
package app.clockin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.activity.UsersIntegrationActivity;
import cn.org.nordevia.fast.model.UserClockInDay;
import cn.org.nordevia.fast.ui.widget.OceanClockInDayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily clock-in tab. */
public class ClockInFragmentTest extends AppTestBase {

    @Test
    public void tappingTodayClocksInOnceAndShowsTheReward() {
        Walkers.logIn(this, "13800000301");
        MainActivity activity = launch();
        activity.findViewById(R.id.action_public_clock_in).performClick();
        settle();
        RecyclerView days = activity.findViewById(R.id.mRecyclerViewClockInDays);
        // A fresh user sees seven cells, with today at position 0.
        assertEquals(7, days.getChildCount());
        assertEquals("今天", cell(days, 0).dayText.getText().toString());
        assertEquals("10", cell(days, 0).dogFoodText.getText().toString());

        cell(days, 0).performClick();
        settle();
        PopupWindow reward = shadowOf((Application) context).getLatestPopupWindow();
        assertTrue(reward.isShowing());
        assertEquals("获得 10 贝壳", ((TextView) reward.getContentView().findViewById(R.id.textViewGetShellCount)).getText().toString());
        reward.getContentView().findViewById(R.id.buttonEnsure).performClick();
        assertTrue(cell(days, 0).isChecked());
        // The toast count is recorded so the check after the second tap can show that tapping a
        // checked day adds none.
        int toasts = ShadowToast.shownToastCount();
        cell(days, 0).performClick();
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(shadowOf((Application) context).getLatestPopupWindow().isShowing());

        activity.findViewById(R.id.action_mine).performClick();
        activity.findViewById(R.id.mFrameLayoutMineShells).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records started activities, so the shells screen is built by hand from
        // the recorded intent.
        Activity shells = Robolectric.buildActivity(UsersIntegrationActivity.class, intent).setup().get();
        settle();
        assertEquals("10", ((TextView) shells.findViewById(R.id.mTextViewMineRemain)).getText().toString());
    }

    /** Checked, expired, today (the one cell that can be tapped), later days, and the gift on the last. */
    @Test
    public void dayStates() {
        Walkers.logIn(this, "13800000302");
        MainActivity activity = launch();
        activity.findViewById(R.id.action_public_clock_in).performClick();
        settle();
        ClockInFragment fragment = (ClockInFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClockInFragment).findFirst().get();
        List<UserClockInDay> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            UserClockInDay day = new UserClockInDay();
            // One day is 86,400,000 ms. i = 0 gives two days ago and i = 6 gives four days ahead,
            // so position 2 is today and positions 3 to 6 are later days.
            day.setDay(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + (i - 2) * 86400000L)));
            day.setCount(i + 1);
            // Only the first day has status 1, which the cell shows as checked. count runs 1 to 7
            // and the reward 10 to 70.
            day.setStatus(i == 0 ? 1 : 0);
            day.setIntegral(10 * (i + 1));
            week.add(day);
        }
        // The adapter is fed directly, so the cells show this week rather than the backend's.
        fragment.dayAdapter.setDays(week);
        settle();
        RecyclerView days = activity.findViewById(R.id.mRecyclerViewClockInDays);

        OceanClockInDayView checked = cell(days, 0), expired = cell(days, 1), today = cell(days, 2), later = cell(days, 3);
        assertTrue(checked.isChecked() && checked.clockInLayout.isSelected() && !checked.isExpired());
        assertTrue(expired.isExpired() && !expired.isChecked() && !expired.isCheckable());
        // The expired cell at position 1 has count 2, shown as "2天".
        assertEquals("2天", expired.dayText.getText().toString());
        assertTrue(today.isCheckable() && !today.isChecked() && !today.isExpired());
        assertEquals("今天", today.dayText.getText().toString());
        assertTrue(!later.isCheckable() && !later.isChecked() && !later.isExpired());
        for (int i = 0; i < 7; i++) {
            assertEquals(i == 6, cell(days, i).isGift());
        }
    }

    private static OceanClockInDayView cell(RecyclerView days, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be on screen.
        return days.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mOceanClockInDayView);
    }
}
