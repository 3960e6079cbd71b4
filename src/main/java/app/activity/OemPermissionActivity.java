/*
 * Gives the app's screens shared helpers built on AppCompatActivity: status-bar colouring, a
 * logout that empties PreferenceCache and restarts at the login screen, a profile fetch that
 * writes the server's UserInfo into that same cache, and launchers for phone makers'
 * background-running settings pages. Each launcher tries its candidate pages in a fixed order
 * through startComponent or startPackage, and all of them end in startIntent, which turns a
 * missing or forbidden page into false instead of a crash. When every candidate fails, a launcher
 * opens the system details page for this package instead.
 */
package app.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.cache.PreferenceCache;
import app.device.ToastHelper;

import cn.org.nordevia.fast.activity.LoginActivity;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of MainActivity and of BaseActivity: the status bar colour, the one login redirect, the
 * cached user profile and the launchers of the phone makers' "allow background running" pages.
 */
public class OemPermissionActivity extends AppCompatActivity {

    /**
     * Colours the status bar. light=true keeps white status-bar icons (dark headers), light=false
     * switches to dark icons for white headers (API 23+). A transparent colour lets the page draw
     * under the status bar.
     */
    public static void setStatusBarColorWithLightFlag(Activity activity, int colorRes, boolean light) {
        // Window.setStatusBarColor exists only from Lollipop (API 21), so older phones and a null
        // activity get no change at all.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int color = ContextCompat.getColor(activity, colorRes);
        Window window = activity.getWindow();
        // A translucent status flag would override the colour set below, and the
        // system-bar-backgrounds flag is what makes the window paint that colour at all.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        // The flags are rebuilt from VISIBLE on each call rather than added to the current ones,
        // so a call with an opaque colour drops the full-screen layout flags that an earlier
        // transparent call set.
        int flags = View.SYSTEM_UI_FLAG_VISIBLE;
        // Example: 0x00FFFFFF has alpha 0, so the content is laid out behind the status bar;
        // 0xFFFFFFFF has alpha 255 and keeps the normal layout below it.
        if (Color.alpha(color) == 0) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // LIGHT_STATUS_BAR exists only from API 23, so on older phones light=false changes only
        // the colour and the icons stay white.
        if (!light && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Forgets the stored user and opens the login screen as a new task. Used on a server 401 and
     * when a screen needs a user and none is logged in.
     */
    public void logoutAndOpenLogin() {
        // The cache is cleared before the login screen starts, so any screen that reads
        // PreferenceCache.getUser() from then on gets null.
        PreferenceCache.getInstance(this).clearAll();

        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so Back from the
        // login screen cannot return to a screen of the logged-out user.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * A null context or user is ignored, so an empty reply can never erase the stored profile.
     */
    public void saveUserInfo(Context context, UserInfo userInfo) {
        if (context == null || userInfo == null) return;
        PreferenceCache.getInstance(context).saveUserInfo(userInfo);
    }

    /**
     * Loads the user's profile and stores it with saveUserInfo.
     */
    public void fetchUserProfile(Context context) {
        // The reply arrives later on the Callback. A network failure only prints its stack trace,
        // and the stored profile stays as it was.
        RequestAPI.getUserProfile(context, "api/v1/user/", new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                int code;
                // Three checks run in order: the HTTP status, a parsed body, and the body's own
                // code. The first one that fails shows a toast and nothing is stored.
                if (response.code() != NetConstants.RST_HTTP_OK) {
                    new ToastHelper(context).show(response.message());
                    return;
                }

                ResponseBaseModel entity = (ResponseBaseModel) response.body();
                if (entity == null) {
                    new ToastHelper(context).show("Can not get the RESTful response, please contact developer to debug.");
                    return;
                }

                code = entity.getCode();
                if (code != NetConstants.RST_OK) {
                    new ToastHelper(context).show(entity.getMessage());
                    return;
                }

                // A successful reply that carries no data leaves the stored profile untouched.
                UserInfo userInfo = (UserInfo) entity.getData();
                if (userInfo == null) return;
                saveUserInfo(context, userInfo);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    // "允许后台运行" 设置页, one per phone maker. A page the phone does not have falls back to the
    // app's system details page.

    public void startHuaweiBackgroundSetting() {
        // && short-circuits, so the second page is tried only when the first could not start, and
        // the details page only when both failed.
        if (!startComponent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
                && !startComponent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")) {
            startAppDetailsSetting();
        }
    }

    public void startXiaomiBackgroundSetting() {
        if (!startComponent("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")) {
            startAppDetailsSetting();
        }
    }

    public void startOppoBackgroundSetting() {
        // Oppo first gets a named activity, then the launcher activities of two packages; each
        // step is tried only if the one before it failed.
        if (!startComponent("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")
                && !startPackage("com.coloros.phonemanager")
                && !startPackage("com.oppo.safe")) {
            startAppDetailsSetting();
        }
    }

    public void startVivoBackgroundSetting() {
        if (!startPackage("com.iqoo.secure")) {
            startAppDetailsSetting();
        }
    }

    public void startMeizuBackgroundSetting() {
        if (!startPackage("com.meizu.safe")) {
            startAppDetailsSetting();
        }
    }

    public void startSamsungBackgroundSetting() {
        if (!startPackage("com.samsung.android.sm_cn") && !startPackage("com.samsung.android.sm")) {
            startAppDetailsSetting();
        }
    }

    public void startLetvBackgroundSetting() {
        if (!startComponent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")) {
            startAppDetailsSetting();
        }
    }

    public void startSmartisanBackgroundSetting() {
        if (!startPackage("com.smartisanos.security")) {
            startAppDetailsSetting();
        }
    }

    /**
     * Xiaomi's "智能后台不限制" page (battery saver of this app).
     */
    public void startBackgroundNoLimitSetting() {
        Intent intent = new Intent();
        // The extras pass this app's package name and its label, which is loaded through the
        // package manager.
        intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        intent.putExtra("package_name", getPackageName());
        intent.putExtra("package_label", getApplicationInfo().loadLabel(getPackageManager()));
        if (!startIntent(intent)) {
            startAppDetailsSetting();
        }
    }

    /**
     * An explicit component intent; on a phone without that class startActivity throws, and
     * startIntent turns that into false.
     */
    private boolean startComponent(String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        return startIntent(intent);
    }

    private boolean startPackage(String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which gives false without starting anything.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && startIntent(intent);
    }

    private void startAppDetailsSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // The result is ignored, because this is the last resort and there is nothing left to try.
        startIntent(intent);
    }

    private boolean startIntent(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
