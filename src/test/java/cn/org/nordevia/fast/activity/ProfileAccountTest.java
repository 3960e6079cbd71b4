/*
 * Covers the account screens reached from the Mine tab: picking an avatar from the gallery or
 * camera, having it cropped and uploaded, choosing a sex on a wheel dialog, editing the nickname
 * and logging out. Activities are built with Robolectric from the intents each screen starts, and
 * results are fed back with receiveResult, so each step of the pick, crop and upload chain is
 * checked in turn. The crop app's part is played by writing a file at the output URI its intent
 * asks for.
 */
package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.cache.PreferenceCache;
import app.device.CartUtils;
import app.dialog.ChoosePictureDialog;
import app.dialog.SingleWheelDialog;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.MyDogApplication;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.ProductModel;
import cn.org.nordevia.fast.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine → settings → profile (avatar, sex, nickname) and log-out. */
public class ProfileAccountTest extends AppTestBase {

    /**
     * Every test here logs in as this one user through openSetting.
     */
    private static final String PHONE = "13800000021";

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndSaved() throws Exception {
        EditUserInfoActivity profile = openProfile();
        profile.avatarLayout.performClick();
        // The chooser is a dialog fragment, found by its tag once the looper has run.
        ChoosePictureDialog chooser = dialog(profile, EditUserInfoActivity.CHOOSE_PICTURE_TAG);
        chooser.galleryButton.performClick();

        ShadowActivity screen = shadowOf(profile);
        // The gallery is asked for a result with ACTION_PICK, and a content URI is fed back as the
        // chosen image.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The chosen image goes straight on to a crop intent.
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the crop app writes the 300x300 picture where it was asked to
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A few bytes are written at the crop intent's output path, so the upload has a file to
        // send.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10});
        }
        // The crop result carries no data intent; the app reads the file at the path it named
        // itself.
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        // Settling lets the upload and the profile save finish before the cache is read.
        settle();

