/*
 * Seeds 45 walks so the shells screen has 450 shells and 45 history rows, opens it from the
 * action_mine tab, and drives the history list by smooth scrolls. One test follows the pages as
 * they arrive, 20 rows at a time. The other holds the backend while the list reaches its end
 * twice, and checks that page 2 is added only once.
 */
package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The shells balance and their history, a page more at each scroll to the end. */
public class UsersIntegrationActivityTest extends AppTestBase {

    @Test
    public void shellsShowBalanceAndPageHistoryOnScroll() {
        Activity shells = openShells("13800000501");

        // 45 walks at 10 shells each give 450 in each of the three fields.
        assertEquals("450", text(shells, R.id.mTextViewMineRemain));
        assertEquals("450", text(shells, R.id.mTextViewMineTodayDogFood));
        assertEquals("450", text(shells, R.id.mTextViewMineTotalDogFood));
        RecyclerView history = shells.findViewById(R.id.mRecycleViewExchangeRecord);
        assertEquals(20, history.getAdapter().getItemCount());
        assertEquals("+10", ((TextView) history.getChildAt(0).findViewById(R.id.mTextViewUserIntegration)).getText().toString());
        // Trace: the first page holds 20 rows. The first scroll to the end adds page 2 (40) and
        // the status shows loading. The second adds the last 5 (45) and reports all loaded. The
        // third finds nothing to add.
        scrollToEnd(history);
        assertEquals(40, history.getAdapter().getItemCount());
        assertEquals("正在加载…", text(shells, R.id.mTextViewLoadingPageStatus));
        scrollToEnd(history);
        assertEquals(45, history.getAdapter().getItemCount());
        assertEquals("已全部加载", text(shells, R.id.mTextViewLoadingPageStatus));
        scrollToEnd(history);
        assertEquals(45, history.getAdapter().getItemCount());
        // The page counter is expected to stand at 4 after these three scrolls.
        assertEquals(4, ((UsersIntegrationActivity) shells).currentPage);
    }

    @Test
    public void pageIsAskedForOnceWhileItsAnswerIsPending() {
        Activity shells = openShells("13800000502");
        RecyclerView history = shells.findViewById(R.id.mRecycleViewExchangeRecord);
        synchronized (backend) { // a slow server: the list comes to rest at its end twice before page 2 arrives
            history.smoothScrollToPosition(19);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // Scrolling back 100 px lifts the list off its end, so the next scroll arrives there
            // anew.
            history.smoothScrollBy(0, -100);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            history.smoothScrollToPosition(19);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        // With the lock released the held answer is served; 40 rows show that page 2 was added a
        // single time, and the next scroll still brings page 3.
        settle();
        assertEquals(40, history.getAdapter().getItemCount());
        scrollToEnd(history);
        assertEquals(45, history.getAdapter().getItemCount());
    }

    /** An owner whose pet walked 45 times (450 shells) opens the shells screen from 我的. */
    private Activity openShells(String phone) {
        Walkers.petWithWalks(this, phone, "旺财", Collections.nCopies(45, "0.10").toArray(new String[0]));
        MainActivity main = launch();
        main.findViewById(R.id.action_mine).performClick();
        main.findViewById(R.id.mFrameLayoutMineShells).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity shells = Robolectric.buildActivity(UsersIntegrationActivity.class, intent).setup().get();
        settle();
        return shells;
    }

    /** The user's fling to the list's last row, until the list comes to rest. */
    private static void scrollToEnd(RecyclerView list) {
        // The scroll is given 3 s of looper time to come to rest before settle().
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
