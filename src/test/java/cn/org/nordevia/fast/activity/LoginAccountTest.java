/*
 * Covers logging in with a phone number and a four-digit SMS code against the fake backend. The
 * happy path ends in a fresh MainActivity task with the token and phone cached. Other tests cover
 * the login screen's background video and its blur while the phone field has focus, the checks on
 * an empty phone and on short or wrong codes, and the sixty-second resend countdown. The helpers
 * carry the login screen to the verification screen and type a code box by box, relying on each
 * box passing focus to the next.
 */
package cn.org.nordevia.fast.activity;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in by phone number and SMS code, and the rules the login rests on. */
public class LoginAccountTest extends AppTestBase {

    /**
     * The same number is typed into the login screen and used to read the code the backend sent.
     */
    private static final String PHONE = "13800000000";

    @Test
    public void guestLogsInByPhoneAndSmsCode() {
        MainActivity main = launch();
        main.findViewById(R.id.llayoutWalkDog).performClick();
        // The walk button sends a guest to LoginActivity, which is built from the Intent that was
        // started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PhoneVerificationActivity verify = verification(login, PHONE);
        type(verify, backend.smsCode(PHONE));
        verify.ensureButton.performClick();
        settle();

        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The two flags together leave MainActivity as the only screen in a new task, so Back
        // cannot return to the login flow.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        PreferenceCache cache = PreferenceCache.getInstance(context);
        assertNotNull(cache.getUser().getAccessToken());
        assertEquals(PHONE, cache.getUserInfo().getPhone());
    }

    @Test
    public void videoPlaysAndBlursWhileThePhoneFieldHasFocus() {
        // Touch mode decides whether a touch gives the EditText focus, and the blur depends on
        // that focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone's screen
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the window hands the TextureView its surface
        SurfaceTexture surface = new SurfaceTexture(0);
        login.textureView.setSurfaceTexture(surface);
        login.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, login.textureView.getWidth(), login.textureView.getHeight());
        settle();
        Uri video = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.fast_video_1);
        // The player's data source must be the raw video resource, addressed by an
        // android.resource URI.
        assertEquals(DataSource.toDataSource(context, video), shadowOf(login.mediaPlayer).getDataSource());
        assertTrue(login.mediaPlayer.isPlaying());

        tap(login.editTextPhoneNumber);
        // Advancing the main looper by one frame delay lets the posted blur work run.
        ShadowLooper.idleMainLooper(LoginActivity.FRAME_DELAY_MS, TimeUnit.MILLISECONDS); // a frame's time
        settle();
        assertNotNull(((BitmapDrawable) login.imageViewVideo.getDrawable()).getBitmap());
        login.editTextPhoneNumber.clearFocus();
        // Losing focus clears the bitmap, so the blurred frame exists only while the field has
        // focus.
        assertNull(((BitmapDrawable) login.imageViewVideo.getDrawable()).getBitmap());
    }

    @Test
    public void phoneAndFourDigitCodeAreChecked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the phone field empty, tapping login only shows the hint toast and starts nothing.
        login.textViewLogin.performClick();
        assertEquals(context.getString(R.string.hint_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        PhoneVerificationActivity verify = verification(login, PHONE);
        String code = backend.smsCode(PHONE);
        // Three digits fill only three boxes. The toast appears without a settle, so the
        // four-digit check is made on the spot, and the button stays enabled.
        type(verify, code.substring(0, 3));
        verify.ensureButton.performClick();
        assertEquals("验证码输入错误，请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.ensureButton.isEnabled());

        // The fourth box gets a digit other than the real one: 9, or 0 when the real digit is 9.
        // This makes a full four-digit wrong code that only the server rejects.
        verify.codeBox4.setText(code.charAt(3) == '9' ? "0" : "9");
        verify.ensureButton.performClick();
        settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.ensureButton.isEnabled());
        assertNull(PreferenceCache.getInstance(context).getUser());
    }

    @Test
    public void resendWaitsSixtySecondsAndTakesAlreadySentAsSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PhoneVerificationActivity verify = verification(login, PHONE);
        String code = backend.smsCode(PHONE);
        assertFalse(verify.resendLayout.isClickable());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // After 20 of the 60 seconds, the countdown shows the 40 seconds left, in brackets.
        assertEquals("(40)", verify.countDownText.getText().toString());
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertTrue(verify.resendLayout.isClickable());
        // At zero, the countdown text is cleared and resend becomes clickable again.
        assertEquals("", verify.countDownText.getText().toString());

        int toasts = ShadowToast.shownToastCount();
        verify.resendLayout.performClick();
        settle();
        // the server answers 405 "already sent" within its own minute: taken as sent, the code stands
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(verify.resendLayout.isClickable());
        // The backend still holds the first code, and that code still logs in.
        assertEquals(code, backend.smsCode(PHONE));
        type(verify, code);
        verify.ensureButton.performClick();
        settle();
        assertNotNull(PreferenceCache.getInstance(context).getUser());
    }

    /** Phone number → 登录 → the verification screen, with the SMS request answered. */
    private PhoneVerificationActivity verification(LoginActivity login, String phone) {
        login.editTextPhoneNumber.setText(phone);
        login.textViewLogin.performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        PhoneVerificationActivity verify = Robolectric.buildActivity(PhoneVerificationActivity.class, intent).setup().get();
        // settle lets the SMS request reach the backend, so a code exists for the phone.
        settle();
        assertEquals(phone, verify.phoneText.getText().toString());
        assertNotNull(backend.smsCode(phone));
        return verify;
    }

    /** Types the digits one by one; each box hands the focus on to the next. */
    private static void type(PhoneVerificationActivity verify, String digits) {
        EditText[] boxes = {verify.codeBox1, verify.codeBox2, verify.codeBox3, verify.codeBox4};
        for (int i = 0; i < digits.length(); i++) {
            // Each box must already have focus, which shows the previous box passed focus on after
            // its digit.
            assertTrue(boxes[i].isFocused());
            boxes[i].setText(digits.substring(i, i + 1));
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (5,5) make a tap. In touch mode this gives the field
        // focus, which performClick alone would not.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
