/*
 * Shows a single-button notice dialog whose text comes from the message passed to newInstance. It
 * uses the same builder, style and fixed size as the delete dialogs, with autoClose controlling
 * whether it can be cancelled. It also holds an order, a position and a listener through setters
 * and getters, while its ensure button calls dismiss().
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.OrderModel;

public class NoteDialog extends DialogFragment {

    public interface NoteConfirmListener<T> {
        void onConfirm(T order, int position);
    }

    public NoteConfirmListener listener;
    public OrderModel order;
    public int position;

    /**
     * Read in onCreateDialog only, so setAutoClose must be called before showing.
     */
    public boolean autoClose = true;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public NoteConfirmListener getListener() {
        return listener;
    }

    public OrderModel getOrder() {
        return order;
    }

    public int getPosition() {
        return position;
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
        return View.inflate(getContext(), R.layout.dialog_note, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The message is read from the arguments, so the dialog must come from newInstance. A
        // directly constructed instance has no arguments bundle, and getArguments() returns null
        // here.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.mTextViewEnsureContent)).setText(getArguments().getString(ARG_MESSAGE));
        view.findViewById(R.id.mButtonEnsure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOrder(OrderModel order) {
        this.order = order;
    }

    /**
     * The arguments survive fragment re-creation, so the message is shown again after a
     * configuration change. A null message shows as empty text.
     */
    public static NoteDialog newInstance(String title, String message) {
        NoteDialog dialog = new NoteDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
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
        // Fixed pixel size from dimension resources shared with the delete dialogs, so the window
        // size does not follow the message length.
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.width_of_prepare_popwindow), getResources().getDimensionPixelSize(R.dimen.height_of_delete_pet));
        return dialog;
    }

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";

    public void setListener(NoteConfirmListener listener) {
        this.listener = listener;
    }
}
