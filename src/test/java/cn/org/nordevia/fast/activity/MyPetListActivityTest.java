/*
 * Checks the pet list through its two entrances. The Mine tab opens it for an owner whose pet has
 * walks. Home's walk button opens it for an owner with no pet, where the first card is the add
 * row. One test fills the whole add form and finds the new pet's card; another deletes the only
 * pet and finds the empty list again.
 */
package cn.org.nordevia.fast.activity;

import android.view.View;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My pets, add a pet, delete a pet. */
public class MyPetListActivityTest extends PetTestBase {

    @Test
    public void mineTabListsThePetsWithTheirWalks() {
        Walkers.petWithWalks(this, "13800000801", "旺财", "1.5", "2.5");
        MyPetListActivity list = petListFromMine();

        assertEquals(View.GONE, list.noPetLayout.getVisibility());
        // 4.0 is the sum of the two walks, 1.5 and 2.5, and 2 is their count. The age is read from
        // the server rather than written here.
        assertEquals(Arrays.asList("旺财", "金毛", petsOnServer().get(0).getAge(), "公", "未绑定", "4.0", "2", "1.00"), firstCard(list));
    }

    @Test
    public void petAddedFromHomeAppearsInTheList() throws Exception {
        MyPetListActivity list = petListFromHome("13800000802");
        assertEquals(View.VISIBLE, list.noPetLayout.getVisibility());
        // With no pet, the first child is the add row, which opens the editor as an add form.
        list.recyclerViewPets.getChildAt(0).performClick();
        PetInfoEditActivity editor = next(list, PetInfoEditActivity.class);

        avatarFromGallery(editor);
        returnTo(editor, rename(editor, "Lucky"));
        tapRow(editor.sexView);
        // Taps one row below the middle of the sex wheel; the card later reads 母.
        turn(wheel(editor, PetInfoEditActivity.SET_PET_SEX_TAG, R.id.mWheelView), 1, true);
        tapInDialog(editor, PetInfoEditActivity.SET_PET_SEX_TAG, R.id.mTextViewEnsure);
        PetVarietiesActivity varieties = searchVariety(editor, "柯基");
        varieties.recyclerView.getChildAt(0).performClick();
        returnTo(editor, varieties);
        tapRow(editor.birthView);
        pickDate(2020, 5, 1);
        tapRow(editor.weightView);
        // Drags the integer wheel up seven rows. The saved 12.0 comes from the add form's default
        // of 5, which the weight test confirms.
        turn(wheel(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mWheelViewInteger), 7, false);
        tapInDialog(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mTextViewEnsure);
        editor.addPetView.performClick();
        settle();

        assertEquals(View.VISIBLE, editor.deletePetView.getVisibility());
        assertEquals(editor.avatarImage.getTag(), petsOnServer().get(0).getAvatar());
        assertEquals("12.0", petsOnServer().get(0).getWeight());
        returnTo(list, editor);
        assertEquals(View.GONE, list.noPetLayout.getVisibility());
        // A pet with no walks shows zeroes in the last three places of its card.
        assertEquals(Arrays.asList("Lucky", "柯基", petsOnServer().get(0).getAge(), "母", "未绑定", "0.0", "0", "0"), firstCard(list));
    }

    @Test
    public void deletedPetLeavesTheList() {
        Walkers.petWithWalks(this, "13800000803", "旺财", "1.5");
        MyPetListActivity list = petListFromMine();
        list.recyclerViewPets.getChildAt(0).performClick();
        PetInfoEditActivity editor = next(list, PetInfoEditActivity.class);

        editor.deletePetView.performClick();
        settle();
        tapInDialog(editor, "delete_pet_dialog", R.id.mButtonDelete);

        assertTrue(editor.isFinishing());
        returnTo(list, editor);
        assertEquals(View.VISIBLE, list.noPetLayout.getVisibility());
        // With the list empty, its only card is the add row again.
        assertEquals(Arrays.asList("添加狗狗"), firstCard(list));
        assertTrue(petsOnServer().isEmpty());
    }
}
