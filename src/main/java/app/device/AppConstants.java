/*
 * Gathers settings shared across the app as static fields. These are final strings, request codes
 * and drawable tables, plus non-final tuning values that any code may reassign at runtime, so a
 * change made in one place is seen everywhere in the process.
 */
package app.device;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.OrderModel;

public class AppConstants {
    public static final String BIO_TAG = "BIOTAG";
    /**
     * Pattern for String.format; for example 3.14159 formats as 3.14.
     */
    public static final String TWO_DECIMAL_FORMAT = "%.2f";
    public static final String DEFAULT_CITY = "北京";
    public static final String WEATHER_DUST = "尘";
    public static final String WEATHER_FOG = "雾";
    public static final String WEATHER_MIST = "薄雾";
    public static final String WEATHER_SHOWER = "阵雨";
    public static final String WEATHER_RAINSTORM = "暴雨";
    public static final String WEATHER_LIGHT_RAIN = "小雨";
    public static final String WEATHER_SANDSTORM = "沙尘暴";
    public static final String WEATHER_MODERATE_RAIN = "中雨";
    public static final String WEATHER_OVERCAST = "阴";
    public static final String WEATHER_SNOW = "雪";
    public static final String WEATHER_HAZE = "霾";
    public static final String WEATHER_SUNNY = "晴";
    public static final String WEATHER_THUNDERSHOWER = "雷雨";
    public static final String WEATHER_THUNDER = "雷";
    public static final String WEATHER_CLOUDY = "多云";
    public static final String WEATHER_CLOUD = "云";
    public static final String WEATHER_KEY_RAIN = "雨";
    public static final String WEATHER_KEY_SUNNY = "晴";
    public static final String WEATHER_KEY_SNOW = "雪";
    public static final String WEATHER_KEY_SAND = "沙";
    public static final int DEFAULT_MODE = 0;
    /**
     * Both timeouts are in milliseconds: 20 * 1000 is 20 seconds for locating, and 10 seconds is
     * the default; the first is a long, the second an int.
     */
    public static final long LOCATE_TIMEOUT_MS = 20 * 1000;
    public static final int DEFAULT_TIMEOUT_MS = 10 * 1000;
    /**
     * The codes are distinct, so a result callback can tell the location, scan and permission
     * results apart by value.
     */
    public static final int REQUEST_CODE_LOCATION = 2001;
    public static final int REQUEST_CODE_SCAN = 2002;
    public static final int REQUEST_CODE_PERMISSION = 2005;
    public static final int MAX_LIST_SIZE = 12;
    /**
     * Intent action strings; a sender and its receiver must use exactly the same string.
     */
    public static final String ACTION_BOTH = "cn.org.nordevia.fast.service.action.both";
    public static final String ACTION_LOCATE = "cn.org.nordevia.fast.service.action.locate";
    public static final String ACTION_SCAN_BLE = "cn.org.nordevia.fast.service.action.scan.ble";

    /**
     * Names of stored style files, in base and extra pairs for the plain, map, thumb and share
     * forms.
     */
    public static final String STYLE_FILE_NAME = "style.data";
    public static final String STYLE_EXTRA_FILE_NAME = "style_extra.data";
    public static final String STYLE_MAP_FILE_NAME = "style_map.data";
    public static final String STYLE_EXTRA_MAP_FILE_NAME = "style_extra_map.data";
    public static final String STYLE_THUMB_FILE_NAME = "style_thumb.data";
    public static final String STYLE_EXTRA_THUMB_FILE_NAME = "style_extra_thumb.data";
    public static final String STYLE_SHARE_FILE_NAME = "style_share.data";
    public static final String STYLE_EXTRA_SHARE_FILE_NAME = "style_extra_share.data";
    public static final int MAX_STYLE_COUNT = 16;
    public static final String LOCATION_IN_BACKGROUND_KEY = "location_in_background";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String USER_AGREEMENT_URL = "https://web-app.example/#/user-agreement";
    public static final String PRIVACY_AGREEMENT_URL = "https://web-app.example/#/privacy-agreement";
    public static final String WELFARE_URL = "https://web-app.example/#/welfare";
    /**
     * Stays null until some code assigns it, so readers must check for null.
     */
    public static OrderModel currentOrder = null;
    /**
     * Scan timing in milliseconds: 60000 is a 60-second period and 10000 is 10 seconds; unlike the
     * final constants above, these can be reassigned.
     */
    public static long scanPeriodMs = 60000;
    public static long scanDurationMs = 10000;
    public static int scanInterval = 10000;
    public static int rssiThreshold = -70;
    /**
     * These two are counted in seconds, not milliseconds, so 60 means one minute.
     */
    public static int heartbeatSeconds = 60;
    public static int reportSeconds = 60;
    public static float zoomLevel = 5.f;
    public static float scaleStep = 0.05f;
    public static int mapType = 1;
    public static int pollIntervalMs = 5000;
    public static float maxSpeed = 10f;
    public static float minSpeed = 0f;
    /**
     * Sixteen drawables ordered by tier (primary, middle, high, top) and then by one to four
     * stars, so index tier * 4 + stars - 1 picks one; index 5, for example, is the middle-tier
     * two-star icon. Valid indexes are 0 to 15.
     */
    public static final int[] USER_RANK_ICONS = {
            R.drawable.ic_user_rank_level_primary_one_star_indicator,
            R.drawable.ic_user_rank_level_primary_two_star_indicator,
            R.drawable.ic_user_rank_level_primary_three_star_indicator,
            R.drawable.ic_user_rank_level_primary_four_star_indicator,
            R.drawable.ic_user_rank_level_middle_one_star_indicator,
            R.drawable.ic_user_rank_level_middle_two_star_indicator,
            R.drawable.ic_user_rank_level_middle_three_star_indicator,
            R.drawable.ic_user_rank_level_middle_four_star_indicator,
            R.drawable.ic_user_rank_level_high_one_star_indicator,
            R.drawable.ic_user_rank_level_high_two_star_indicator,
            R.drawable.ic_user_rank_level_high_three_star_indicator,
            R.drawable.ic_user_rank_level_high_four_star_indicator,
            R.drawable.ic_user_rank_level_top_one_star_indicator,
            R.drawable.ic_user_rank_level_top_two_star_indicator,
            R.drawable.ic_user_rank_level_top_three_star_indicator,
            R.drawable.ic_user_rank_level_top_four_star_indicator
    };
    /**
     * Index 0 is the no-signal icon and 1 to 3 are rising levels; an index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] GPS_SIGNAL_ICONS = {
            R.drawable.ic_gps_no_single,
            R.drawable.ic_gps_single_1,
            R.drawable.ic_gps_single_2,
            R.drawable.ic_gps_single_3
    };
}
