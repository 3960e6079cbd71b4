/*
 * Logs a user in, taps through the action_mine tab to the welfare entry and builds the web screen
 * from the intent the main screen started. It then checks the URL that screen loaded, its
 * JavaScript and mixed-content settings, and that the JavaScript bridge's back call finishes the
 * screen.
 */
package cn.org.nordevia.fast.activity;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The public-welfare H5 page with the user's token, closed by its page. */
public class UserPublicWelfareActivityTest extends AppTestBase {

    @Test
    public void welfarePageLoadsWithTokenAndItsBackCloses() {
        User user = Walkers.logIn(this, "13800000601");
        MainActivity main = launch();
        main.findViewById(R.id.action_mine).performClick();
        main.findViewById(R.id.mFrameLayoutMineWelfare).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric records started intents without launching them, so the screen is built from
        // that intent by hand; setup() takes it through create, start and resume.
        UserPublicWelfareActivity welfare = Robolectric.buildActivity(UserPublicWelfareActivity.class, intent).setup().get();

        WebView page = welfare.findViewById(R.id.webView);
        // The token rides as a query parameter after the hash route.
        assertEquals("https://h5.example/#/welfare?token=" + user.getAccessToken(), shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        ((UserPublicWelfareActivity.JsInterface) shadowOf(page).getJavascriptInterface("Android")).back();
        // back() was called on the object registered under the name Android, as page script would
        // call it.
        assertTrue(welfare.isFinishing());
    }
}
