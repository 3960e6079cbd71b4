package cn.org.nordevia.fast;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.model.NewPet;
import cn.org.nordevia.fast.model.PetRecordToCommit;
import cn.org.nordevia.fast.model.User;
import cn.org.nordevia.fast.model.UserInfo;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.server.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * Owners who walked their pets today, set up through the app's own requests as their phones send
 * them: login, a new pet, and walks that ended now.
 */
public final class Walkers {

    private Walkers() {
    }

    /** Logs the owner in (left as the cached user) and adds a pet with one walk per distance. */
    public static String petWithWalks(AppTestBase test, String phone, String name, String... kilometers) {
        logIn(test, phone);
        NewPet pet = new NewPet();
        pet.setNickName(name);
        pet.setVarietyId(1);
        pet.setSex(1);
        pet.setBirth("2021-05-01");
        String uuid = ((JsonObject) data(cb -> RequestAPI.addDog(test.context, pet, cb))).get("uuid").getAsString();
        for (String km : kilometers) {
            walk(test, uuid, km);
        }
        return uuid;
    }

    /** A one-minute walk of the cached user's pet that ended now (see walkEnd). */
    public static void walk(AppTestBase test, String petUuid, String kilometers) {
        long end = walkEnd(60);
        PetRecordToCommit record = new PetRecordToCommit();
        record.setMileAge(kilometers);
        record.setTime(60);
        record.setStartAt(String.valueOf(end - 60));
        record.setEndAt(String.valueOf(end));
        record.setTrace("39.90,116.40,gps,1000,1.2,90.0;39.91,116.41,gps,61000,1.3,90.0");
        record.setStatus(1);
        data(cb -> RequestAPI.commitWalkingPathRecord(test.context, "api/v1/dog/" + petUuid + "/record", record, cb));
    }

    /**
     * When a walk of that many seconds ends: now, or later if it would otherwise start the day
     * before, since the stand-in counts a walk in the day it starts. In epoch seconds.
     */
    public static long walkEnd(int seconds) {
        ZoneId zone = BackendServer.zone();
        long midnight = LocalDate.now(zone).atStartOfDay(zone).toEpochSecond();
        return Math.max(System.currentTimeMillis() / 1000, midnight + seconds);
    }

    /**
     * As the app's login leaves it: the user and the profile cached. Waits for each answer however
     * long the machine takes.
     */
    public static User logIn(AppTestBase test, String phone) {
        data(cb -> RequestAPI.sendSms(test.context, phone, cb));
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        params.addProperty("code", test.backend.smsCode(phone));
        User user = (User) data(cb -> RequestAPI.login(test.context, params, cb));
        PreferenceCache.getInstance(test.context).saveUser(user);
        UserInfo info = (UserInfo) data(cb -> RequestAPI.getUserProfile(test.context, "api/v1/user/", cb));
        PreferenceCache.getInstance(test.context).saveUserInfo(info);
        return user;
    }

    /** The data of a request that must succeed. */
    public static Object data(Consumer<Callback> request) {
        Object[] answer = new Object[2];
        request.accept(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ResponseBaseModel body = (ResponseBaseModel) response.body();
                answer[1] = body.getCode() + " " + body.getMessage();
                answer[0] = body.getData();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                answer[1] = t;
            }
        });
        for (long end = System.currentTimeMillis() + 30000; answer[1] == null && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertEquals("200 ok", String.valueOf(answer[1]));
        return answer[0];
    }
}
