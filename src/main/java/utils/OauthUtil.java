/*
 * Wraps the Umeng social SDK for third-party login with Sina Weibo, QQ and WeChat. init must run
 * before the six oauth and info methods, since each of them calls the shared UMShareAPI that init
 * stores. Each platform has an authorization call and a profile call. The authorization call
 * clears the caller's map and puts the platform user id under "suid". The profile call adds
 * platform, nickname, avatar, a gender code and a signature without clearing. Both report through
 * a callback that carries an OauthResult and that same map, so passing one map to both calls in
 * turn gathers all the login fields.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.orange.maichong.widget.LoginDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class OauthUtil {

    // 友盟第三方登录，授权，获取信息
    public static UMShareAPI shareAPI;

    public static void init(Context context) {
        // Only the first call creates the instance; later calls keep it, even with another
        // context.
        if (shareAPI == null) {
            shareAPI = UMShareAPI.get(context);
        }
    }

    /**
     * The login prompt over the screen (the view the old screens name is the one it covers). The
     * screen reloads itself when the phone login page answers result code 26.
     */
    public static void showLoginDialog(Activity context, View view) {
        // The view argument is ignored; only the activity reaches LoginDialog.
        LoginDialog.show(context, null);
    }

    /**
     * Counterpart of showLoginDialog.
     */
    public static void dismissLoginDialog() {
        LoginDialog.dismiss();
    }


    public static void oauthSina(Activity activity, final Map map, final OauthRequest request) {
        shareAPI.doOauthVerify(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Success needs a non-empty "uid" plus a non-null map and request. The map is
                // cleared first so that fields from earlier calls do not reach the callback. A
                // call with a null map but a request still gets OAUTH_ERROR, with null as data.
                if (data != null && !TextUtils.isEmpty(data.get("uid")) && map != null && request != null) {
                    map.clear();
                    map.put("suid", data.get("uid"));
                    request.OauthRequest(OauthResult.OAUTH_SUCCESS, map);
                } else {
                    if (request != null) {
                        request.OauthRequest(OauthResult.OAUTH_ERROR, map);
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // In every error and cancel handler of this class, the caller's map is passed back
                // untouched, so it may still hold earlier contents or be null.
                if (request != null) {
                    request.OauthRequest(OauthResult.OAUTH_ERROR, map);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (request != null) {
                    request.OauthRequest(OauthResult.OAUTH_CANCEL, map);
                }
            }
        });
    }

    public static void getSinaInfo(Activity activity, final Map map, final PlatformInfoRequest request) {
        shareAPI.getPlatformInfo(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Sina profile data counts as a success only for action 0, while the QQ and WeChat
                // profile handlers check for 2. The map is not cleared, so a "suid" put there by
                // oauthSina stays beside the profile fields.
                if (action == 0 && data != null && map != null && request != null) {
                    map.put("platform", "sina");
                    map.put("nickname", data.get("screen_name"));
                    map.put("avatar", data.get("profile_image_url"));
                    // Sina's "m" maps to 1 and "w" to 2, and any other value gives 0. These are
                    // the same codes the QQ and WeChat handlers produce.
                    if (data.get("gender").equals("m")) {
                        map.put("gender", 1);
                    } else if (data.get("gender").equals("w")) {
                        map.put("gender", 2);
                    } else {
                        map.put("gender", 0);
                    }
                    // Without a "description" key no signature is written, so any "signature"
                    // already in the map is kept.
                    if (data.containsKey("description")) {
                        map.put("signature", data.get("description"));
                    }
                    request.platformInfoRequest(OauthResult.PLATFORM_INFO_SUCCESS, map);
                } else {
                    if (request != null) {
                        request.platformInfoRequest(OauthResult.PLATFORM_INFO_ERROR, map);
                    }
                }

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                if (request != null) {
                    request.platformInfoRequest(OauthResult.PLATFORM_INFO_ERROR, map);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (request != null) {
                    request.platformInfoRequest(OauthResult.PLATFORM_INFO_CANCEL, map);
                }
            }
        });
    }

    public static void oauthQq(Activity activity, final Map map, final OauthRequest request) {
        shareAPI.doOauthVerify(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // QQ identifies the user by "openid" rather than "uid", but it is stored under the
                // same "suid" key as the Sina id.
                if (data != null && !TextUtils.isEmpty(data.get("openid")) && map != null && request != null) {
                    map.clear();
                    map.put("suid", data.get("openid"));
                    request.OauthRequest(OauthResult.OAUTH_SUCCESS, map);
                } else {
                    if (request != null) {
                        request.OauthRequest(OauthResult.OAUTH_ERROR, map);
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                if (request != null) {
                    request.OauthRequest(OauthResult.OAUTH_ERROR, map);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (request != null) {
                    request.OauthRequest(OauthResult.OAUTH_CANCEL, map);
                }
            }
        });
    }

    public static void getQqInfo(Activity activity, final Map map, final PlatformInfoRequest request) {
        shareAPI.getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                // QQ profile data counts as a success only for action 2.
                if (action == 2 && data != null && map != null && request != null) {
                    map.put("platform", "qq");
                    map.put("nickname", data.get("screen_name"));
                    map.put("avatar", data.get("profile_image_url"));
                    // QQ reports gender in Chinese: "男" (male) gives 1, "女" (female) gives 2, and
                    // anything else gives 0.
                    if (data.get("gender").toString().equals("男")) {
                        map.put("gender", 1);
                    } else if (data.get("gender").toString().equals("女")) {
                        map.put("gender", 2);
                    } else {
                        map.put("gender", 0);
                    }
                    // The signature is always written here, taken from "msg"; it is null when the
                    // response lacks that key.
                    map.put("signature", data.get("msg"));
                    request.platformInfoRequest(OauthResult.PLATFORM_INFO_SUCCESS, map);
                } else {
                    if (request != null) {
                        request.platformInfoRequest(OauthResult.PLATFORM_INFO_ERROR, map);
                    }
                }

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                if (request != null) {
                    request.platformInfoRequest(OauthResult.PLATFORM_INFO_ERROR, map);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (request != null) {
                    request.platformInfoRequest(OauthResult.PLATFORM_INFO_CANCEL, map);
                }
            }
        });
    }

    public static void oauthWeixin(Activity activity, final Map map, final OauthRequest request) {
        shareAPI.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Same rule as the QQ handler: a non-empty "openid" is stored as "suid" in a
                // freshly cleared map.
                if (data != null && !TextUtils.isEmpty(data.get("openid")) && map != null && request != null) {
                    map.clear();
                    map.put("suid", data.get("openid"));
                    request.OauthRequest(OauthResult.OAUTH_SUCCESS, map);
                } else {
                    if (request != null) {
                        request.OauthRequest(OauthResult.OAUTH_ERROR, map);
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                if (request != null) {
                    request.OauthRequest(OauthResult.OAUTH_ERROR, map);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (request != null) {
                    request.OauthRequest(OauthResult.OAUTH_CANCEL, map);
                }
            }
        });
    }

    public static void getWeixinInfo(Activity activity, final Map map, final PlatformInfoRequest request) {
        shareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if (action == 2 && data != null && map != null && request != null) {
                    // The WeChat profile also carries "openid", so "suid" is written here too,
                    // replacing any value the oauth step left.
                    map.put("suid", data.get("openid"));
                    map.put("platform", "wechat");
                    map.put("nickname", data.get("nickname"));
                    map.put("avatar", data.get("headimgurl"));
                    // WeChat sends sex as "1" or "2", which become the codes 1 and 2; any other
                    // value gives 0.
                    if (data.get("sex").toString() != null && data.get("sex").toString().equals("1")) {
                        map.put("gender", 1);
                    } else if (data.get("sex").toString() != null && data.get("sex").toString().equals("2")) {
                        map.put("gender", 2);
                    } else {
                        map.put("gender", 0);
                    }
                    // This response provides no signature, so an empty string is stored, replacing
                    // any earlier one.
                    map.put("signature", "");
                    request.platformInfoRequest(OauthResult.PLATFORM_INFO_SUCCESS, map);
                } else {
                    if (request != null) {
                        request.platformInfoRequest(OauthResult.PLATFORM_INFO_ERROR, map);
                    }
                }

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                if (request != null) {
                    request.platformInfoRequest(OauthResult.PLATFORM_INFO_ERROR, map);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (request != null) {
                    request.platformInfoRequest(OauthResult.PLATFORM_INFO_CANCEL, map);
                }
            }
        });
    }

    /**
     * The first three values go only to OauthRequest callbacks, and the last three only to
     * PlatformInfoRequest callbacks.
     */
    public static enum OauthResult {
        OAUTH_SUCCESS,
        OAUTH_ERROR,
        OAUTH_CANCEL,
        PLATFORM_INFO_SUCCESS,
        PLATFORM_INFO_ERROR,
        PLATFORM_INFO_CANCEL
    }

    /**
     * Receives the outcome of a profile call together with the map the caller passed in.
     */
    public interface PlatformInfoRequest {
        void platformInfoRequest(OauthResult oauthResult, Map data);
    }

    /**
     * Receives the outcome of an authorization call; on success the map holds only "suid".
     */
    public interface OauthRequest {
        void OauthRequest(OauthResult oauthResult, Map data);
    }

}
