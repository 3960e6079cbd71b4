/*
 * Seeds a pet with three walks, opens the walk history from the kilometre block on the main
 * screen, and opens the level list from its rank icon. The checks tie the current level, the
 * progress text and bar, and which rows show as reached to the 30 km walked.
 */
package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rank levels, from the walk history's rank icon. */
public class UserRankLevelActivityTest extends AppTestBase {

    @Test
    public void rankIconShowsCurrentAndNextLevel() {
        // Three walks of 10.00 km each make 30 km in all.
        Walkers.petWithWalks(this, "13800000201", "旺财", "10.00", "10.00", "10.00");
        Walkers.logIn(this, "13800000201");
        MainActivity main = launch();
        main.findViewById(R.id.llayoutKilometer).performClick();
        Activity history = next(main, RecordKilometersActivity.class);
        ((ViewGroup) history.findViewById(R.id.imageViewUserRankLevel).getParent()).performClick();
        Activity levels = next(history, UserRankLevelActivity.class);

        assertEquals("遛狗初级4星", text(levels, R.id.mTextViewCurrentRankLevel));
        // 30 km walked against the 50 km target of the next level, the one row 4 names.
        assertEquals("30.0/50 公里", text(levels, R.id.mTextViewCurrentMileAge));
        // 30 / 50 = 60 percent.
        assertEquals(60, ((ProgressBar) levels.findViewById(R.id.mProgressBarRankLevel)).getProgress());
        RecyclerView list = levels.findViewById(R.id.mRecycleViewUserRankLevels);
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("累计遛狗50公里", ((TextView) list.getChildAt(4).findViewById(R.id.mTextViewLevelTarget)).getText().toString());
        for (int i = 0; i < 16; i++) {
            View row = list.getChildAt(i);
            // Rows 0 to 3 are the four levels reached by 30 km; row 4, the 50 km level, and every
            // row after it are not.
            assertEquals(i < 4, row.findViewById(R.id.mFLayoutUserRankLevel).isSelected());
            assertEquals(i < 4, ((TextView) row.findViewById(R.id.mTextViewLevelStatus)).getText().toString().endsWith("已达成"));
        }
    }

    /**
     * Takes the next intent the screen started, fails unless it targets cls, then builds and
     * settles that activity; if nothing was started the intent is null and the test fails on
     * getComponent.
     */
    private static Activity next(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
