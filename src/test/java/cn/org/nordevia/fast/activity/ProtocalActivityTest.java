package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agreement links of the settings and login screens open the page with its title. */
public class ProtocalActivityTest extends AppTestBase {

    /** The first TextView showing the text. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the link, or the row holding it. */
    static void tap(View link) {
        (link.hasOnClickListeners() ? link : (View) link.getParent()).performClick();
    }

    /** Taps the link and opens the page the app started. */
    static ProtocalActivity open(Activity from, View link) {
        tap(link);
        return Robolectric.buildActivity(ProtocalActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static void assertPage(ProtocalActivity page, String title, String url) {
        assertEquals(title, ((TextView) page.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        SettingActivity setting = SettingActivityTest.openSettings(launch()).get();
        View root = setting.findViewById(R.id.settingActivityRootView);
        assertPage(open(setting, withText(root, "用户协议")), "用户协议", "https://h5.example/#/user-agreement");
        ProtocalActivity privacy = open(setting, withText(root, "隐私政策"));
        assertPage(privacy, "隐私政策", "https://h5.example/#/privacy-agreement");
        // The page's own back link calls the bridge.
        Object bridge = shadowOf((WebView) privacy.findViewById(R.id.webView)).getJavascriptInterface("Android");
        bridge.getClass().getMethod("back").invoke(bridge);
        assertTrue(privacy.isFinishing());

        // No user yet: "edit profile" leads to the login screen, whose links open the same pages.
        tap(withText(root, setting.getString(R.string.title_user_edit_info)));
        Intent login = shadowOf(setting).getNextStartedActivity();
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        View loginRoot = loginActivity.getWindow().getDecorView();
        assertPage(open(loginActivity, withText(loginRoot, "隐私政策")), "隐私政策", "https://pages.example/#/privacy-agreement");
        assertPage(open(loginActivity, withText(loginRoot, "用户协议")), "用户协议", "https://pages.example/#/user-agreement");
    }
}