        String avatar = PreferenceCache.getInstance(context).getUserInfo().getAvatar();
        // The saved avatar is a URL under the backend's uploads path; the assert's message shows
        // the actual value if it fails.
        assertTrue(avatar, avatar.startsWith(backend.url() + "/uploads/"));
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
    }

    @Test
    public void cameraPhotoIsHandedToTheCropApp() {
        // A camera activity is registered first so the capture intent has an app to resolve to.
        cameraApp();
        EditUserInfoActivity profile = openProfile();
        profile.avatarLayout.performClick();
        ChoosePictureDialog chooser = dialog(profile, EditUserInfoActivity.CHOOSE_PICTURE_TAG);
        chooser.cameraButton.performClick();

        ShadowActivity screen = shadowOf(profile);
        Intent shot = screen.getNextStartedActivityForResult().intent;
        Uri photo = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority is the app's package name, so the photo URI is served by the app itself.
        assertEquals(context.getPackageName(), photo.getAuthority());
        screen.receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // The crop works on the same URI the camera was told to write to.
        assertEquals(photo, crop.getData());
        // The crop app must be granted write permission on that URI.
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
    }

    @Test
    public void cameraPhotoIsUploadedWhenTheScreenIsRecreatedBehindTheCameraAndCropApps() throws Exception {
        cameraApp();
        SettingActivity setting = openSetting();
        clickText(setting, R.string.title_user_edit_info);
        // A controller is kept, not just the activity, so the screen can be paused, stopped and
        // recreated below.
        ActivityController<EditUserInfoActivity> screen = Robolectric.buildActivity(EditUserInfoActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        screen.get().avatarLayout.performClick();
        ChoosePictureDialog chooser = dialog(screen.get(), EditUserInfoActivity.CHOOSE_PICTURE_TAG);
        chooser.cameraButton.performClick();

        Intent shot = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The screen is recreated while the camera is in front, so the result below reaches a new
        // instance that must still know where the photo went.
        screen.pause().stop().recreate();
        shadowOf(screen.get()).receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10});
        }
        // It is recreated again while the crop app is in front, before the crop result arrives.
        screen.recreate();
        shadowOf(screen.get()).receiveResult(crop, Activity.RESULT_OK, null);
        settle();

        String avatar = PreferenceCache.getInstance(context).getUserInfo().getAvatar();
        assertTrue(avatar, avatar.startsWith(backend.url() + "/uploads/"));
    }

    @Test
    public void sexChosenOnTheWheelIsSaved() {
        EditUserInfoActivity profile = openProfile();
        profile.sexLayout.performClick();
        SingleWheelDialog wheelDialog = dialog(profile, EditUserInfoActivity.SEX_DIALOG_TAG);
        View wheel = wheelDialog.getView().findViewById(R.id.mWheelView);
        // Taps below the wheel's centre to move the selection; the asserts expect 女, stored as sex
        // 2.
        tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() * 0.7f);
        wheelDialog.ensureButton.performClick();
        settle();

        assertEquals("女", profile.sexView.getText().toString());
        assertEquals(2, PreferenceCache.getInstance(context).getUserInfo().getSex());
    }

    @Test
    public void nicknameIsSavedAndShownOnTheProfile() {
        EditUserInfoActivity profile = openProfile();
        profile.nameLayout.performClick();
        ShadowActivity.IntentForResult toName = shadowOf(profile).getNextStartedActivityForResult();
        EditUserNameActivity name = Robolectric.buildActivity(EditUserNameActivity.class, toName.intent).setup().get();

        // Committing the unchanged name only warns.
        name.buttonCommit.performClick();
        assertEquals(context.getString(R.string.warning_note_nochange_user_nick_name), ShadowToast.getTextOfLatestToast());
        name.editTextNickName.setText("");
        // performClick still calls the click listener on a disabled view, so the empty-name
        // warning is checked as well, and the screen stays open.
        assertFalse(name.buttonCommit.isEnabled());
        name.buttonCommit.performClick();
        assertEquals(context.getString(R.string.warning_note_empty_user_nick_name), ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        name.editTextNickName.setText("Bobo");
        name.buttonCommit.performClick();
        settle();
        assertTrue(name.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        // The name screen's result is passed to the profile by hand, and the profile then shows
        // the new name.
        shadowOf(profile).receiveResult(toName.intent, Activity.RESULT_OK, null);
        assertEquals("Bobo", profile.userNameView.getText().toString());
        assertEquals("Bobo", PreferenceCache.getInstance(context).getUserInfo().getNickName());
    }

    @Test
    public void logoutClearsTheCacheAndCartAndOpensLogin() {
        SettingActivity setting = openSetting();
        List<ProductCartItemModel> cart = ((MyDogApplication) context).getCartItems();
        // An item is put in the in-memory cart so that log-out can be seen clearing it.
        CartUtils.addToCart(cart, new ProductModel());
        clickText(setting, R.string.logout);
        settle();

        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen opens in a new, cleared task, so back cannot return to the logged-in
        // screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull(PreferenceCache.getInstance(context).getUser());
        assertNull(PreferenceCache.getInstance(context).getUserInfo());
        assertTrue(cart.isEmpty());
    }

    /** The phone has a camera app. */
    private void cameraApp() {
        // Registers the camera activity and an image-capture filter with the shadow package
        // manager.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** Logged in, Mine tab → settings. */
    private SettingActivity openSetting() {
        logIn(PHONE);
        MainActivity main = launch();
        main.selectNavigationItem(R.id.action_mine);
        main.findViewById(R.id.mFrameLayoutMineSetting).performClick();
        // Main opens settings for a result; that intent is used to build the settings activity
        // directly.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /** Settings → 个人信息. */
    private EditUserInfoActivity openProfile() {
        SettingActivity setting = openSetting();
        clickText(setting, R.string.title_user_edit_info);
        Intent intent = shadowOf(setting).getNextStartedActivity();
        UserInfo cached = PreferenceCache.getInstance(context).getUserInfo();
        EditUserInfoActivity profile = Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
        // The profile must show the cached nickname before any test changes it.
        assertEquals(cached.getNickName(), profile.userNameView.getText().toString());
        return profile;
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(FragmentActivity activity, String tag) {
        // Fragment commits are asynchronous, so settling first lets findFragmentByTag see the
        // dialog.
        settle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the clickable row that shows the text. */
    private static void clickText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view whose text contains the string, ignoring case; the first match is
        // used.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap for the view to handle.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
