/*
 * Shows a non-cancellable dialog without a title, whose single text line is set from a string
 * resource just before it appears.
 */
package app.device;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import cn.org.nordevia.fast.R;

/**
 * A modal progress dialog with one line of text; dismiss() closes it.
 */
public class LoadingDialog extends Dialog {

    public TextView messageText;

    /**
     * The title feature is requested before setContentView. Back presses and outside touches
     * cannot close the dialog, so the caller has to dismiss it.
     */
    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        messageText = findViewById(R.id.mTextViewLoadingDialogMessage);
    }

    public void show(int messageRes) {
        messageText.setText(messageRes);
        show();
    }
}
