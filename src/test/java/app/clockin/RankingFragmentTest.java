/*
 * Robolectric tests of today's ranking tab, with pets and walk distances set up through Walkers.
 * podium reads the name and distance texts of the top three places. rows flattens a list's rows
 * into rank, name and distance texts. Ranks from 4 appear in the main list, and the logged-in
 * owner's pets appear in a second list. The last test needs only that a 401 answered after
 * MainActivity is destroyed causes no failure.
 */
package app.clockin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Today's ranking on the ranking tab. */
public class RankingFragmentTest extends AppTestBase {

    @Test
    public void rankingTabShowsTodaysPodiumAndTheRest() {
        Walkers.petWithWalks(this, "13800000101", "小黑", "5.00");
        Walkers.petWithWalks(this, "13800000102", "豆豆", "2.00", "1.50");
        Walkers.petWithWalks(this, "13800000103", "旺财", "3.00");
        Walkers.petWithWalks(this, "13800000104", "可乐", "1.20");
        PreferenceCache.getInstance(context).clearAll(); // a guest opens the app
        MainActivity activity = launch();
        // With four ranked pets the main list holds only rank 4; a guest gets no More link and no
        // own-pet rows.
        assertEquals(List.of("4", "可乐", "1.20"), rows(activity, R.id.mRankingRecyclerView));
        assertEquals(View.GONE, activity.findViewById(R.id.mTextViewMore).getVisibility());
        assertEquals(List.of(), rows(activity, R.id.mRankingRecyclerViewMyPets));

        Walkers.petWithWalks(this, "13800000106", "雪球", "0.80");
        Walkers.logIn(this, "13800000105");
        activity.findViewById(R.id.action_ranking).performClick();
        settle();

        // 豆豆's two walks add up, 2.00 + 1.50 = 3.50, placing it between 小黑's 5.00 and 旺财's 3.00.
        assertEquals(List.of("小黑", "5.00", "豆豆", "3.50", "旺财", "3.00"), podium(activity));
        // 雪球, added after the first launch, appears at rank 5 once the tab reloads. The logged-in
        // user has no pet, so More stays hidden.
        assertEquals(List.of("4", "可乐", "1.20", "5", "雪球", "0.80"), rows(activity, R.id.mRankingRecyclerView));
        assertEquals(View.GONE, activity.findViewById(R.id.mTextViewMore).getVisibility());
    }

    @Test
    public void podiumPlacesByRankAndMoreShowsOnlyWithOwnPet() {
        Walkers.petWithWalks(this, "13800000111", "小黑", "2.00");
        Walkers.petWithWalks(this, "13800000112", "豆豆", "1.00");
        String mine = Walkers.petWithWalks(this, "13800000113", "旺财");
        MainActivity activity = launch();
        // Only two pets have walks, so the third place stays empty and 旺财 is not ranked.
        assertEquals(List.of("小黑", "2.00", "豆豆", "1.00", "", ""), podium(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.mTextViewMore).getVisibility());

        Walkers.walk(this, mine, "3.00");
        Walkers.petWithWalks(this, "13800000113", "来福", "0.50");
        activity.findViewById(R.id.action_ranking).performClick();
        settle();

        // 旺财's 3.00 walk moves it to first place, and the owner's second pet 来福 takes rank 4.
        assertEquals(List.of("旺财", "3.00", "小黑", "2.00", "豆豆", "1.00"), podium(activity));
        assertEquals(List.of("4", "来福", "0.50"), rows(activity, R.id.mRankingRecyclerView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mTextViewMore).getVisibility());
        // The owner's list gives each own pet its overall rank: 旺财 1 and 来福 4.
        assertEquals(List.of("1", "旺财", "3.00", "4", "来福", "0.50"), rows(activity, R.id.mRankingRecyclerViewMyPets));
    }

    @Test
    public void expiredLoginAnsweredAfterTheAppClosedIsLeftAlone() {
        Walkers.logIn(this, "13800000121");
        backend.reset(); // the server no longer knows this login: it answers 401
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        synchronized (backend) { // its answers come after the user has closed the app
            Robolectric.buildActivity(MainActivity.class, launcher).setup().pause().stop().destroy();
        }
        // The answers can only land here, after the activity is destroyed; reaching the end
        // without an exception is the whole check.
        settle();
    }

    private static List<String> podium(MainActivity activity) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.textViewPetName, R.id.textViewPetMile, R.id.textViewSecondPetName,
                R.id.textViewSecondPetMile, R.id.textViewThirdPetName, R.id.textViewThirdPetMile}) {
            out.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The texts of a list below the podium (the ranks from 4, or the owner's pets), row by row. */
    private static List<String> rows(MainActivity activity, int listId) {
        List<String> out = new ArrayList<>();
        ViewGroup list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Only the direct TextView children of each row are read, in layout order.
                if (row.getChildAt(j) instanceof TextView) out.add(((TextView) row.getChildAt(j)).getText().toString());
            }
        }
        return out;
    }
}
