package cn.org.nordevia.fast;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.cache.PreferenceCache;
import cn.org.nordevia.fast.model.User;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;
import com.google.gson.JsonObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as its host runs it here. The backend stand-in runs on loopback and the app
 * is pointed at it by the setting; the host's part (permissions granted, Bluetooth LE present) is done
 * here; the launcher activity of the manifest starts through MyDogApplication. It writes a PNG of the
 * screen (target/start.png) and prints the texts on it. -Dstart.phone=NUMBER starts with that user
 * logged in, as the app's own login leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static final String[] HOST_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** The host's part: what the phone gives the app, not what the app does. */
    public static void host() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((android.app.Application) context).grantPermissions(HOST_PERMISSIONS);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothManager bluetooth = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetooth.getAdapter().enable();
    }

    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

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

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.shared();
        host();
        String phone = System.getProperty("start.phone");
        if (phone != null) logIn(backend, phone);
        Activity activity = launch();
        settle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        System.out.println("screen: " + png.getAbsolutePath());
        for (String text : texts) System.out.println("text: " + text);
    }

    /** Lets the backend's answers arrive and the main looper run what they post. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A user who logged in earlier: SMS code and login through RequestAPI, cached as the app caches it. */
    public static User logIn(BackendServer backend, String phone) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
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
}
