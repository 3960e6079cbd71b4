package app.activity;

import android.content.Context;
import android.text.TextUtils;

import app.cache.PreferenceCache;

import cn.org.nordevia.fast.model.UserInfo;

/**
 * Base of the app's screens other than MainActivity.
 */
public class BaseActivity extends OemPermissionActivity {

    /**
     * True when the stored user's showPoint parses to 1, i.e. shell prices are shown.
     */
    public static boolean isMember(Context context) {
        if (null == context) {
            return false;
        }

        PreferenceCache cache = PreferenceCache.getInstance(context);
        if (null == cache) {
            return false;
        }

        UserInfo userInfo = cache.getUserInfo();
        if (null == userInfo) {
            return false;
        }

        // Only a showPoint that parses to 1 counts. Example: "01" gives true, " 1" throws and
        // gives false, and empty or null gives false.
        String showPoint = userInfo.getShowPoint();
        if (TextUtils.isEmpty(showPoint)) {
            return false;
        }

        boolean result = false;
        try {
            int item = Integer.parseInt(showPoint);
            result = (item == 1) ? true : false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }
}
