/*
 * Shows a guide for keeping the app running in the background. It reads cached app settings and
 * turns a JSON string in them into per-brand step image URLs, which it shows in a two-column grid.
 * initViews builds the adapter and must run before initRecyclerView, which attaches it. Button
 * handlers open the system battery-optimization request or brand-specific background settings. The
 * battery request's result comes back through onActivityResult, which re-checks the power manager
 * and may switch the screen to its done state.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.ui.adapter.PermissionImageAdapter;
import app.cache.PreferenceCache;
import app.device.AppConstants;
import app.device.DeviceUtils;
import app.device.ToastHelper;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.AppSettingModel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class SettingPermissionActivity extends BaseActivity {

    public AppSettingModel appSettingModel;
    public ViewGroup headerView;
    public NestedScrollView nestedScrollView;
    public TextView titleTextView;
    public TextView doneTextView;
    public FrameLayout backgroundRunSetLayout;
    public TextView backgroundRunSetTextView;
    public TextView otherStepsTextView;
    public FrameLayout backgroundNoLimitLayout;
    public TextView backgroundNoLimitTextView;      // "智能后台不限制" 帮助
    public Button settingQuicklyButton;       // "一键设置" 后台运行不受限制
    public PermissionImageAdapter permissionImageAdapter;
    public RecyclerView stepsRecyclerView;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);
        setContentView(R.layout.activity_setting_permission);

        // initViews creates permissionImageAdapter, so it must run first; swapping these calls
        // would attach a null adapter to the grid.
        initViews();
        initRecyclerView();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 忽略电池优化
        if (requestCode == AppConstants.REQUEST_CODE_PERMISSION &&
                resultCode == RESULT_OK) {
            // Only RESULT_OK for the battery request triggers a re-check; any other result leaves
            // the screen unchanged.
            refreshDoneState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initViews() {
        backgroundRunSetLayout = findViewById(R.id.mFrameLayoutBackgroundRunSet);
        backgroundRunSetTextView = findViewById(R.id.mTextViewBackgroundRunSet);
        otherStepsTextView = findViewById(R.id.mTextViewOtherSteps);
        backgroundNoLimitLayout = findViewById(R.id.mFrameLayoutBackgroundNoLimit);
        backgroundNoLimitTextView = findViewById(R.id.mTextViewBackgroundNoLimit);
        doneTextView = findViewById(R.id.mTextViewDone);
        settingQuicklyButton = findViewById(R.id.mButtonSettingQuickly);

        // The cached settings may be null. In that case buildStepImages returns null and the
        // adapter gets no URL list.
        appSettingModel = PreferenceCache.getInstance(this).getAppSetting();

        permissionImageAdapter = new PermissionImageAdapter(this, buildStepImages(appSettingModel));

        // Checked once on entry, so a user who already exempted the app sees the done state
        // immediately.
        refreshDoneState();

        // Devices matching this brand check get the no-limit rows and lose the background-run
        // rows; all other devices get the opposite. Exactly one of the two help sections is
        // visible.
        if (DeviceUtils.isXiaomi()) {
            backgroundRunSetLayout.setVisibility(View.GONE);
            backgroundRunSetTextView.setVisibility(View.GONE);
            backgroundRunSetTextView.setText(R.string.permission_setting_desc_background_xiaomi);
            backgroundNoLimitLayout.setVisibility(View.VISIBLE);
            backgroundNoLimitTextView.setVisibility(View.VISIBLE);
        } else {
            backgroundRunSetLayout.setVisibility(View.VISIBLE);
            backgroundRunSetTextView.setVisibility(View.VISIBLE);
            backgroundRunSetTextView.setText(R.string.permission_setting_desc_background);
            backgroundNoLimitLayout.setVisibility(View.GONE);
            backgroundNoLimitTextView.setVisibility(View.GONE);
        }

        if (DeviceUtils.isSpecialBrand()) {
            otherStepsTextView.setVisibility(View.GONE);
        } else {
            otherStepsTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView() {
        headerView = findViewById(R.id.header);
        headerView.setBackgroundResource(R.color.colorWhite);
        titleTextView = findViewById(R.id.textViewTitle);
        titleTextView.setText(R.string.permission_setting_title);
        nestedScrollView = findViewById(R.id.mNestedScrollView);
        nestedScrollView.scrollTo(0, 0);   // 滚动到最顶部
        stepsRecyclerView = findViewById(R.id.mRecycleViewSettingPermissionSteps);

        stepsRecyclerView.setAdapter(permissionImageAdapter);

        // Two columns with vertical scrolling and no reversal, so step images appear left to
        // right, top to bottom, in list order.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2,
                GridLayoutManager.VERTICAL, false);
        stepsRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 是否在"电池优化设置"中忽略了本APP
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isBatteryOptimizationIgnored() {
        // A null PowerManager is treated as not exempted.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            return powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return false;
    }

    /**
     * 刷新"完成"的显示状态。
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void refreshDoneState() {

        // Only moves toward the done state: it shows the done text and hides the one-tap button.
        // Nothing here reverses that while the screen stays open.
        if (isBatteryOptimizationIgnored()) {
            doneTextView.setVisibility(View.VISIBLE);
            settingQuicklyButton.setVisibility(View.GONE);
        }
    }

    /**
     * 生成设置步骤的图片
     */
    private List<String> buildStepImages(AppSettingModel settingData) {
        // Expects adrPermission to hold a JSON object with two members: a brand object mapping
        // brand keys to step counts, and a url string used as a pattern. Any missing or unusable
        // piece makes the method return null rather than an empty list.
        if (settingData == null) {
            return null;
        }
        List<String> urls;

        String permissionSteps = settingData.getAdrPermission();
        if (TextUtils.isEmpty(permissionSteps)) {
            return null;
        }
        JsonObject rootObj = new JsonParser().parse(permissionSteps).getAsJsonObject();
        if (rootObj == null) {
            return null;
        }
        JsonObject brandInfo = rootObj.getAsJsonObject("brand");
        if (brandInfo == null) {
            return null;
        }

        // 支持的手机品牌有:
        // Huawei、Xiaomi、OPPO、VIVO、MEIZU、Samsung、Letv、Smartisan、Oneplus、Other
        String model = "other";
        // The checks run in a fixed order and the first match wins. A device matching none uses
        // the key other, which must exist in the brand object or the method returns null.
        if (DeviceUtils.isHuawei()) {
            model = "huawei";
        } else if (DeviceUtils.isXiaomi()) {
            model = "xiaomi";
        } else if (DeviceUtils.isOppo()) {
            model = "oppo";
        } else if (DeviceUtils.isVivo()) {
            model = "vivo";
        } else if (DeviceUtils.isMeizu()) {
            model = "meizu";
        } else if (DeviceUtils.isSamsung()) {
            model = "samsung";
        } else if (DeviceUtils.isLetv()) {
            model = "letv";
        } else if (DeviceUtils.isSmartisan()) {
            model = "smartisan";
        } else if (DeviceUtils.isOnePlus()) {
            model = "oneplus";
        } else {
            model = "other";
        }
        if (TextUtils.isEmpty(model)) {
            return null;
        }

        Object brandStepsInfo = brandInfo.get(model);
        if (brandStepsInfo == null) {
            return null;
        }

        // 获取该品牌对应的手机设置指南的步骤个数
        int stepsSum = 0;
        try {
            // The element's JSON text is parsed. A number such as 3 yields 3, but a quoted value
            // keeps its quotes and fails, which leaves the count at 0 and makes the method return
            // null.
            stepsSum = Integer.valueOf(brandStepsInfo.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (stepsSum <= 0) {
            return null;
        }

        // 拼接出取图片的 URL
        if (!rootObj.has("url")) {
            return null;
        }
        // Only the folder and extension of this URL are kept. For a url of a/b/guide.png the
        // prefix is a/b/ and the suffix is .png. A url with no slash gives an empty prefix, one
        // with no dot gives an empty suffix, and either case returns null.
        String baseUrl = rootObj.get("url").getAsString();
        String prefixUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1);
        String suffixUrl = baseUrl.lastIndexOf(".") < 0 ? "" : baseUrl.substring(baseUrl.lastIndexOf("."));
        if (TextUtils.isEmpty(prefixUrl) || TextUtils.isEmpty(suffixUrl)) {
            return null;
        }

        // 图片地址集合,例如 https://xxx/xxx/xxx/huawei_0.jpg
        urls = new ArrayList<>(stepsSum);
        // With key other and a count of 3, this yields a/b/other_0.png, a/b/other_1.png and
        // a/b/other_2.png, indexed from 0.
        for (int i = 0; i < stepsSum; i++) {
            urls.add(prefixUrl + model + "_" + i + suffixUrl);
        }

        return urls;
    }

    /**
     * 打开"忽略电池优化"的系统设置
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimizations() {
        // Asks the system to exempt this package through a package: URI, and the result returns to
        // onActivityResult under REQUEST_CODE_PERMISSION. Any exception, such as no activity
        // handling the intent, is printed and the click has no effect.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, AppConstants.REQUEST_CODE_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void back(View view) {
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void settingOptimizePower(View view) {
        // Does nothing below API 24 or when the app is already exempted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Skip API < 24.
            return;
        }

        if (isBatteryOptimizationIgnored()) {
            return;
        }

        requestIgnoreBatteryOptimizations();
    }

    public void settingSavePower(View view) {
    }

    /**
     * "允许后台运行"设置
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void settingRunBackGround(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Skip API < 24.
            return;
        }

        // The brand checks follow buildStepImages' order but omit its final check. A device
        // matching only that check, or none, gets the toast instead of a settings screen.
        if (DeviceUtils.isHuawei()) {
            startHuaweiBackgroundSetting();
        } else if (DeviceUtils.isXiaomi()) {
            startXiaomiBackgroundSetting();
        } else if (DeviceUtils.isOppo()) {
            startOppoBackgroundSetting();
        } else if (DeviceUtils.isVivo()) {
            startVivoBackgroundSetting();
        } else if (DeviceUtils.isMeizu()) {
            startMeizuBackgroundSetting();
        } else if (DeviceUtils.isSamsung()) {
            startSamsungBackgroundSetting();
        } else if (DeviceUtils.isLetv()) {
            startLetvBackgroundSetting();
        } else if (DeviceUtils.isSmartisan()) {
            startSmartisanBackgroundSetting();
        } else {
            new ToastHelper(this).show(R.string.note_permission_ignore_battery_optimization);
        }
    }

    /**
     * "智能后台不限制"设置
     */
    public void settingBackgroudNoLimit(View view) {
        // Unlike the other two settings handlers, this one has no API-level check.
        startBackgroundNoLimitSetting();
    }
}
