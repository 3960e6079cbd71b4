/*
 * Holds process-wide state and sets up analytics and social sharing at start-up. onCreate
 * publishes the application context through a static field, hands the cart list to CartUtils, then
 * configures Umeng analytics and the share platforms. The cart list and lock-screen activity list
 * are public and mutable, and their setters replace them.
 */
package cn.org.nordevia.fast;

import android.app.Application;
import android.content.Context;

import app.device.CartUtils;

import cn.org.nordevia.fast.activity.LockScreenActivity;
import cn.org.nordevia.fast.model.ProductCartItemModel;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

public class MyDogApplication extends Application {

    /**
     * Null until onCreate runs; getAppContext returns it.
     */
    public static Context appContext;
    public List<ProductCartItemModel> cartItems  = new ArrayList<ProductCartItemModel>();
    public List<LockScreenActivity> lockScreenActivities = new ArrayList<LockScreenActivity>();

    public static Context getAppContext() {
        return appContext;
    }

    public List<ProductCartItemModel> getCartItems() {
        return cartItems;
    }

    public List<LockScreenActivity> getLockScreenActivities() {
        return lockScreenActivities;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // CartUtils receives the list that exists now; setCartItems later swaps the field without
        // passing the new list on.
        CartUtils.updateCartContext(this, cartItems);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        // Social share authorization platform information
        {
            // Wechat
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            // Sina weibo
            PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET","http://sns.whalecloud.com");
        }
        // Pages are recorded automatically instead of through manual page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public void setCartItems(List<ProductCartItemModel> items) {
        cartItems = items;
    }

    public void setLockScreenActivities(List<LockScreenActivity> activities) {
        lockScreenActivities = activities;
    }
}
