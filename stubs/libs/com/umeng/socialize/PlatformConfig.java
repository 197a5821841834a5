// Stand-in for com.umeng.socialize.PlatformConfig (share SDK, not served): holds the platform keys.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinId;
    static String qqZoneId;

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
    }

    public static void setQQZone(String appId, String appKey) {
        qqZoneId = appId;
    }
}
