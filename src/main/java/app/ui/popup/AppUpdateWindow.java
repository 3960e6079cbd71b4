/*
 * Shows a full-screen update prompt over an Activity and dims that Activity to half opacity while
 * the prompt is open. setAppInfo fills in the version and change text and uses the download flag
 * to choose how the prompt behaves. The update button calls the OnUpdateListener and then closes
 * the prompt, and the delay button only closes it. Every close goes through the dismiss override,
 * which restores full opacity. The constructor's context must be an Activity, because
 * setWindowAlpha casts it.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.AppDownLoadInfoModel;

public class AppUpdateWindow extends PopupWindow {

    private AppDownLoadInfoModel appInfo;

    private TextView newVersionText;
    private TextView featureText;
    private LinearLayout updateLayout;
    private TextView delayText;
    private TextView updateText;

    private OnUpdateListener listener;

    /**
     * Read only through isCancelable. setAppInfo sets it to false for flag 2 and true for flag 1,
     * and the update button sets it to true.
     */
    private boolean cancelable = true;

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public AppUpdateWindow(Context context) {
        super(context);
        // Dims the host Activity at construction, before the window is shown. The dismiss override
        // sets the opacity back to 1.0.
        setWindowAlpha(context, 0.5f);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(LayoutInflater.from(context).inflate(R.layout.window_down_load_app, null, false));
        initViews(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The content view was inflated from the constructor's context, so this reaches the same
        // Activity that was dimmed.
        setWindowAlpha(getContentView().getContext(), 1.0f);
    }

    public AppDownLoadInfoModel getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppDownLoadInfoModel appInfo) {
        this.appInfo = appInfo;
        // A null model is stored, but the views and the window mode stay as they were.
        if (this.appInfo != null) {
            newVersionText.setText("发现新版本 v" + appInfo.getAppVersion());
            featureText.setText(appInfo.getUpdateContent());
            // With flag 2, neither an outside touch nor focus can close the window and the delay
            // button is gone. A weight sum of 1 lets the update button fill the whole row.
            if (appInfo.getIsNeedToDownload() == 2) {//强制更新
                setCancelable(false);
                setOutsideTouchable(false);
                setFocusable(false);
                delayText.setVisibility(View.GONE);
                updateLayout.setWeightSum(1F);
            } else if (appInfo.getIsNeedToDownload() == 1){//建议更新
                setCancelable(true);
                setOutsideTouchable(true);
                setFocusable(true);
                delayText.setVisibility(View.VISIBLE);
                updateLayout.setWeightSum(2F);
            } else {//无需更新
                // Any other flag value closes the window at once, and the dismiss override
                // restores the Activity's opacity.
                dismiss();
            }
        }
    }

    private void initViews(Context context) {
        newVersionText = getContentView().findViewById(R.id.mTextViewNewVersion);
        featureText = getContentView().findViewById(R.id.mTextViewNewVersionFeature);
        updateLayout = getContentView().findViewById(R.id.mLLayoutUpdate);
        delayText = getContentView().findViewById(R.id.mTextViewDelay);
        delayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateText = getContentView().findViewById(R.id.mTextViewUpdate);
        updateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onUpdate();
                }
                // Marks the window cancelable before closing, even when flag 2 had cleared it.
                setCancelable(true);
                dismiss();
            }
        });
    }

    private void setWindowAlpha(Context context, float alpha) {
        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = alpha;
        activity.getWindow().setAttributes(attributes);
    }

    public void setListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public OnUpdateListener getListener() {
        return listener;
    }

    public interface OnUpdateListener {
        void onUpdate();
    }
}
