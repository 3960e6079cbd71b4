/*
 * Exercises RequestAPI's account requests against the server, which RequestApiTestBase resets
 * before each test. Covered are SMS code and login, reading and updating the profile, logout, the
 * Authorization header, and login with no network. Every request goes through call or data. These
 * wait for the callback and fail on a transport error or on an HTTP status other than 200, so the
 * codes asserted here are the body's own codes. Tests that need a session use login, which also
 * caches the user so that later requests carry its token.
 */
package cn.org.nordevia.fast.network;

import android.content.Context;
import android.net.ConnectivityManager;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.model.User;
import cn.org.nordevia.fast.model.UserInfo;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** SMS login, the profile, logout, the auth header and the offline check of the login call. */
public class AccountRequestTest extends RequestApiTestBase {

    @Test
    public void smsCodeLogsInAndAWrongCodeIsRefused() {
        assertEquals(200, call(cb -> RequestAPI.sendSms(context, "13800000001", cb)).getCode());
        // An immediate second SMS to the same number gets body code 405.
        assertEquals(405, call(cb -> RequestAPI.sendSms(context, "13800000001", cb)).getCode());
        JsonObject params = new JsonObject();
        params.addProperty("phone", "13800000001");
        params.addProperty("code", "x");
        // A wrong code gives 400. The next line then reads back the code the server issued for
        // this phone.
        assertEquals(400, call(cb -> RequestAPI.login(context, params, cb)).getCode());
        params.addProperty("code", server.smsCode("13800000001"));
        User user = data(cb -> RequestAPI.login(context, params, cb));
        // The first login of a new number reports firstLogin 1 and carries an access token.
        assertEquals(1, user.getFirstLogin());
        assertNotNull(user.getAccessToken());
    }

    @Test
    public void profileIsUpdatedAndLogoutEndsTheLogin() {
        login("13800000002");
        UserInfo info = data(cb -> RequestAPI.getUserProfile(context, "api/v1/user/", cb));
        // A new user's nickname, as asserted here, ends with the phone's last four digits, and the
        // user has no months yet.
        assertEquals("用户0002", info.getNickName());
        assertEquals(0, info.getMonths().size());
        assertEquals(200, call(cb -> RequestAPI.updateUserProfile(context, "", "阿黄", 2, cb)).getCode());
        info = data(cb -> RequestAPI.getUserProfile(context, "api/v1/user/", cb));
        assertEquals("阿黄", info.getNickName());
        assertEquals(2, info.getSex());
        assertEquals(200, call(cb -> RequestAPI.logout(context, cb)).getCode());
        // After logout the same profile request gets body code 401, so the token no longer works.
        assertEquals(401, call(cb -> RequestAPI.getUserProfile(context, "api/v1/user/", cb)).getCode());
    }

    @Test
    public void authHeaderIsSentOnlyWithACachedUser() {
        User user = login("13800000003");
        // Clearing the cache drops the saved user. The request then carries no Authorization
        // header at all, and the server answers 401.
        PreferenceCache.getInstance(context).clearAll();
        assertEquals(401, call(cb -> RequestAPI.getUserProfile(context, "api/v1/user/", cb)).getCode());
        assertNull(server.lastAuthorization());
        // Saving the user back restores the header as "Bearer " plus the access token.
        PreferenceCache.getInstance(context).saveUser(user);
        assertEquals(200, call(cb -> RequestAPI.getUserProfile(context, "api/v1/user/", cb)).getCode());
        assertEquals("Bearer " + user.getAccessToken(), server.lastAuthorization());
    }

    @Test
    public void loginOfflineFailsWithNoNetworkException() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the login call fail. call turns onFailure into an
        // AssertionError whose cause is the Throwable it received.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        JsonObject params = new JsonObject();
        params.addProperty("phone", "13800000004");
        params.addProperty("code", "1234");
        AssertionError failure = assertThrows(AssertionError.class, () -> call(cb -> RequestAPI.login(context, params, cb)));
        Throwable t = failure.getCause();
        // OkHttp hands an interceptor's unchecked exception to onFailure inside an IOException.
        assertTrue(String.valueOf(t), t instanceof NoNetworkException
                || Arrays.stream(t.getSuppressed()).anyMatch(s -> s instanceof NoNetworkException));
    }
}
