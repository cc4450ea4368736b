// Stand-in for umeng share's PlatformConfig (com.umeng.socialize, not served). No platform is
// reachable from here, so the keys are not kept.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
