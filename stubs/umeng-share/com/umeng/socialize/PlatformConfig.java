// Stand-in for com.umeng.socialize.PlatformConfig of the Umeng share SDK, which no registry serves.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/** The keys of each share platform, as the application sets them. */
public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> KEYS = new EnumMap<>(SHARE_MEDIA.class);

    /** WeChat's app id and secret serve both WeChat and WeChat Moments. */
    public static synchronized void setWeixin(String appId, String appSecret) {
        KEYS.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
        KEYS.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[]{appId, appSecret});
    }

    public static synchronized void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        KEYS.put(SHARE_MEDIA.SINA, new String[]{appKey, appSecret, redirectUrl});
    }

    static synchronized boolean isConfigured(SHARE_MEDIA platform) {
        String[] keys = KEYS.get(platform);
        return keys != null && keys[0] != null && !keys[0].isEmpty();
    }
}
