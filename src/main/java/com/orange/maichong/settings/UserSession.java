package com.orange.maichong.settings;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;

import java.util.HashSet;
import java.util.Set;

import db.UserDao;
import rx.Observable;
import rx.schedulers.Schedulers;
import utils.AccountUtil;

/**
 * The one session of both generations. The logged-in user (LOGIN_USER) and its token (TOKEN) are
 * UserDao's, stored once, so a login on either generation's screens is seen by all. UserDao calls
 * open whenever it reads or changes them; the session then keeps the user's IM client and the ids
 * of the users followed and following, the magazines subscribed, owned and edited.
 */
public class UserSession extends UserDao {

    /**
     * The LeanCloud IM client of the logged-in user (chats, lives), open while logged in.
     */
    public static AVIMClient imClient;

    public static Set<String> followIds = new HashSet<>();
    public static Set<String> fanIds = new HashSet<>();
    private static Set<String> subscribedIds = new HashSet<>();
    private static Set<String> ownMookIds = new HashSet<>();
    private static Set<String> managedMookIds = new HashSet<>();

    /**
     * The token the ids were asked for.
     */
    private static String relationsToken;

    private static final AVIMClientCallback IM_DONE = new AVIMClientCallback() {
        @Override
        public void done(AVIMClient client, AVIMException e) {
        }
    };

    public static boolean isLogin() {
        return LOGIN_USER != null;
    }

    /**
     * Opens the IM client of the logged-in user, closing another user's; asks the server for the
     * user's ids once per token, and forgets them when nobody is logged in.
     */
    public static void open() {
        String id = LOGIN_USER == null ? null : LOGIN_USER.getId();
        if (imClient != null && !imClient.getClientId().equals(id)) {
            imClient.close(IM_DONE);
            imClient = null;
        }
        if (imClient == null && !TextUtils.isEmpty(id)) {
            imClient = AVIMClient.getInstance(id);
            imClient.open(IM_DONE);
        }
        if (id == null || TOKEN == null) {
            relationsToken = null;
            setRelations(new JSONObject());
        } else if (!TOKEN.equals(relationsToken)) {
            String token = relationsToken = TOKEN;
            ResponseParser.request(Observable.defer(() -> ApiClient.service.getRelations(token)), answer -> {
                if (token.equals(TOKEN)) {
                    setRelations(answer.getJSONObject("data"));
                }
            }, msg -> {
                if (token.equals(relationsToken)) {
                    relationsToken = null;
                }
            });
        }
    }

    /**
     * Ends the session on the server, then here for both generations: user, token, IM client,
     * unread counts.
     */
    public static void logout(Activity activity) {
        ApiClient.service.logout(TOKEN).subscribeOn(Schedulers.io()).subscribe(body -> body.close(), error -> {
        });
        AccountUtil.logout(activity);
    }

    public static boolean isFollowing(String userId) {
        return followIds.contains(userId);
    }

    public static void addFollowing(String userId) {
        followIds.add(userId);
    }

    public static void removeFollowing(String userId) {
        followIds.remove(userId);
    }

    public static boolean isSubscribed(String mookId) {
        return subscribedIds.contains(mookId);
    }

    public static void addSubscribed(String mookId) {
        subscribedIds.add(mookId);
    }

    public static void removeSubscribed(String mookId) {
        subscribedIds.remove(mookId);
    }

    /**
     * A magazine the user created (its chief editor).
     */
    public static boolean isOwnMook(String mookId) {
        return ownMookIds.contains(mookId);
    }

    public static void addOwnMook(String mookId) {
        ownMookIds.add(mookId);
    }

    public static void removeOwnMook(String mookId) {
        ownMookIds.remove(mookId);
    }

    /**
     * A magazine the user edits without owning it.
     */
    public static boolean isManagedMook(String mookId) {
        return managedMookIds.contains(mookId);
    }

    private static void setRelations(JSONObject data) {
        followIds = ids(data, "followIds");
        fanIds = ids(data, "fanIds");
        subscribedIds = ids(data, "subscribedIds");
        ownMookIds = ids(data, "ownMookIds");
        managedMookIds = ids(data, "managedMookIds");
    }

    private static Set<String> ids(JSONObject data, String key) {
        JSONArray ids = data.getJSONArray(key);
        return ids == null ? new HashSet<>() : new HashSet<>(ids.toJavaList(String.class));
    }
}
