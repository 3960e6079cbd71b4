/*
 * Shows a fixed-size confirmation dialog from the delete layout, with a delete button and a cancel
 * button. The caller creates it through newInstance, sets a DeleteConfirmListener and, if needed,
 * autoClose, and then shows it. onCreateView inflates the layout, onViewCreated wires the two
 * buttons, and onCreateDialog builds the styled AlertDialog window. Delete only reports to the
 * listener, so closing the dialog after a confirm is left to the listener or the caller.
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cn.org.nordevia.fast.R;

public class DeleteConfirmDialog extends DialogFragment {

    /**
     * Public and can be set at any time before a tap, because the delete button reads it when
     * clicked, not when the button is wired.
     */
    public DeleteConfirmListener confirmListener;

    /**
     * Read once in onCreateDialog and passed to setCancelable, so changing it after the dialog is
     * created has no effect. When true, back press and outside touches cancel the dialog.
     */
    public boolean autoClose = true;


    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public DeleteConfirmListener getConfirmListener() {
        return confirmListener;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.dialog_ensure_delete, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The delete button only notifies the listener and, unlike the cancel button, does not
        // call dismiss(). With no listener set, tapping it does nothing.
        view.findViewById(R.id.mButtonDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeleteConfirmDialog.this.confirmListener != null)
                    DeleteConfirmDialog.this.confirmListener.onConfirm();
            }
        });
        view.findViewById(R.id.mButtonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Title and message go into the argument bundle, which the fragment manager keeps and restores
     * when it re-creates the fragment.
     */
    public static DeleteConfirmDialog newInstance(String title, String message) {
        DeleteConfirmDialog dialog = new DeleteConfirmDialog();

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getContext(), R.style.OceanDialog)
                .setView(getView())
                .create();
        dialog.show();
        setCancelable(autoClose);
        // Width and height are pixel values from dimension resources, so the window has a fixed
        // size whatever the content.
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.width_of_prepare_popwindow), getResources().getDimensionPixelSize(R.dimen.height_of_delete_pet));
        return dialog;
    }

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";

    public interface DeleteConfirmListener {
        void onConfirm();
    }

    public void setConfirmListener(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
