/*
 * Builds the settings screen. On creation it registers a receiver for download-progress
 * broadcasts, requests download info for this app's version and channel, and wires the views. The
 * network callback stores the returned model in appDownLoadInfoModel and sets hasNewVersion, and
 * it creates downloadProgressDialog only when a newer version exists. checkAppVersion reads those
 * fields to show either the update popup or a note. The popup calls back into onUpdate, which
 * starts the download, and the receiver then drives the progress dialog.
 */
package cn.org.nordevia.fast.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import app.device.AppUtils;
import app.device.ToastHelper;
import app.dialog2.DownloadProgressDialog;
import app.dialog2.NoteDialog;
import app.ui.popup.AppUpdateWindow;
import app.update.UpdateDialog;

import cn.org.nordevia.fast.MyDogApplication;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.AppDownLoadInfoModel;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;
import cn.org.nordevia.fast.update.DownloadService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity implements AppUpdateWindow.OnUpdateListener {

    public static final String TAG = "SettingActivity";

    /**
     * Set only by a successful download-info response. It stays null when the request is skipped,
     * fails or returns no data, and both checkAppVersion and onUpdate test for that.
     */
    public AppDownLoadInfoModel appDownLoadInfoModel;
    /**
     * Stays false until the response arrives, so tapping check-update early shows the no-update
     * note.
     */
    public boolean hasNewVersion = false;
    public ViewGroup headerView;
    public TextView titleTextView;
    public FrameLayout setPermissionLayout;
    public TextView versionTextView;
    public TextView newVersionTextView;
    /**
     * Created only when the server reports a new version, so progress broadcasts before that are
     * ignored.
     */
    public DownloadProgressDialog downloadProgressDialog;   // 显示下载进度的提示框

    // 广播接收器，用来接收文件下载过程中的进度信息
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the screen is not resumed are dropped, not queued. If
            // the start event is missed this way, the dialog is not shown for that download.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if ("cn.org.nordevia.fast.download.service.receiver".equals(action)) {
                // 文件的下载进度
                int curStatus = intent.getIntExtra("status_of_download", 0);
                int curProgress = intent.getIntExtra("progress_of_download", 0);
                if (downloadProgressDialog != null) {
                    switch (curStatus) {
                        case DownloadService.STATUS_STARTED:
                            // 开始下载
                            downloadProgressDialog.showProgressDialog(getSupportFragmentManager(), "update");
                            break;
                        case DownloadService.STATUS_PROGRESS:
                            // 下载进度
                            downloadProgressDialog.updateProgress(curProgress);
                            break;
                        case DownloadService.STATUS_FINISHED:
                            // 下载结束
                            downloadProgressDialog.dismissProgressDialog();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);
        setContentView(R.layout.activity_setting);

        // 注册一个广播接收器
        IntentFilter intentFilter = new IntentFilter("cn.org.nordevia.fast.download.service.receiver");
        // Registered in onCreate and unregistered in onDestroy. The two calls must stay paired:
        // otherwise the receiver leaks or unregisterReceiver throws.
        registerReceiver(downloadReceiver, intentFilter);

        loadDownloadInfo();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    private void loadDownloadInfo() {
        // The version sent to the server is this literal and matches the text set in initViews.
        // Both must change together.
        String curAppVersion = "1.0.2";
        // The channel comes from manifest meta-data. If it is absent or empty, requestDownloadInfo
        // returns without sending a request, so no update is ever offered.
        String channel = AppUtils.getMetaDataString(this, "UMENG_CHANNEL");
        // 获取当前APP对应的下载连接信息
        requestDownloadInfo(this, curAppVersion, channel);
    }

    private void initViews() {
        headerView = findViewById(R.id.header);
        headerView.setBackgroundResource(R.color.colorWhite);
        titleTextView = findViewById(R.id.textViewTitle);
        titleTextView.setText(R.string.title_setting);
        setPermissionLayout = findViewById(R.id.frameLayoutSetPermission);
        versionTextView = findViewById(R.id.mTextViewVersion);
        versionTextView.setText("Version 1.0.2");
        newVersionTextView = findViewById(R.id.mTextViewHaveNewVersion);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            setPermissionLayout.setVisibility(View.GONE);
        }
    }

    public void back(View view) {
        finish();
    }

    public void onLogoutClick(View view) {
        logout(this);
    }

    /**
     * Wipes every cached preference, not just login data. It then starts LoginActivity in a fresh
     * task so the whole back stack, including this screen, is cleared.
     */
    private void goToLogin() {
        PreferenceCache.getInstance(this).clearAll();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * The callback checks, in order, the HTTP status, a non-null body and the body's business
     * code, and toasts the relevant message at the first failure. Only when all three pass does it
     * clear preferences and the application's cart items and restart at LoginActivity in a cleared
     * task.
     */
    public void logout(final Context context) {
        RequestAPI.logout(context, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                int httpStatusCode = response.code();
                if (httpStatusCode != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(response.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) response.body();
                if (responseBaseModel == null) {
                    new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                if (responseBaseModel.getCode() != NetConstants.RST_OK) {
                    new ToastHelper(context).show(responseBaseModel.getMessage());
                    return;
                }

                // Local data is cleared only after the server confirms the logout, so a rejected
                // request leaves the user logged in locally.
                PreferenceCache.getInstance(context).clearAll();
                ((MyDogApplication) getApplicationContext()).getCartItems().clear();

                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            // Transport failures only print the stack trace and show the generic network error; no
            // local state changes.
            @Override
            public void onFailure(Call call, Throwable throwable) {
                throwable.printStackTrace();
                new ToastHelper(context).show(R.string.net_error_500);
            }
        });
    }

    /**
     * 用户点击"检查更新"后，检查是否需要升级App。
     */
    public void checkAppVersion(View view) {
        // Both fields read here are written by the download-info callback. The popup receives the
        // model and reports acceptance back through onUpdate, because it is given this activity as
        // its listener.
        if (hasNewVersion) {
            // 有新版本
            AppUpdateWindow appUpdateWindow = new AppUpdateWindow(this);
            appUpdateWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.width_of_first_login_popwindow));
            appUpdateWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.height_of_download_popwindow));
            appUpdateWindow.setAppInfo(appDownLoadInfoModel);
            appUpdateWindow.setAnimationStyle(R.style.PopWindowAnimation);
            appUpdateWindow.setListener(this);
            appUpdateWindow.showAtLocation((View) findViewById(R.id.settingActivityRootView), Gravity.CENTER, 0, 0);
        } else {
            // 无新版本；版本信息没有取到时不说是最新版本
            NoteDialog noteDialog = NoteDialog.newInstance("", appDownLoadInfoModel == null ? getString(R.string.net_error_500) : "已是最新版本");
            noteDialog.setAutoClose(true);
            noteDialog.show(getSupportFragmentManager(), "note");
        }
    }

    /**
     * Called when the user accepts the update. The URL must be non-empty and contain "apk"
     * anywhere: a path ending in app.apk passes, while one ending in app.zip is rejected with a
     * toast. An accepted URL goes to UpdateDialog.startDownload. The receiver above handles
     * broadcasts carrying DownloadService status values.
     */
    @Override
    public void onUpdate() {
        if (appDownLoadInfoModel == null) {
            return;
        }
        // 下载APK
        String downloadLink = appDownLoadInfoModel.getDownloadUrl();
        if (TextUtils.isEmpty(downloadLink) || !downloadLink.contains("apk")) {
            new ToastHelper(this).show("下载链接异常！请确认更新链接是否正确！");
            return;
        }
        UpdateDialog.startDownload(this, appDownLoadInfoModel.getDownloadUrl());
    }

    /**
     * 跳转到 "用户协议" 页面
     */
    public void gotoUserAgreement(View view) {
        // Both agreement handlers open ProtocalActivity and differ only in the URL stored under
        // key_user_agreement_url.
        Intent intent = new Intent(this, ProtocalActivity.class);
        intent.putExtra("key_user_agreement_url", "https://h5.example/#/user-agreement");
        startActivity(intent);
    }

    /**
     * 跳转到 "用户隐私" 页面
     */
    public void gotoUserPrivacy(View view) {
        Intent intent = new Intent(this, ProtocalActivity.class);
        intent.putExtra("key_user_agreement_url", "https://h5.example/#/privacy-agreement");
        startActivity(intent);
    }

    /**
     * 跳转到 "编辑用户信息" 页面
     */
    public void gotoUserInfo(View view) {
        // Null cached user info counts as logged out, and goToLogin wipes all preferences before
        // opening the login screen.
        if (PreferenceCache.getInstance(this).getUserInfo() == null) {
            // 未登录，先跳到登录界面完成登录
            goToLogin();
        } else {
            Intent intent = new Intent(this, EditUserInfoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 设置运行权限
     */
    public void setPermission(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent(this, SettingPermissionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 获取当前版本的应用信息
     *
     * @param curAppVersion 当前APP版本号
     * @param channelInfo   渠道
     */
    private void requestDownloadInfo(final Context context, final String curAppVersion, String channelInfo) {
        // An empty version or channel skips the request entirely, leaving the model null and
        // hasNewVersion false.
        if (TextUtils.isEmpty(curAppVersion) || TextUtils.isEmpty(channelInfo)) {
            return;
        }

        RequestAPI.getAppDownLoadInfo(context, curAppVersion, channelInfo, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                int httpStatusCode = response.code();
                if (httpStatusCode != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(response.message());
                    return;
                }
                ResponseBaseModel responseBaseModel = (ResponseBaseModel) response.body();
                if (responseBaseModel == null) {
                    new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }
                if (responseBaseModel.getCode() != NetConstants.RST_OK) {
                    new ToastHelper(context).show(responseBaseModel.getMessage());
                    return;
                }
                AppDownLoadInfoModel downLoadInfoModel = (AppDownLoadInfoModel) responseBaseModel.getData();
                if (downLoadInfoModel == null) {
                    return;
                }
                appDownLoadInfoModel = downLoadInfoModel;
                // Any non-zero flag counts as a new version, so 1 and 2 both set hasNewVersion.
                // Only in that case is a progress dialog created for the receiver to drive.
                int isNeedToDownload = downLoadInfoModel.getIsNeedToDownload();
                if (isNeedToDownload != 0) {
                    // 有新版本
                    hasNewVersion = true;
                    downloadProgressDialog = DownloadProgressDialog.newInstance();
                } else {
                    hasNewVersion = false;
                }
            }

            // Failures are printed without a toast. The user only notices when check-update shows
            // the network-error note, because the model is still null.
            @Override
            public void onFailure(Call call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}
