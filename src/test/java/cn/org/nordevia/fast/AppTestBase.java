package cn.org.nordevia.fast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    @Before
    public void host() {
        backend = BackendServer.shared();
        backend.reset();
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(HOST_PERMISSIONS);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        // the phone's audio: every sound the app plays lasts a minute (Robolectric's looping player
        // grows with each turn, so turns are kept few)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // each test is a fresh phone with its own folders: FileProvider must forget the last one's roots
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** settle() until the condition holds, however long a loaded machine takes (a minute at most). */
    public static void settleUntil(java.util.function.BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) settle();
    }

    /** The system's answer to the activity's last permission request: each permission as the host holds it. */
    public static void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** What the system does with the services the app stopped and started since the last call. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void runServices() {
        ShadowApplication app = shadowOf((Application) context);
        for (Intent stop; (stop = app.getNextStoppedService()) != null; ) {
            ServiceController<?> running = services.remove(stop.getComponent().getClassName());
            if (running != null) running.destroy();
        }
        for (Intent start; (start = app.getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService((Class) Class.forName(name), start).create());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            services.get(name).withIntent(start).startCommand(0, 1);
        }
        settle();
    }

    /** The service of this class that runServices() has running, or null. */
    protected <T extends Service> T runningService(Class<T> cls) {
        ServiceController<?> running = services.get(cls.getName());
        return running == null ? null : cls.cast(running.get());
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
        answer[0] = null;
        RequestAPI.login(context, params, callback);
        for (int i = 0; i < 20 && answer[0] == null; i++) settle(); // a loaded machine answers late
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
