/*
 * Shows the update prompt and, when the user accepts, starts DownloadService with the download
 * URL. The dialog appears only over an activity that is not finishing; otherwise the call does
 * nothing.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.update.DownloadService;

public class UpdateDialog {
    public static void startDownload(Context context, String downloadUrl) {
        startDownloadService(context, downloadUrl);
    }

    public static void startDownloadService(Context context, String downloadUrl) {
        // The intent targets the service through the application context, while the start request
        // goes through the given context.
        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
        intent.putExtra(UpdateConstants.KEY_DOWNLOAD_URL, downloadUrl);
        context.startService(intent);
    }

    public static void showUpdateDialog(final Context context, String message, final String downloadUrl) {
        if (isActivityAlive(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.android_auto_update_dialog_title);
            // The message is rendered as HTML, so tags in the server text format it.
            builder.setMessage(Html.fromHtml(message))
                    .setPositiveButton(R.string.android_auto_update_dialog_btn_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startDownload(context, downloadUrl);
                        }
                    })
                    .setNegativeButton(R.string.android_auto_update_dialog_btn_cancel, new DialogInterface.OnClickListener() {
                        // Cancel adds nothing beyond the dialog closing, which AlertDialog buttons
                        // do by default.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            AlertDialog alertDialog = builder.create();
            // A tap outside does not close the dialog; the back key still can, since the dialog
            // stays cancelable.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Only an Activity can host the dialog window; an application or service context returns
     * false.
     */
    public static boolean isActivityAlive(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }
}
