package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.model.Pet;
import cn.org.nordevia.fast.network.RequestAPI;

import com.contrarywind.view.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The pet screens as a user goes through them: taps, wheels, the date picker, pictures and screen results. */
public abstract class PetTestBase extends AppTestBase {

    /** The pet list as Home's walk button opens it for an owner with no pet. */
    protected MyPetListActivity petListFromHome(String phone) {
        logIn(phone);
        MainActivity main = launch();
        main.findViewById(R.id.llayoutWalkDog).performClick();
        return next(main, MyPetListActivity.class);
    }

    /** The pet list as the Mine tab opens it, with the pets MainActivity loaded. */
    protected MyPetListActivity petListFromMine() {
        MainActivity main = launch();
        main.findViewById(R.id.action_mine).performClick();
        settle();
        main.findViewById(R.id.mFrameLayoutMinePets).performClick();
        return next(main, MyPetListActivity.class);
    }

    /** The editor of the owner's first pet, opened from its card in the list. */
    protected PetInfoEditActivity editorOfFirstPet() {
        MyPetListActivity list = petListFromMine();
        list.recyclerViewPets.getChildAt(0).performClick();
        return next(list, PetInfoEditActivity.class);
    }

    /** The add form, opened from the list's add row for an owner with no pet. */
    protected PetInfoEditActivity addForm(String phone) {
        MyPetListActivity list = petListFromHome(phone);
        list.recyclerViewPets.getChildAt(0).performClick();
        return next(list, PetInfoEditActivity.class);
    }

    /** The screen the activity started last, built from the Intent it started. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started", intent);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected static void returnTo(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Taps the form row that holds the given value view. */
    protected static void tapRow(TextView value) {
        ((View) value.getParent()).performClick();
        settle();
    }

    /** Taps a view in the dialog fragment the activity shows under tag. */
    protected static void tapInDialog(FragmentActivity activity, String tag, int id) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        dialog.requireView().findViewById(id).performClick();
        settle();
    }

    /** A wheel of the dialog fragment shown under tag. */
    protected static WheelView wheel(FragmentActivity activity, String tag, int id) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView().findViewById(id);
    }

    /** Drags the wheel up by n rows (down when negative), or taps the row n rows below the middle. */
    protected static void turn(WheelView wheel, int rows, boolean tap) {
        // Rows are twice as high as the 16dp text the pet dialogs set.
        float row = 32 * wheel.getResources().getDisplayMetrics().density;
        float middle = wheel.getHeight() / 2f;
        float x = wheel.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        float down = tap ? middle + rows * row : middle;
        float up = tap ? down : middle - rows * row;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, down, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, (down + up) / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, up, 0));
    }

    /** Sets the date in the date picker that is showing and confirms it. */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Avatar → gallery → a picked image → the crop app writes its square to the file asked for. */
    protected static void avatarFromGallery(PetInfoEditActivity editor) throws IOException {
        editor.avatarLayout.performClick();
        settle();
        tapInDialog(editor, PetInfoEditActivity.CHOOSE_PICTURE, R.id.mButtonGallery);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        crop(editor, true);
    }

    /** The crop app that the editor started: writes the cropped JPEG and returns OK, or is cancelled. */
    protected static void crop(PetInfoEditActivity editor, boolean done) throws IOException {
        settle();
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        if (done) {
            Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
                file.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10});
            }
        }
        shadowOf(editor).receiveResult(crop.intent, done ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        settle();
    }

    /** The name screen opened from the nickname row, with the name typed and saved. */
    protected EditPetNameActivity rename(PetInfoEditActivity editor, String name) {
        tapRow(editor.nickNameView);
        EditPetNameActivity screen = next(editor, EditPetNameActivity.class);
        screen.nameEditText.setText(name);
        screen.commitButton.performClick();
        settle();
        return screen;
    }

    /** The variety screen opened from the variety row, with text typed in its search field. */
    protected PetVarietiesActivity searchVariety(PetInfoEditActivity editor, String text) {
        tapRow(editor.varietyView);
        PetVarietiesActivity screen = next(editor, PetVarietiesActivity.class);
        ((TextView) screen.searchView.findViewById(R.id.search_src_text)).setText(text);
        settle();
        return screen;
    }

    /** The texts of the list's first card. */
    protected static List<String> firstCard(MyPetListActivity list) {
        List<String> texts = new ArrayList<>();
        texts(list.recyclerViewPets.getChildAt(0), texts);
        return texts;
    }

    /** The owner's pets as the backend has them. */
    @SuppressWarnings("unchecked")
    protected List<Pet> petsOnServer() {
        return (List<Pet>) Walkers.data(cb -> RequestAPI.getDogList(context, "api/v1/dog/list/", cb));
    }
}
