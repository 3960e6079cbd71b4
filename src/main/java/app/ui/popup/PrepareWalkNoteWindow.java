/*
 * Builds the pre-walk note: the constructor inflates the layout and updateButtons looks up the
 * views and shows one of the two button layouts. bindPet fills in the nickname, the avatar and the
 * age-based note. It also wires both confirm buttons to one listener that calls OnConfirmListener
 * and then closes the window. The back area calls OnReChooseListener and then closes. Listeners
 * are read when a button is clicked, so their setters may run after bindPet. BluetoothTokenWindow
 * also uses the nested listener interfaces.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.Pet;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Popup shown before a walk. isOnlyOne chooses between the single confirm button and the row
 * holding the re-choose and confirm buttons.
 */
public class PrepareWalkNoteWindow extends PopupWindow {

    private static final String TAG = "PrepareWalkPetNote";

    private ImageView avatarImage;
    private TextView noteText;
    private LinearLayout reChooseLayout;
    private FrameLayout backLayout;
    private Button onlyOneButton;
    private Button notOnlyOneButton;

    private OnConfirmListener confirmListener;
    private OnReChooseListener reChooseListener;

    public void setReChooseListener(OnReChooseListener reChooseListener) {
        this.reChooseListener = reChooseListener;
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public PrepareWalkNoteWindow(Context context, boolean isOnlyOne) {
        super(context);
        setOutsideTouchable(true);
        setFocusable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(LayoutInflater.from(context).inflate(R.layout.window_prepare_walk_pet_note, null, false));
        updateButtons(isOnlyOne);
    }

    /**
     * Besides toggling visibility, this looks up every view that bindPet uses, so it must run
     * first; the constructor calls it.
     */
    private void updateButtons(boolean isOnlyOne) {
        avatarImage = getContentView().findViewById(R.id.imageViewPetAvatar);
        noteText = getContentView().findViewById(R.id.textViewNoteInfo);
        reChooseLayout = getContentView().findViewById(R.id.llayoutReChooseOrEnsure);
        backLayout = getContentView().findViewById(R.id.mFrameLayoutBack);
        onlyOneButton = getContentView().findViewById(R.id.buttonEnsureNoteOnlyOnePet);
        notOnlyOneButton = getContentView().findViewById(R.id.buttonEnsureNoteNotOnlyOnePet);
        if (isOnlyOne) {
            reChooseLayout.setVisibility(View.GONE);
            onlyOneButton.setVisibility(View.VISIBLE);
        } else {
            reChooseLayout.setVisibility(View.VISIBLE);
            onlyOneButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when pet is null, when the birth date is empty, or when it does not parse as
     * yyyy-MM-dd. Integer division truncates, so 60 days and 23 hours counts as 60 and still gets
     * the baby note.
     */
    private void setNoteText(Pet pet) {
        if (pet == null) {
            return;
        }
        if (!TextUtils.isEmpty(pet.getBirth())) {
            try {
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                Date birthday = sf.parse(pet.getBirth());
                // pets at most 60 days old get the baby note
                if ((((new Date().getTime()) - birthday.getTime()) / (1000 * 60 * 60 * 24)) <= 60) {
                    noteText.setText(R.string.note_walk_pet_baby);
                } else {
                    noteText.setText(R.string.note_walk_pet);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void bindPet(Context context, final Pet pet) {
        if (pet != null) {
            // The nickname view is looked up on each call instead of being cached in a field.
            TextView nickNameText = getContentView().findViewById(R.id.textViewPetNickName);
            nickNameText.setText(pet.getNickName());
            Glide.with(context).load(pet.getAvatar()).placeholder(R.drawable.ic_avatar_default_pet).into(avatarImage);
            setNoteText(pet);
        }
        // Captures the pet given to this call. A null pet still wires the buttons, and onConfirm
        // then receives null.
        View.OnClickListener walkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(pet);
                }
                dismiss();
            }
        };
        // Both confirm buttons share one listener, so either layout confirms the same way.
        notOnlyOneButton.setOnClickListener(walkListener);
        onlyOneButton.setOnClickListener(walkListener);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reChooseListener != null) {
                    reChooseListener.onReChoose();
                }
                dismiss();
            }
        });
    }

    /**
     * Sets the host Activity's window, not this popup, to 400 by 400 pixels. The context must be
     * an Activity.
     */
    public void setWindowSize(Context context) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.width = 400;
        attributes.height = 400;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * The context must be an Activity. Changes the opacity of the host window.
     */
    public void setWindowAlpha(Context context, float alpha) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = alpha;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Called when the back area is tapped, just before the window closes.
     */
    public interface OnReChooseListener {
        void onReChoose();
    }

    /**
     * Receives the pet captured by the latest bindPet call, which may be null.
     */
    public interface OnConfirmListener {
        void onConfirm(Pet pet);
    }

}
