/*
 * Asks the user to confirm deleting one order and hands that order and its list position back to a
 * listener. The caller builds it with newInstance, sets the order, position, listener and, if
 * needed, autoClose, and then shows it. onViewCreated shows the message from the arguments and
 * wires the buttons: delete reports to the listener and then dismisses, while cancel only
 * dismisses. onCreateDialog wraps the view in an AlertDialog with the shared style and fixed size.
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

/**
 * The dialog ask if delete the order
 */
public class OrderDeleteDialog extends DialogFragment {

    /**
     * Generic in the order type, but the listener field uses the raw type, so onConfirm receives
     * the OrderModel held here.
     */
    public interface OrderConfirmListener<T> {
        void onConfirm(T order, int position);
    }

    public OrderConfirmListener listener;
    public OrderModel order;
    /**
     * Returned to the listener unchanged, and defaults to 0 when setPosition is never called.
     */
    public int position;

    /**
     * Read once in onCreateDialog for setCancelable, so setAutoClose must come before showing.
     * When true, back press or an outside touch closes the dialog without any callback.
     */
    public boolean autoClose = true;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public OrderConfirmListener getListener() {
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
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.mTextViewEnsureContent)).setText(getArguments().getString(ARG_MESSAGE));
        // order and position are read at tap time, so setOrder and setPosition may be called any
        // time before the tap. dismiss() runs whether or not a listener is set.
        view.findViewById(R.id.mButtonDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderDeleteDialog.this.listener != null)
                    OrderDeleteDialog.this.listener.onConfirm(order, position);
                dismiss();
            }
        });
        view.findViewById(R.id.mButtonCancel).setOnClickListener(new View.OnClickListener() {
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
     * The message argument fills the content text. The arguments bundle is required, since
     * onViewCreated reads it without a null check.
     */
    public static OrderDeleteDialog newInstance(String title, String message) {
        OrderDeleteDialog dialog = new OrderDeleteDialog();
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
        // The size comes from the same dimension resources as DeleteConfirmDialog.
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.width_of_prepare_popwindow), getResources().getDimensionPixelSize(R.dimen.height_of_delete_pet));
        return dialog;
    }

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";

    public void setListener(OrderConfirmListener listener) {
        this.listener = listener;
    }
}
