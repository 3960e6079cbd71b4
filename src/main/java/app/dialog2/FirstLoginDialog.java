/*
 * Shows a one-time welcome dialog for a user and clears that user's first-login flag when it
 * closes. The caller creates it with newInstance and passes the user through setUser before
 * showing, because onViewCreated copies the nickname into two text views. The confirm button just
 * dismisses. onDismiss then sets firstLogin to 0 and saves the user to PreferenceCache, so the
 * change outlives the dialog.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.cache.PreferenceCache;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.User;

public class FirstLoginDialog extends DialogFragment {

    public interface FirstLoginConfirmListener {
        void onConfirm();
    }

    public FirstLoginConfirmListener listener;

    /**
     * May stay null, in which case the text views keep their layout text and nothing is saved on
     * dismiss.
     */
    public User user;

    public boolean autoClose = true;

    public static FirstLoginDialog newInstance() {
        FirstLoginDialog dialog = new FirstLoginDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public FirstLoginConfirmListener getListener() {
        return listener;
    }

    public User getUser() {
        return user;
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
        return View.inflate(getContext(), R.layout.dialog_first_login, null);
    }

    /**
     * Runs on every dismissal, including back press or an outside touch when autoClose is true, so
     * any way of closing clears the flag.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (user != null) {
            user.setFirstLogin(0);
            PreferenceCache.getInstance(getContext()).saveUser(user);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.buttonEnsure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (user != null) {
            ((TextView) view.findViewById(R.id.textViewLoginNote)).setText(user.getNickname());
            ((TextView) view.findViewById(R.id.textViewUserName)).setText(user.getNickname());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getContext(), R.style.OceanDialog)
                .setView(getView())
                .create();
        dialog.show();
        // autoClose is read only here, so setAutoClose has to come before the dialog is shown.
        setCancelable(autoClose);
        // Both sizes are pixel values from dimension resources.
        dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.width_of_first_login_popwindow), getResources().getDimensionPixelSize(R.dimen.width_of_prepare_popwindow));
        return dialog;
    }

    public void setListener(FirstLoginConfirmListener listener) {
        this.listener = listener;
    }
}
