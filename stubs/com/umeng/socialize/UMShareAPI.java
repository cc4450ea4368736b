// Stand-in for umeng share's UMShareAPI (com.umeng.socialize, not served). Every platform counts
// as installed and a sign-in is granted: authorising and reading the profile answer onComplete
// (on the main thread) with this device's account on that platform, under the keys the app's
// callbacks read. Nothing goes to the network.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {

    /** The action codes umeng passes to UMAuthListener. */
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    /**
     * The name this device's owner goes by on every platform; seed user 5 (another WeChat
     * account) has it too, so a new account made by a sign-in finds it taken.
     */
    private static final String NAME = "小满";

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    /** Weibo's profile comes with its authorisation (the app reads it as action 0), the others' as a profile read. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, platform == SHARE_MEDIA.SINA ? ACTION_AUTHORIZE : ACTION_GET_PROFILE, listener);
    }

    /** No platform screen is ever started, so no result belongs to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final Map<String, String> account = account(platform);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(platform, action, account));
    }

    /**
     * This device's account on the platform: an id of the stand-in's own ("device-qq",
     * "device-weixin", "device-sina") and the name, with no picture, gender or signature, as
     * each platform's keys carry them (Weibo: uid, screen_name; QQ: openid, screen_name; WeChat:
     * openid, nickname).
     */
    private static Map<String, String> account(SHARE_MEDIA platform) {
        String id = "device-" + platform.name().toLowerCase(Locale.ROOT);
        Map<String, String> data = new HashMap<>();
        if (platform == SHARE_MEDIA.SINA) {
            data.put("uid", id);
            data.put("screen_name", NAME);
            data.put("profile_image_url", "");
            data.put("gender", "");
            data.put("description", "");
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            data.put("openid", id);
            data.put("nickname", NAME);
            data.put("headimgurl", "");
            data.put("sex", "0");
        } else {
            data.put("openid", id);
            data.put("screen_name", NAME);
            data.put("profile_image_url", "");
            data.put("gender", "");
            data.put("msg", "");
        }
        return data;
    }
}
