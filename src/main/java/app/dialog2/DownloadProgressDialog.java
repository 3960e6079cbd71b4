/*
 * Displays a non-cancelable download progress dialog with a percentage label and a progress bar.
 * The caller shows it through showProgressDialog, which must return before updateProgress is
 * called, because the two widget fields are only filled in onViewCreated. dismissProgressDialog
 * closes it.
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.device.DeviceUtils;
import cn.org.nordevia.fast.R;

public class DownloadProgressDialog extends DialogFragment {

    public static DownloadProgressDialog newInstance() {
        return new DownloadProgressDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getContext(), R.style.OceanDialog)
                .setView(getView())
                .create();
        dialog.show();
        // 不要自动关闭
        setCancelable(false);
        // Width is 80% of DeviceUtils.screenWidth truncated to an int, e.g. 1080 gives 864, and
        // height wraps the content.
        dialog.getWindow().setLayout((int) (DeviceUtils.screenWidth * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.dialog_download_progress, null);
    }

    /**
     * Null until onViewCreated runs, and updateProgress dereferences both.
     */
    public TextView progressText;
    public ProgressBar progressBar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressText = getView().findViewById(R.id.mTextViewDownloadProgress);
        progressBar = getView().findViewById(R.id.mProgressDownload);
    }

    /**
     * Shows the dialog at once (its views exist when this returns), so the progress that follows
     * the "started" broadcast finds them.
     */
    public void showProgressDialog(FragmentManager manager, String tag) {
        showNow(manager, tag);
    }

    public void dismissProgressDialog() {
        dismiss();
    }

    /**
     * The same number drives the label and the bar, e.g. 42 shows "42%" and sets the bar position
     * to 42. It must run on the main thread after the dialog is shown, since it touches views.
     */
    public void updateProgress(int progress) {
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }
}
