/*
 * Offers a retry or a discard choice, reusing the delete-confirmation layout with its two buttons
 * relabelled. The caller creates it with newInstance, sets a RetryDiscardListener and, if needed,
 * autoClose, and then shows it. Each button calls its listener method and then dismisses. Order
 * and position are kept through setters and getters and are not passed to the listener.
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.OrderModel;

public class RetryDiscardDialog extends DialogFragment {

    /**
     * onRetry is fired by the layout's delete button and onDiscard by its cancel button, since
     * onViewCreated swaps their labels.
     */
    public interface RetryDiscardListener {
        void onRetry();

        void onDiscard();
    }

    public RetryDiscardListener listener;

    /**
     * Read only in onCreateDialog. When true, back press or an outside touch closes the dialog and
     * neither callback runs.
     */
    public boolean autoClose = true;


    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public RetryDiscardListener getListener() {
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
        return View.inflate(getContext(), R.layout.dialog_ensure_delete, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The new button texts are fixed strings rather than resources and replace whatever the
        // layout sets. The message comes from the arguments, so the instance must come from
        // newInstance.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.mTextViewEnsureContent)).setText(getArguments().getString(ARG_MESSAGE));
        ((Button) view.findViewById(R.id.mButtonDelete)).setText("一会儿再试");
        ((Button) view.findViewById(R.id.mButtonCancel)).setText("放弃记录");
        // The listener is notified before dismiss() runs. With no listener, only dismiss() runs.
        view.findViewById(R.id.mButtonDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RetryDiscardDialog.this.listener != null)
                    RetryDiscardDialog.this.listener.onRetry();
                dismiss();
            }
        });
        // Mirrors the retry button: callback first, then dismiss().
        view.findViewById(R.id.mButtonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RetryDiscardDialog.this.listener != null)
                    RetryDiscardDialog.this.listener.onDiscard();
                dismiss();
            }
        });
    }

    /**
     * Held for the caller only. Neither callback takes them, so a listener that needs them reads
     * getOrder and getPosition.
     */
    public int position;
    public OrderModel order;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOrder(OrderModel order) {
        this.order = order;
    }

    /**
     * Title and message are stored under ARG_TITLE and ARG_MESSAGE, and only the message is
     * displayed.
     */
    public static RetryDiscardDialog newInstance(String title, String message) {
        RetryDiscardDialog dialog = new RetryDiscardDialog();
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
        // Fixed pixel size from the same dimensions as the delete dialogs, matching the shared
        // layout.
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.width_of_prepare_popwindow), getResources().getDimensionPixelSize(R.dimen.height_of_delete_pet));
        return dialog;
    }

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";

    public void setListener(RetryDiscardListener listener) {
        this.listener = listener;
    }
}
