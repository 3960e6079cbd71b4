/*
 * Exercises the pet editor against the fake backend. Each field change on an existing pet is saved
 * at once. The avatar goes through the gallery or the camera, a crop app and an upload, even when
 * the screen is recreated behind the camera. The add form names the first missing required field,
 * and the birth date, home date and weight keep their bounds. The PetTestBase helpers drive taps,
 * wheels and dates, rebuild each started screen from its Intent and hand results back by hand.
 */
package cn.org.nordevia.fast.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.model.NewPet;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.network.RequestAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit a pet's fields, the avatar photo; the add form's required fields, the date bounds, the weight range. */
public class PetInfoEditActivityTest extends PetTestBase {

    @Test
    public void eachFieldChangeIsSavedAtOnce() {
        Walkers.petWithWalks(this, "13800000811", "旺财");
        MyPetListActivity list = petListFromMine();
        list.recyclerViewPets.getChildAt(0).performClick();
        PetInfoEditActivity editor = next(list, PetInfoEditActivity.class);

        // The home date is set first, so the later birthday, two months earlier, falls within the
        // bound the birthday test shows.
        tapRow(editor.homeTimeView);
        pickDate(2021, 8, 1);
        tapRow(editor.birthView);
        pickDate(2021, 6, 1);
        tapRow(editor.sexView);
        turn(wheel(editor, PetInfoEditActivity.SET_PET_SEX_TAG, R.id.mWheelView), 1, true);
        tapInDialog(editor, PetInfoEditActivity.SET_PET_SEX_TAG, R.id.mTextViewEnsure);
        tapRow(editor.sterilizeView);
        turn(wheel(editor, PetInfoEditActivity.SET_STERILIZED_TAG, R.id.mWheelView), 1, true);
        tapInDialog(editor, PetInfoEditActivity.SET_STERILIZED_TAG, R.id.mTextViewEnsure);
        tapRow(editor.weightView);
        // The integer and decimal wheels turn separately. The result is saved as the string 8.3
        // and shown with a Kg suffix.
        turn(wheel(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mWheelViewInteger), 3, false);
        turn(wheel(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mWheelViewDecimal), 3, true);
        tapInDialog(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mTextViewEnsure);

        assertEquals("8.3Kg", editor.weightView.getText().toString());
        Pet saved = petsOnServer().get(0);
        // Sex and sterilization both come back as 2 after each wheel was moved one row. Dates are
        // saved as yyyy-MM-dd.
        assertEquals(Arrays.asList("2021-06-01", "2021-08-01", "2", "2", "8.3"), Arrays.asList(saved.getBirth(),
                saved.getHomeTime(), String.valueOf(saved.getSex()), String.valueOf(saved.getIsSterilize()), saved.getWeight()));
        returnTo(list, editor);
        // The list card picks up the new sex once the editor's result is handed back.
        assertEquals(Arrays.asList("旺财", "金毛", saved.getAge(), "母"), firstCard(list).subList(0, 4));
    }

