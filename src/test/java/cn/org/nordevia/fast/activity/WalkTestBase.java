package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

import app.clockin.HomeFragment;

import cn.org.nordevia.fast.AppTestBase;
import cn.org.nordevia.fast.MainActivity;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.NewPet;
import cn.org.nordevia.fast.model.PetVariety;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;
import cn.org.nordevia.fast.service.ScanBluetoothDevicesService;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.gps.GpsReceiver;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The walking jobs' common start: a logged-in owner with a pet, the app launched, and the phone's
 * GPS receiver (stand-in) in Beijing; then the way a walk starts, as the owner goes it.
 */
@Config(shadows = GpsReceiver.ShadowGpsLocationManager.class)
public abstract class WalkTestBase extends AppTestBase {

    protected GpsReceiver gps = new GpsReceiver(39.9087, 116.3975);
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    /** The controller of the activity next() started last. */
    protected ActivityController<?> controller;

    /** The data of a RequestAPI call, as the app would get it. */
    @SuppressWarnings("unchecked")
    protected <T> T data(Consumer<Callback> request) {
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
        settle();
        return (T) answer[0];
    }

    /** A pet the logged-in owner added earlier, born on birth ("yyyy-MM-dd"); returns its uuid. */
    protected String addPet(String nickname, String birth) {
        List<PetVariety> varieties = data(cb -> RequestAPI.getPetVarieties(context, "api/v1/variety/list/", cb));
        NewPet pet = new NewPet();
        pet.setNickName(nickname);
        pet.setVarietyId((int) varieties.get(0).getId());
        pet.setSex(1);
        pet.setBirth(birth);
        pet.setIsSterilize(2);
        JsonObject added = data(cb -> RequestAPI.addDog(context, pet, cb));
        return added.get("uuid").getAsString();
    }

    /** An owner with one pet (旺财, no tag) who opens the app. */
    protected MainActivity ownerWithPet(String phone) {
        logIn(phone);
        addPet("旺财", "2020-03-01");
        return launch();
    }

    protected static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.pagerAdapter.getItem(0);
    }

    /** The walk button; the first time it brings the permission note, which the owner puts off. */
    protected static void tapWalk(MainActivity main) {
        HomeFragment home = home(main);
        home.walkDogLayout.performClick();
        settle();
        DialogFragment note = (DialogFragment) home.getParentFragmentManager().findFragmentByTag("set_permission_dialog");
        if (note != null) {
            note.getView().findViewById(R.id.mButtonPermissionDialogLater).performClick();
            settle();
            home.walkDogLayout.performClick();
            settle();
        }
    }

    /** Lets the app's threads and the main looper run until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 16 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    /** The popup on top of the screen. */
    protected PopupWindow popup() {
        return shadowOf((Application) context).getLatestPopupWindow();
    }

    /** One pet: walk button, the walk note confirmed, location allowed: the prepare screen. */
    protected WalkDogPrepareActivity prepare(MainActivity main) {
        tapWalk(main);
        popup().getContentView().findViewById(R.id.buttonEnsureNoteOnlyOnePet).performClick();
        settle();
        answerPermissions(main);
        runStartedServices();
        return next(main, WalkDogPrepareActivity.class);
    }

    /** On the prepare screen: located, start, the 3-2-1 countdown: the walk screen. */
    protected WalkDogStartMapActivity walk(WalkDogPrepareActivity prepare) {
        gps.fix(1.2f, 5);
        prepare.startWalkLayout.performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return next(prepare, WalkDogStartMapActivity.class);
    }

    /** The system's part with the services the app started and stopped since the last call. */
    protected void runStartedServices() {
        ShadowApplication app = shadowOf((Application) context);
        for (Intent stop; (stop = app.getNextStoppedService()) != null; ) {
            ServiceController<?> running = services.remove(stop.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        for (Intent start; (start = app.getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            if (name.equals(ScanBluetoothDevicesService.class.getName())) {
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(ScanBluetoothDevicesService.class, start).create());
                }
                services.get(name).withIntent(start).startCommand(0, 1);
            }
        }
        settle();
    }

    protected ScanBluetoothDevicesService service() {
        ServiceController<?> running = services.get(ScanBluetoothDevicesService.class.getName());
        return running == null ? null : (ScanBluetoothDevicesService) running.get();
    }

    /** Starts the activity of this type the given one started, from its Intent, as the system would. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        controller = Robolectric.buildActivity(type, intent).setup();
        T activity = type.cast(controller.get());
        shown(activity);
        return activity;
    }

    /** The activity's window as the phone shows it: visible (a chronometer runs only while seen). */
    protected static void shown(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        settle();
    }
}
