/*
 * One Robolectric test of the Mine tab for a user with two pets. It checks the pet tiles, then
 * each entry's started activity and extras. next takes the next intent from the shadow activity's
 * queue of started activities and asserts its target class.
 */
package app.clockin;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.activity.MyPetListActivity;
import cn.org.nordevia.fast.activity.PetInfoEditActivity;
import cn.org.nordevia.fast.activity.SettingActivity;
import cn.org.nordevia.fast.activity.UserPublicWelfareActivity;
import cn.org.nordevia.fast.activity.UsersIntegrationActivity;
import cn.org.nordevia.fast.model.Pet;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab: the user's pets and the screens it opens. */
public class MineFragmentTest extends AppTestBase {

    @Test
    public void mineShowsThePetsAndOpensItsScreens() {
        // Both pets use the same phone number, so they belong to one user.
        Walkers.petWithWalks(this, "13800000401", "旺财");
        Walkers.petWithWalks(this, "13800000401", "豆豆");
        MainActivity activity = launch();
        activity.findViewById(R.id.action_mine).performClick();
        settle();

        ViewGroup tiles = activity.findViewById(R.id.mRecyclerViewMinePets);
        // Three tiles: position 0 opens the add-pet editor, then the two pets in the order they
        // were added.
        assertEquals(3, tiles.getChildCount());
        assertEquals("旺财", ((TextView) tiles.getChildAt(1).findViewById(R.id.textViewPetName)).getText().toString());
        assertEquals("豆豆", ((TextView) tiles.getChildAt(2).findViewById(R.id.textViewPetName)).getText().toString());

        activity.findViewById(R.id.mFrameLayoutMinePets).performClick();
        Intent list = next(activity, MyPetListActivity.class);
        List<String> names = new ArrayList<>();
        // The pet list screen gets every pet as a Parcelable list under "pet_list", in the same
        // order.
        for (Pet pet : list.<Pet>getParcelableArrayListExtra("pet_list")) names.add(pet.getNickName());
        assertEquals(List.of("旺财", "豆豆"), names);
        tiles.getChildAt(0).performClick();
        assertEquals("action_add_new_pet", next(activity, PetInfoEditActivity.class).getAction());
        tiles.getChildAt(2).performClick();
        // A pet tile passes that pet to the editor under "edit_pet".
        assertEquals("豆豆", next(activity, PetInfoEditActivity.class).<Pet>getParcelableExtra("edit_pet").getNickName());
        activity.findViewById(R.id.mFrameLayoutMineShells).performClick();
        next(activity, UsersIntegrationActivity.class);
        activity.findViewById(R.id.mFrameLayoutMineWelfare).performClick();
        next(activity, UserPublicWelfareActivity.class);
        activity.findViewById(R.id.mFrameLayoutMineSetting).performClick();
        next(activity, SettingActivity.class);
    }

    private static Intent next(MainActivity activity, Class<?> cls) {
        // getNextStartedActivity consumes the intent, so successive calls check the started
        // activities in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
