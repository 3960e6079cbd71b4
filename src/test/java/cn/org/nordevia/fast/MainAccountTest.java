/*
 * Tests MainActivity's account handling at launch. A guest sees five tabs with Home first. A login
 * cached by logIn survives a relaunch with the profile, the app setting and a pet added through
 * RequestAPI. A guest tapping the walk area, or a user whose session the backend dropped switching
 * to the ranking tab, gets a LoginActivity intent. The first-login dialog names the user once and
 * clears the cached flag. Each test builds its activities through launch, which settles backend
 * answers before the assertions run.
 */
package cn.org.nordevia.fast;

import android.content.Intent;
import android.widget.TextView;

import app.cache.PreferenceCache;
import app.clockin.HomeFragment;
import app.dialog2.FirstLoginDialog;

import cn.org.nordevia.fast.activity.LoginActivity;
import cn.org.nordevia.fast.model.NewPet;
import cn.org.nordevia.fast.network.RequestAPI;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and restored login, redirect to the login, first-login greeting. */
public class MainAccountTest extends AppTestBase {

    @Test
    public void launchShowsFiveTabsAndRestoresTheCachedLogin() {
        MainActivity guest = launch();
        assertEquals(5, guest.navigationView.getMenu().size());
        assertEquals(0, guest.viewPager.getCurrentItem());
        assertTrue(guest.pagerAdapter.getItem(0) instanceof HomeFragment);
        guest.finish();

        // The cached user is what the next launch restores.
        logIn("13800000031");
        NewPet pet = new NewPet();
        pet.setNickName("旺财");
        pet.setVarietyId(1);
        pet.setBirth("2021-05-01");
        RequestAPI.addDog(context, pet, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        // The callback ignores the answer, so settle only gives the pet time to reach the backend
        // before the relaunch reads the list.
        settle();
        // Publishing a newer version code makes this launch open the update popWindow checked
        // below.
        backend.setLatestVersion("1.0.3", 2, "1.0.0");
        MainActivity main = launch();
        PreferenceCache cache = PreferenceCache.getInstance(context);
        assertEquals("13800000031", cache.getUserInfo().getPhone());
        assertNotNull(cache.getAppSetting());
        // Home's pet list comes from the backend, so the nickname proves the restored login was
        // used for the request.
        assertEquals("旺财", ((HomeFragment) main.pagerAdapter.getItem(0)).petList.get(0).getNickName());
        assertTrue(main.popWindow.isShowing());
        main.popWindow.dismiss();
        main.finish();
        // the update check asked today already
        assertNull(launch().downloadInfo);
    }

    @Test
    public void guestTappingWalkIsSentToLogin() {
        MainActivity main = launch();
        main.findViewById(R.id.llayoutKilometer).performClick();
        assertLogin(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void expiredLoginOnTheRankingTabLandsOnLogin() {
        logIn("13800000032");
        MainActivity main = launch();
        // With the session gone, the ranking request fails, and the app both opens the login
        // screen and drops the cached user.
        backend.reset(); // the server forgets the session
        main.selectNavigationItem(R.id.action_ranking);
        settle();
        assertLogin(shadowOf(main).getNextStartedActivity());
        assertNull(PreferenceCache.getInstance(context).getUser());
    }

    @Test
    public void firstLoginGreetsOnceWithTheNickname() {
        logIn("13800000033");
        MainActivity main = launch();
        FirstLoginDialog greeting = (FirstLoginDialog) main.getSupportFragmentManager().findFragmentByTag("first_login_note");
        // The expected nickname ends with the last four digits of the phone number used for this
        // login.
        assertEquals("用户0033", ((TextView) greeting.getView().findViewById(R.id.textViewUserName)).getText().toString());
        greeting.getView().findViewById(R.id.buttonEnsure).performClick();
        settle();
        main.finish();

        // Confirming the dialog sets firstLogin to 0 in the cache, which is why the next launch
        // adds no dialog under that tag.
        assertEquals(0, PreferenceCache.getInstance(context).getUser().getFirstLogin());
        assertNull(launch().getSupportFragmentManager().findFragmentByTag("first_login_note"));
    }

    private static void assertLogin(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }
}
