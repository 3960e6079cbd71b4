package cn.org.nordevia.fast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.clockin.HomeFragment;
import app.ui.popup.BluetoothTokenWindow;

import cn.org.nordevia.fast.model.NewPet;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.gps.GpsReceiver;
import stubs.tag.BioTag;

import static org.robolectric.Shadows.shadowOf;

/**
 * The collar jobs' common start: an owner whose pet wears a tag, bound as PetInfoAddTokenActivity binds
 * it (the id printed on the tag is its MAC), and that tag (stand-in) near the phone. The walk screens
 * need the phone's GPS receiver (stand-in); the service's wall clock follows the phone's clock as tests
 * let time pass.
 */
@Config(shadows = GpsReceiver.ShadowGpsLocationManager.class, instrumentedPackages = "cn.org.nordevia.fast.service")
public abstract class TagTestBase extends AppTestBase {

    protected static final String TAG_ID = "A4C138001122";
    protected static final String TAG_MAC = "A4:C1:38:00:11:22";

    protected final BioTag tag = new BioTag(TAG_MAC);

    /** Each test is a new app process: no tag window is left from an earlier one. */
    @Before
    public void noWindowYet() throws ReflectiveOperationException {
        Field instance = BluetoothTokenWindow.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A pet the logged-in owner added (born 2021-05-01), bound to the tag with this id unless null. */
    protected String addPet(String nickname, String tagId) {
        NewPet pet = new NewPet();
        pet.setNickName(nickname);
        pet.setVarietyId(1);
        pet.setSex(1);
        pet.setBirth("2021-05-01");
        String uuid = ((JsonObject) data(cb -> RequestAPI.addDog(context, pet, cb))).get("uuid").getAsString();
        if (tagId != null) {
            data(cb -> RequestAPI.dogBindBle(context, "api/v1/dog/" + uuid + "/bind/", uuid, tagId, "IMM-1", cb));
        }
        return uuid;
    }

    private static Object data(Consumer<Callback> request) {
        Object[] answer = new Object[1];
        request.accept(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                answer[0] = ((ResponseBaseModel) response.body()).getData();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        settleUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** Taps Home's walk button; the first time the one-off permission guide shows, closed with "later". */
    protected static void tapWalk(MainActivity main) {
        HomeFragment home = (HomeFragment) main.pagerAdapter.getItem(0);
        home.walkDogLayout.performClick();
        settle();
        DialogFragment guide = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("set_permission_dialog");
        if (guide != null && guide.isAdded()) {
            guide.requireView().findViewById(R.id.mButtonPermissionDialogLater).performClick();
            settle();
            home.walkDogLayout.performClick();
            settle();
        }
    }

    /** The screen of this class the activity started last, built from the Intent it started; null if none. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                // From here the screen draws its frames as time passes, four a second: the matched
                // badge on the walk preparation never stops moving.
                ShadowChoreographer.setPaused(true);
                ShadowChoreographer.setFrameDelay(Duration.ofMillis(250));
                T activity = Robolectric.buildActivity(cls, intent).setup().get();
                pass(500);
                return activity;
            }
        }
        return null;
    }

    /** Lets time pass on the phone (scan loop, tag, timeouts). */
    protected static void pass(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        settle();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