    @Test
    public void avatarPhotoIsCroppedUploadedAndSaved() throws Exception {
        Walkers.petWithWalks(this, "13800000812", "旺财");
        cameraApp();
        PetInfoEditActivity editor = editorOfFirstPet();

        editor.avatarLayout.performClick();
        settle();
        tapInDialog(editor, PetInfoEditActivity.CHOOSE_PICTURE, R.id.mButtonGallery);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The gallery answers with the media collection URI rather than a single image.
        shadowOf(editor).receiveResult(pick.intent, PetInfoEditActivity.RESULT_OK, new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        crop(editor, false);
        // A cancelled crop leaves cropPath empty and puts no avatar URL in the image's tag.
        assertEquals("", editor.cropPath);
        assertNull(editor.avatarImage.getTag());

        editor.avatarLayout.performClick();
        settle();
        tapInDialog(editor, PetInfoEditActivity.CHOOSE_PICTURE, R.id.mButtonCamera);
        ShadowActivity.IntentForResult shot = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera returns OK with no data Intent, so the editor works from its own record of
        // the photo file.
        shadowOf(editor).receiveResult(shot.intent, PetInfoEditActivity.RESULT_OK, null);
        crop(editor, true);

        String avatar = (String) editor.avatarImage.getTag();
        // The tag holds the URL the upload returned, under the backend's uploads path, and the
        // same URL is saved as the pet's avatar.
        assertTrue(avatar, avatar.startsWith(backend.url() + "/uploads/"));
        assertEquals(avatar, petsOnServer().get(0).getAvatar());
    }

    @Test
    public void cameraPhotoIsCroppedWhenTheScreenIsRecreatedBehindTheCamera() throws Exception {
        Walkers.petWithWalks(this, "13800000816", "旺财");
        cameraApp();
        MyPetListActivity list = petListFromMine();
        list.recyclerViewPets.getChildAt(0).performClick();
        // The controller is kept so the same screen can be paused, stopped and recreated. peek
        // leaves the started Intent in place.
        ActivityController<PetInfoEditActivity> screen = Robolectric.buildActivity(PetInfoEditActivity.class, shadowOf(list).peekNextStartedActivity()).setup();
        settle();
        screen.get().avatarLayout.performClick();
        settle();
        tapInDialog(screen.get(), PetInfoEditActivity.CHOOSE_PICTURE, R.id.mButtonCamera);

        Intent shot = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The camera result reaches a new instance. The crop and upload below succeed only if the
        // photo's location survives recreation.
        screen.pause().stop().recreate();
        shadowOf(screen.get()).receiveResult(shot, PetInfoEditActivity.RESULT_OK, null);
        crop(screen.get(), true);

        String avatar = (String) screen.get().avatarImage.getTag();
        assertTrue(avatar, avatar.startsWith(backend.url() + "/uploads/"));
        assertEquals(avatar, petsOnServer().get(0).getAvatar());
    }

    @Test
    public void addFormAsksForEachRequiredFieldAndSendsNothing() throws Exception {
        PetInfoEditActivity editor = addForm("13800000813");
        // Each tap on add names only the first missing field, in the order avatar, nickname, sex,
        // variety, birthday. Each field is supplied before the next tap.
        editor.addPetView.performClick();
        assertEquals(context.getString(R.string.pet_info_note_set_avatar), ShadowToast.getTextOfLatestToast());
        avatarFromGallery(editor);
        editor.addPetView.performClick();
        assertEquals(context.getString(R.string.pet_info_note_input_nickname), ShadowToast.getTextOfLatestToast());
        returnTo(editor, rename(editor, "Lucky"));
        editor.addPetView.performClick();
        assertEquals(context.getString(R.string.pet_info_note_select_sex), ShadowToast.getTextOfLatestToast());
        tapRow(editor.sexView);
        // Confirming the sex wheel without turning it still counts as choosing a sex.
        tapInDialog(editor, PetInfoEditActivity.SET_PET_SEX_TAG, R.id.mTextViewEnsure);
        editor.addPetView.performClick();
        assertEquals(context.getString(R.string.pet_info_note_select_variety), ShadowToast.getTextOfLatestToast());
        PetVarietiesActivity varieties = searchVariety(editor, "金毛");
        varieties.recyclerView.getChildAt(0).performClick();
        returnTo(editor, varieties);
        editor.addPetView.performClick();
        assertEquals(context.getString(R.string.pet_info_note_set_birth), ShadowToast.getTextOfLatestToast());
        // A settle after the last refusal shows that no request was queued: the server still has
        // no pet.
        settle();

        assertTrue(petsOnServer().isEmpty());
    }

    @Test
    public void petAddedWithoutWeightIsEditedWithoutOne() throws Exception {
        PetInfoEditActivity editor = addForm("13800000817");
        avatarFromGallery(editor);
        returnTo(editor, rename(editor, "Lucky"));
        tapRow(editor.sexView);
        tapInDialog(editor, PetInfoEditActivity.SET_PET_SEX_TAG, R.id.mTextViewEnsure);
        PetVarietiesActivity varieties = searchVariety(editor, "金毛");
        varieties.recyclerView.getChildAt(0).performClick();
        returnTo(editor, varieties);
        tapRow(editor.birthView);
        pickDate(2021, 6, 1);
        editor.addPetView.performClick();
        // Waits until the editor holds the created pet. From then on, a field change is saved at
        // once.
        settleUntil(() -> editor.pet != null);

        tapRow(editor.sterilizeView);
        tapInDialog(editor, PetInfoEditActivity.SET_STERILIZED_TAG, R.id.mTextViewEnsure);
        Pet saved = petsOnServer().get(0);
        assertEquals(1, saved.getIsSterilize());
        // Sterilization confirmed without turning the wheel saves 1. The weight that was never set
        // is saved as an empty string.
        assertEquals("", saved.getWeight());
    }

    @Test
    public void interruptedStoragePermissionRequestLeavesTheFormOpen() {
        MyPetListActivity list = petListFromHome("13800000818");
        // With storage denied, the editor requests the permission when it opens, so a request code
        // exists to answer.
        shadowOf((Application) context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.recyclerViewPets.getChildAt(0).performClick();
        PetInfoEditActivity editor = next(list, PetInfoEditActivity.class);

        // the system answers an interrupted request with empty arrays
        int request = shadowOf(editor).getLastRequestedPermission().requestCode;
        // An empty result holds no denial, so the editor must not treat it as one and finish.
        editor.onRequestPermissionsResult(request, new String[0], new int[0]);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void birthdayStaysFrom2000ToTheHomeDate() {
        // petWithWalks returns the pet's uuid, which addresses the edit request.
        String uuid = Walkers.petWithWalks(this, "13800000814", "旺财");
        NewPet old = new NewPet();
        old.setNickName("旺财");
        old.setVarietyId(1);
        old.setBirth("1998-01-01");
        old.setHomeTime("1999-05-01");
        // Dates before 2000 are written straight to the server, so the editor opens with
        // out-of-range values.
        Walkers.data(cb -> RequestAPI.editDog(context, "api/v1/dog/" + uuid, old, cb));
        PetInfoEditActivity editor = editorOfFirstPet();

        // The dialog shown before the tap is kept, to prove the birth row opens no picker.
        Object shown = ShadowDialog.getLatestDialog();
        tapRow(editor.birthView);
        // With the stored dates out of range, tapping the birth row only shows the date warning.
        assertEquals(context.getString(R.string.pet_info_note_date), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, ShadowDialog.getLatestDialog());
        tapRow(editor.homeTimeView);
        pickDate(2021, 8, 1);
        tapRow(editor.birthView);
        pickDate(2021, 9, 1);
        // A birthday after the home date is clamped to the home date, so September 1 becomes
        // 2021-08-01.
        assertEquals("2021-08-01", editor.birthView.getText().toString());
        tapRow(editor.birthView);
        pickDate(1999, 12, 31);
        // A birthday before 2000 is raised to 2000-01-01.
        assertEquals("2000-01-01", editor.birthView.getText().toString());
        tapRow(editor.homeTimeView);
        pickDate(1999, 6, 1);
        // The home date has the same floor, and the server holds the clamped birthday.
        assertEquals("2000-01-01", editor.homeTimeView.getText().toString());
        assertEquals("2000-01-01", petsOnServer().get(0).getBirth());
    }

    @Test
    public void weightRunsFrom0To150Point9() {
        PetInfoEditActivity editor = addForm("13800000815");
        tapRow(editor.weightView);
        // Confirming the add form's wheels without turning them gives the default 5.0.
        tapInDialog(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mTextViewEnsure);
        assertEquals("5.0Kg", editor.weightView.getText().toString());

        tapRow(editor.weightView);
        // Dragging the integer wheel down eight rows from 5 stops at 0, and the decimal wheel
        // stops at 0, so the low end is 0.0.
        turn(wheel(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mWheelViewInteger), -8, false);
        turn(wheel(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mWheelViewDecimal), -2, true);
        tapInDialog(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mTextViewEnsure);
        assertEquals("0.0Kg", editor.weightView.getText().toString());

        tapRow(editor.weightView);
        // Forty drags of four rows, 160 in all, push the integer wheel past 150, where it stops at
        // the top.
        for (int i = 0; i < 40; i++) {
            turn(wheel(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mWheelViewInteger), 4, false);
        }
        // Twelve rows up goes past the decimal wheel's 0 to 9, so it stops at 9, which gives
        // 150.9.
        turn(wheel(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mWheelViewDecimal), 12, false);
        tapInDialog(editor, PetInfoEditActivity.SET_PET_WEIGHT_TAG, R.id.mTextViewEnsure);
        assertEquals("150.9Kg", editor.weightView.getText().toString());
    }

    /** The phone has a camera app. */
    private void cameraApp() {
        // A resolver registered for ACTION_IMAGE_CAPTURE lets the editor find a camera app to
        // start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }
}
