/*
 * Checks that a login made the old way, posted through HTTPConfig and stored by UserDao, becomes
 * the session of UserSession, and that UserSession.logout clears both. The test posts to the login
 * URL, saves the user and token, nulls UserDao's static caches to act as a fresh start, and calls
 * UserSession.init to read them back. It then checks the ApiClient token header, the IM client id,
 * an upload-token request answering code 0, and the relation lookups. After logout it expects each
 * of these, in memory and in the store, to be gone.
 */
package com.orange.maichong.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.Harness;
import com.orange.maichong.bean.User;
import com.orange.maichong.util.ApiClient;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.Config;
import db.UserDao;
import utils.HTTPConfig;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void theOldLoginIsTheSessionAndLogoutEndsItForBothGenerations() {
        Application app = RuntimeEnvironment.getApplication();
        // the old login page's request (seed user 1), stored as that page stores a login
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", "13800000001");
        params.put("password", "e14fcd72fc01736928c70c08a0328de5");
        AtomicReference<String> answer = new AtomicReference<>();
        // The callback's second argument is the response body. It is kept in an AtomicReference so
        // the test thread sees it once the asynchronous post completes.
        HTTPConfig.postAsync(Config.URL_LOGIN, params, (result, body) -> answer.set(body));
        Harness.await(() -> answer.get() != null);
        JSONObject data = JSON.parseObject(answer.get()).getJSONObject("data");
        // The user arrives as a JSON string inside data and is parsed into User separately.
        UserDao.saveLoginUser(app, JSON.parseObject(data.getString("user"), User.class));
        UserDao.saveToken(app, data.getString("token"));

        // the next start reads the session back from the store
        UserDao.LOGIN_USER = null;
        UserDao.TOKEN = null;
        UserSession.init(app);
        assertTrue(UserSession.isLogin());
        assertEquals("1", UserSession.LOGIN_USER.getId());
        // The token is expected to become the "token" header of ApiClient, so later requests carry
        // it without it being passed in.
        assertEquals(data.getString("token"), ApiClient.getHeaders().get("token"));
        assertEquals("1", UserSession.imClient.getClientId());
        assertEquals(0, Harness.answer(ApiClient.service.getUploadToken(UserSession.TOKEN, "k")).getIntValue("code"));
        // the seed's relations of user 1, as the new screens ask them of the session
        Harness.await(() -> UserSession.isFollowing("2"));
        assertTrue(UserSession.fanIds.contains("2"));
        assertTrue(UserSession.isSubscribed("1"));
        assertTrue(UserSession.isOwnMook("2"));
        assertFalse(UserSession.isManagedMook("1"));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        UserSession.logout(activity);
        // The old token must be refused by the backend after logout, not only dropped locally. The
        // check waits because that refusal may take effect asynchronously.
        Harness.await(() -> "请先登录".equals(Harness.answer(
                ApiClient.service.getUploadToken(data.getString("token"), "k")).getString("msg")));
        assertFalse(UserSession.isLogin());
        assertNull(UserSession.imClient);
        assertNull(ApiClient.getHeaders().get("token"));
        assertFalse(UserSession.isFollowing("2"));
        // what old screens read back from the store
        UserDao.LOGIN_USER = null;
        assertNull(UserDao.getLoginUser(app));
        assertNull(UserDao.getToken(app));
    }
}
