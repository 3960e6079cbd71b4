/*
 * Shows a dialog fragment with an optional title and message taken from its arguments bundle, and
 * two buttons. One button opens SettingPermissionActivity and closes the dialog; the other only
 * closes it. newInstance stores the texts as arguments so they survive the fragment being
 * recreated. onViewCreated reads them back and replaces the layout's texts only when they are
 * non-empty.
 */
package app.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.activity.SettingPermissionActivity;

/**
 * Shown once before the first walk: explains that the walk is recorded in the background and
 * leads to SettingPermissionActivity. An empty title or message shows the default text.
 */
public class PermissionDialog extends DialogFragment {

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";

    /**
     * Null texts are allowed; they are stored as null and leave the layout's own text in place.
     */
    public static PermissionDialog newInstance(String title, String message) {
        PermissionDialog dialog = new PermissionDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the view to its dialog itself.
        return inflater.inflate(R.layout.dialog_permission_guide, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is null when the fragment was made without newInstance, so both texts
        // then fall back to null.
        String title = args != null ? args.getString(ARG_TITLE) : null;
        String message = args != null ? args.getString(ARG_MESSAGE) : null;

        TextView titleText = view.findViewById(R.id.mTextViewPermissionDialogTitle);
        TextView messageText = view.findViewById(R.id.mTextViewPermissionDialogMessage);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }

        view.findViewById(R.id.mButtonPermissionDialogSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started before dismiss(), while the fragment is still attached
                // and getActivity() is not null.
                startActivity(new Intent(getActivity(), SettingPermissionActivity.class));
                dismiss();
            }
        });
        view.findViewById(R.id.mButtonPermissionDialogLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
