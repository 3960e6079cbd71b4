/*
 * Bottom sheet that offers three choices: take a photo, pick from the gallery, or cancel.
 * onCreateView inflates the layout. onViewCreated wires the three buttons, and onStart styles the
 * dialog window. A pick reaches the caller only through the PictureChoiceListener given to the
 * constructor. Every button ends by closing the sheet with dismiss().
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.org.nordevia.fast.R;

/**
 * === 选取图片对话框
 */
public class ChoosePictureDialog extends DialogFragment {

    public TextView cameraButton; // 拍照按钮
    public TextView galleryButton; // 从相册选择照片按钮
    public TextView cancelButton; // 取消按钮
    /**
     * Set only by the constructor, and read on each camera or gallery click. It is null-checked at
     * each use.
     */
    public PictureChoiceListener pictureListener;

    /**
     * The listener may be null. Every button still calls dismiss(), so the dialog ends the same way
     * either way.
     */
    public ChoosePictureDialog(PictureChoiceListener listener) {
        this.pictureListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view in its dialog
        // itself.
        return inflater.inflate(R.layout.dialog_choose_picture, container, false);
    }

    /**
     * Only delegates to the superclass. Nothing here informs the listener when the sheet closes.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Runs on each start, once the dialog and its window exist. It pins the window to the bottom
     * edge at full screen width and clears the default window background so only the layout's own
     * drawing shows. It also applies the slide style used by the other bottom dialogs here.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.ChoosePictureDialogAnimation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 拍照
        cameraButton = view.findViewById(R.id.mButtonCamera);
        // Each choice callback runs before dismiss(). Cancel calls only dismiss(), so the listener hears
        // nothing on cancel.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pictureListener != null) {
                    pictureListener.onCameraClick();
                }

                dismiss();
            }
        });

        // 从相册选择照片
        galleryButton = view.findViewById(R.id.mButtonGallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pictureListener != null) {
                    pictureListener.onGalleryClick();
                }

                dismiss();
            }
        });

        // 取消
        cancelButton = view.findViewById(R.id.mButtonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Has one callback per real choice. A caller that needs to know about a cancel has nothing
     * here to hook.
     */
    public interface PictureChoiceListener {

        /**
         * === 使用相机拍照
         */
        void onCameraClick();

        /**
         * === 从相册选择照片
         */
        void onGalleryClick();
    }
}
