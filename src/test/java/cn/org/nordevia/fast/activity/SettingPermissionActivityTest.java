/*
 * Tests the background-run and battery guide opened from the settings screen with the device brand
 * set to Huawei. `settingsOnAHuawei` sets the brand, logs in, waits for the app settings in
 * PreferenceCache, and opens settings. `openGuide` taps the permission row and builds the guide
 * from the Intent the app started. The first test checks three step images, the
 * battery-optimisation request, the result after the user allows it, and the brand's
 * background-run page. The second overwrites the stored permission settings and expects a guide
 * with no steps.
 */
package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.AppSettingModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background-run and battery guide, opened from the settings screen on a Huawei phone. */
public class SettingPermissionActivityTest extends AppTestBase {

    @Test
    public void guideShowsBrandStepsAndAsksToIgnoreBatteryOptimisation() {
        SettingPermissionActivity guide = openGuide(settingsOnAHuawei("13800138013"));
        settle();

        RecyclerView steps = guide.findViewById(R.id.mRecycleViewSettingPermissionSteps);
        // Three step images, and the third one, index 2, ends in `huawei_2.png`.
        assertEquals(3, steps.getAdapter().getItemCount());
        assertTrue(guide.permissionImageAdapter.imageUrls.get(2).endsWith("/static/permission/huawei_2.png"));

        guide.findViewById(R.id.mButtonSettingQuickly).performClick();
        ShadowActivity.IntentForResult request = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.getAction());
        // The request names this app's own package as its data.
        assertEquals("package:" + guide.getPackageName(), request.intent.getDataString());
        // The host's system dialog: the user allows it.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(guide.getPackageName(), true);
        shadowOf(guide).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.mTextViewDone).getVisibility());
        // Once allowed, the done text replaces the button that asked for it.
        assertEquals(View.GONE, guide.findViewById(R.id.mButtonSettingQuickly).getVisibility());

        guide.findViewById(R.id.mFrameLayoutBackgroundRunSet).performClick();
        Intent page = shadowOf(guide).getNextStartedActivity();
        // The background-run row opens a screen in the Huawei system manager's package.
        assertEquals("com.huawei.systemmanager", page.getComponent().getPackageName());
    }

    @Test
    public void guideOpensWithNoStepsWhenTheStepImageAddressIsMissingOrHasNoDot() {
        SettingActivity setting = settingsOnAHuawei("13800138014");
        // Two permission settings: one with no image address, one whose address has no dot. Both
        // must give zero steps.
        for (String steps : new String[]{"{\"brand\":{\"huawei\":3}}",
                "{\"url\":\"http://localhost/static/permission/step\",\"brand\":{\"huawei\":3}}"}) {
            // Each round reads the stored settings, replaces only the permission field and saves
            // them back before a fresh guide is opened.
            AppSettingModel settings = PreferenceCache.getInstance(context).getAppSetting();
            settings.setAdrPermission(steps);
            PreferenceCache.getInstance(context).saveAppSetting(settings);
            SettingPermissionActivity guide = openGuide(setting);
            assertEquals(0, ((RecyclerView) guide.findViewById(R.id.mRecycleViewSettingPermissionSteps)).getAdapter().getItemCount());
        }
    }

    /** A logged-in owner on a Huawei phone, once the app settings have arrived, on the settings screen. */
    private SettingActivity settingsOnAHuawei(String phone) {
        // The brand is set before login and launch, so everything the app reads from Build
        // afterwards sees HUAWEI.
        ShadowBuild.setBrand("HUAWEI");
        logIn(phone);
        MainActivity main = launch();
        // The settings screen is opened only after the app settings are cached, since the guide's
        // steps come from them.
        settleUntil(() -> PreferenceCache.getInstance(context).getAppSetting() != null);
        return SettingActivityTest.openSettings(main).get();
    }

    /** The settings screen's permission row, tapped: the guide it starts. */
    private static SettingPermissionActivity openGuide(SettingActivity setting) {
        setting.findViewById(R.id.frameLayoutSetPermission).performClick();
        return Robolectric.buildActivity(SettingPermissionActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
    }
}
