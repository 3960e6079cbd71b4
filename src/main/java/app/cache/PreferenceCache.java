package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import cn.org.nordevia.fast.model.AppSettingModel;
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.User;
import cn.org.nordevia.fast.model.UserInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one local store, kept in SharedPreferences: the logged-in user (its token goes into
 * every request), the user's profile, the app settings, the shop cart, the walk chronometer and the
 * dates of the last update check and of the permission note. Objects are stored as Gson JSON and
 * kept in memory after load().
 */
public class PreferenceCache {

    private static final String PREFERENCE_NAME = "preference_cache";
    private static final String KEY_USER = "user";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_APP_SETTING = "app_setting";
    private static final String KEY_SHOP_CART = "shop_cart";
    private static final String KEY_SET_PERMISSION_TIME = "set_permission_time";
    private static final String KEY_APP_UPDATE_DATE = "app_update_date";
    private static final String KEY_CHRONOMETER_TIME = "chronometer_time";
    private static final String KEY_CHRONOMETER_PAUSE_TIME = "chronometer_pause_time";

    private static PreferenceCache instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private User user;
    private UserInfo userInfo;
    private AppSettingModel appSetting;
    private List<ProductCartItemModel> shopCartData;

    private PreferenceCache(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        load();
    }

    /**
     * One instance per application context; null for a null context.
     */
    public static synchronized PreferenceCache getInstance(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new PreferenceCache(appContext);
        }
        return instance;
    }

    /**
     * (Re)reads the stored objects into memory.
     */
    public synchronized void load() {
        user = gson.fromJson(preferences.getString(KEY_USER, null), User.class);
        userInfo = gson.fromJson(preferences.getString(KEY_USER_INFO, null), UserInfo.class);
        appSetting = gson.fromJson(preferences.getString(KEY_APP_SETTING, null), AppSettingModel.class);
        shopCartData = gson.fromJson(preferences.getString(KEY_SHOP_CART, null), new TypeToken<List<ProductCartItemModel>>() {
        }.getType());
    }

    /**
     * Null means no one is logged in.
     */
    public synchronized User getUser() {
        return user;
    }

    public synchronized void saveUser(User user) {
        this.user = user;
        putJson(KEY_USER, user);
    }

    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    public synchronized void saveUserInfo(UserInfo info) {
        this.userInfo = info;
        putJson(KEY_USER_INFO, info);
    }

    public synchronized AppSettingModel getAppSetting() {
        return appSetting;
    }

    public synchronized void saveAppSetting(AppSettingModel setting) {
        this.appSetting = setting;
        putJson(KEY_APP_SETTING, setting);
    }

    /**
     * The stored cart, empty when none was saved.
     */
    public synchronized List<ProductCartItemModel> getShopCartData() {
        return shopCartData != null ? new ArrayList<ProductCartItemModel>(shopCartData) : new ArrayList<ProductCartItemModel>();
    }

    public synchronized void saveShopCartData(List<ProductCartItemModel> items) {
        this.shopCartData = items != null ? new ArrayList<ProductCartItemModel>(items) : null;
        putJson(KEY_SHOP_CART, shopCartData);
    }

    /**
     * The same store as saveShopCartData.
     */
    public void saveCart(List<ProductCartItemModel> items) {
        saveShopCartData(items);
    }

    /**
     * When the permission note was shown; 0 if never.
     */
    public long getSetPermissionTime() {
        return preferences.getLong(KEY_SET_PERMISSION_TIME, 0L);
    }

    public void setSetPermissionTime(long millis) {
        preferences.edit().putLong(KEY_SET_PERMISSION_TIME, millis).apply();
    }

    /**
     * When the app last checked for an update; 0 if never.
     */
    public long getAppUpdateDate() {
        return preferences.getLong(KEY_APP_UPDATE_DATE, 0L);
    }

    public void setAppUpdateDate(long millis) {
        preferences.edit().putLong(KEY_APP_UPDATE_DATE, millis).apply();
    }

    /**
     * The walk's elapsed seconds when the chronometer was left.
     */
    public int getChronometerTime() {
        return preferences.getInt(KEY_CHRONOMETER_TIME, 0);
    }

    public void setChronometerTime(int elapsedSeconds) {
        preferences.edit().putInt(KEY_CHRONOMETER_TIME, elapsedSeconds).apply();
    }

    /**
     * When the chronometer was left, in milliseconds; 0 if it was not.
     */
    public long getChronometerPauseTime() {
        return preferences.getLong(KEY_CHRONOMETER_PAUSE_TIME, 0L);
    }

    public void setChronometerPauseTime(long millis) {
        preferences.edit().putLong(KEY_CHRONOMETER_PAUSE_TIME, millis).apply();
    }

    public void clearChronometer() {
        preferences.edit().remove(KEY_CHRONOMETER_TIME).remove(KEY_CHRONOMETER_PAUSE_TIME).apply();
    }

    /**
     * On logout or an expired login: forgets everything stored.
     */
    public synchronized void clearAll() {
        user = null;
        userInfo = null;
        appSetting = null;
        shopCartData = null;
        preferences.edit().clear().apply();
    }

    private void putJson(String key, Object value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, gson.toJson(value)).apply();
        }
    }
}
