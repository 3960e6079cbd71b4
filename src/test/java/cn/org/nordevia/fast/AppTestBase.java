package cn.org.nordevia.fast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.model.User;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's host does here, for the start and the job tests: the backend stand-in on loopback
 * with the app pointed at it by the setting, permissions granted, Bluetooth LE present, and the
 * manifest's launcher activity started through MyDogApplication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public abstract class AppTestBase {

    public static final String[] HOST_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    protected BackendServer backend;
    protected Context context;

    @Before
    public void host() {
        backend = BackendServer.shared();
        backend.reset();
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(HOST_PERMISSIONS);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
    }

    /** The manifest's launcher activity, as the phone starts it. */
    protected MainActivity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    /** Lets the backend's answers arrive and the main looper run what they post. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** A user who logged in earlier: SMS code and login through RequestAPI, cached as the app caches it. */
    protected User logIn(String phone) {
        Object[] answer = new Object[1];
        Callback callback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                answer[0] = ((ResponseBaseModel) response.body()).getData();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                throw new AssertionError(t);
            }
        };
        RequestAPI.sendSms(context, phone, callback);
        settle();
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        params.addProperty("code", backend.smsCode(phone));
        RequestAPI.login(context, params, callback);
        settle();
        PreferenceCache.getInstance(context).saveUser((User) answer[0]);
        return (User) answer[0];
    }

    /** The texts shown on the screen, in layout order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
