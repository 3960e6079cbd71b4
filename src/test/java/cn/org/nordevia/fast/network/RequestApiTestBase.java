package cn.org.nordevia.fast.network;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.Walkers;
import cn.org.nordevia.fast.model.NewPet;
import cn.org.nordevia.fast.model.PetRecordToCommit;
import cn.org.nordevia.fast.model.PetVariety;
import cn.org.nordevia.fast.model.User;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Calls RequestAPI as the app does, against the backend stand-in, and waits for the callback. A
 * plain Application keeps these tests to the network layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class RequestApiTestBase {

    protected BackendServer server;
    protected Context context;

    @Before
    public void startStandIn() {
        server = BackendServer.shared();
        server.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs one RequestAPI call and returns its answer's body (HTTP 200 expected). */
    protected ResponseBaseModel<?> call(Consumer<Callback> request) {
        Object[] result = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        request.accept(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                result[0] = response;
                done.countDown();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                result[0] = t;
                done.countDown();
            }
        });
        // Retrofit answers on OkHttp's thread here, or on the main looper where it takes the
        // platform for Android's: idle that looper while waiting.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                assertTrue("no answer", System.currentTimeMillis() < deadline);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (result[0] instanceof Throwable) {
            throw new AssertionError((Throwable) result[0]);
        }
        Response response = (Response) result[0];
        assertEquals(200, response.code());
        return (ResponseBaseModel<?>) response.body();
    }

    /** The data of a call that must succeed (body code 200). */
    @SuppressWarnings("unchecked")
    protected <T> T data(Consumer<Callback> request) {
        ResponseBaseModel<?> body = call(request);
        assertEquals(body.getMessage(), 200, body.getCode());
        return (T) body.getData();
    }

    /** SMS code and login as PhoneVerificationActivity does; the user is cached as the app caches it. */
    protected User login(String phone) {
        assertEquals(200, call(cb -> RequestAPI.sendSms(context, phone, cb)).getCode());
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        params.addProperty("code", server.smsCode(phone));
        User user = data(cb -> RequestAPI.login(context, params, cb));
        PreferenceCache.getInstance(context).saveUser(user);
        return user;
    }

    /** Adds a pet of the first breed as PetInfoEditActivity does; returns its uuid. */
    protected String addPet(String nickname) {
        List<PetVariety> varieties = data(cb -> RequestAPI.getPetVarieties(context, "api/v1/variety/list/", cb));
        NewPet pet = new NewPet();
        pet.setNickName(nickname);
        pet.setVarietyId((int) varieties.get(0).getId());
        pet.setSex(1);
        pet.setBirth("2021-05-01");
        pet.setIsSterilize(2);
        JsonObject added = data(cb -> RequestAPI.addDog(context, pet, cb));
        return added.get("uuid").getAsString();
    }

    /**
     * Commits a walk that ended now (see Walkers.walkEnd), as WalkDogStartMapActivity does; returns
     * the record's uuid.
     */
    protected String walk(String petUuid, String kilometers, int seconds) {
        long end = Walkers.walkEnd(seconds);
        PetRecordToCommit record = new PetRecordToCommit();
        record.setMileAge(kilometers);
        record.setTime(seconds);
        record.setStartAt(String.valueOf(end - seconds));
        record.setEndAt(String.valueOf(end));
        record.setTrace("39.90,116.40,gps,1000,1.2,90.0;39.91,116.41,gps,61000,1.3,90.0");
        record.setImage(server.url() + "/static/route.png");
        record.setStatus(1);
        JsonObject committed = data(cb -> RequestAPI.commitWalkingPathRecord(context, "api/v1/dog/" + petUuid + "/record", record, cb));
        return committed.get("uuid").getAsString();
    }
}
