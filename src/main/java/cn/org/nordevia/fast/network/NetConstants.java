/*
 * Constants shared by the networking code: result codes from the API and HTTP, the network class
 * codes that DeviceInfoUtil returns, the base and relative REST paths, and the states of a
 * response's data. All members are static constants or an enum, and the class is final.
 */
package cn.org.nordevia.fast.network;

public final class NetConstants {

    /* API RETURN CODE */
    public static final int RST_REST_API_OK = 1;
    /**
     * RST_OK and RST_HTTP_OK are both 200, so they cannot both be case labels in one switch.
     */
    public static final int RST_OK = 200;
    public static final int RST_HTTP_OK = 200;
    public static final int RST_HTTP_NO_RESOURCE = 404;
    public static final int RST_HTTP_IDENTIFY_EXPIRED = 401;
    public static final int RST_HTTP_EXCEPTION = 400;
    public static final int RST_HTTP_INTERNAL_SERVER_ERROR = 500;
    /**
     * These app-level codes lie outside the HTTP status range, so they come from a response body,
     * not from the status line.
     */
    public static final int RST_ERROR_NO_LOGIN = 10002;
    public static final int RST_ERROR_AUTH_EXPIRED = 10005; //认证过期
    public static final int RST_HAD_OPERATED = 405;

    /**
     * Values 0 to 4 returned by getNetworkType: 0 means unknown or no connection, 1 means Wi-Fi,
     * and 2, 3 and 4 mean the mobile network generation.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_CLASS_2G = 2;
    public static final int NETWORK_CLASS_3G = 3;
    public static final int NETWORK_CLASS_4G = 4;

    /* URLS */
    public static final String BASE_URL_OF_API = "https://api.example";
    /**
     * Every REL_URL_ path below starts with this same "api/v1/" prefix and is meant to be resolved
     * against BASE_URL_OF_API.
     */
    public static final String REL_URL_OF_API = "api/v1/";

    /* URL OF REST API */
    public static final String REL_URL_GET_SETTING = "api/v1/common/setting";
    public static final String REL_URL_TO_SEND_SMS = "api/v1/common/send/sms";
    public static final String REL_URL_TO_GET_PET_LIST = "api/v1/dog/list/";
    /**
     * Paths ending in "/" take an id next; joined with a suffix below, an order with id 7 gives
     * "api/v1/order/7/cancel".
     */
    public static final String REL_URL_TO_DELETE_PET = "api/v1/dog/";
    public static final String REL_URL_TO_GET_PET_VARIETIES = "api/v1/variety/list/";
    public static final String REL_URL_TO_GET_PET_RANK_LIST = "api/v1/dog/rank/oneday";
    public static final String REL_URL_TO_BIND_BLE = "api/v1/dog/";
    public static final String REL_URL_TO_WALK_PET = "api/v1/dog/";
    public static final String REL_URL_USER_INTEGRATION_RECORD = "api/v1/user/integral/record/list";
    public static final String REL_URL_RANK_LEVEL_LIST = "api/v1/user/rank/list";
    public static final String REL_URL_TO_GET_PROFILE = "api/v1/user/";
    public static final String REL_URL_INTEGRAL = "api/v1/user/integral";
    public static final String REL_URL_ORDER_LIST = "api/v1/order/list";
    public static final String REL_URL_USER_PRODUCTS = "api/v1/product/list";
    public static final String REL_URL_ORDER = "api/v1/order";
    public static final String REL_URL_LOGISTIC_LIST = "api/v1/order/";
    /**
     * The suffixes begin with "/" so that they can follow an id directly with no extra separator.
     */
    public static final String CANCEL_ORDER_POSTFIXT = "/cancel";
    public static final String REPAY_ORDER_POSTFIXT = "/repay";
    public static final String WALK_PET_POSTFIX = "/record";
    public static final String REL_URL_CLOCK_IN = "api/v1/user/clock";
    public static final String REL_URL_CLOCK_IN_RECORD = "api/v1/user/clock/record/list";
    public static final String REL_URL_APP_UPDATE = "api/v1/common/version";
    public static final String REL_URL_GET_WALKING_RECORD = "api/v1/user/dog/record";
    public static final String REL_URL_ORDER_RL_PATH = "api/v1/order/";
    public static final String REL_URL_LOGOUT = "api/v1/user/logout";

    public static enum ResponseDataStatus{
        /**
         * START marks a request still in flight; the other three values tell good, empty and
         * failed results apart.
         */
        START, RIGHT_DATA, EMPTY_DATA, ERROR_DATA;
    }

}
