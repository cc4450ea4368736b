/*
 * Checks the older HTTPConfig request path against the same backend that ApiClient talks to. login
 * posts a phone and password asynchronously, stores the response body or "failed" from its
 * callback, waits until that is set and parses it as JSON. The first test shows that a password
 * reset made through ApiClient changes what the old login accepts. The second test redirects the
 * base host, read from shared preferences, to a local HttpServer.
 */
package utils;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.Harness;
import com.orange.maichong.util.ApiClient;

import com.sun.net.httpserver.HttpServer;

import config.Config;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTTPConfigTest {

    /** config.Config.URL_LOGIN, the old login page's request. */
    static final String URL_LOGIN = "https://v4.api.app.example/action/login";
    static final String PHONE = "13800000001";
    /**
     * The password value the seed user starts with, sent exactly as written here.
     */
    static final String SEED_PASSWORD = "e14fcd72fc01736928c70c08a0328de5";

    static JSONObject login(String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", PHONE);
        params.put("password", password);
        AtomicReference<String> answer = new AtomicReference<>();
        HTTPConfig.postAsync(URL_LOGIN, params, (result, body) ->
                answer.set(result == HTTPConfig.HttpResult.CONNECT_SUCCESS ? body : "failed"));
        // The callback may run on another thread; the AtomicReference makes its value visible, and
        // waiting for it to be non-null is the signal that the request has finished.
        Harness.await(() -> answer.get() != null);
        return JSON.parseObject(answer.get());
    }

    @Test
    public void oldLoginChecksThePasswordResetThroughApiClient() {
        JSONObject seedLogin = login(SEED_PASSWORD);
        assertEquals(0, seedLogin.getIntValue("code"));
        assertEquals("1", seedLogin.getJSONObject("data").getJSONObject("user").getString("id"));

        // An SMS code is requested first so that Harness.smsCode can read the code that was issued
        // for the reset.
        Harness.answer(ApiClient.service.sendSmsCode(PHONE));
        JSONObject reset = Harness.answer(ApiClient.service.resetPassword(PHONE, Harness.smsCode(PHONE), "new-password"));
        assertEquals(0, reset.getIntValue("code"));

        // After the reset the old password is refused with code 1 and its message, and the new one
        // logs in as the same user.
        JSONObject refused = login(SEED_PASSWORD);
        assertEquals(1, refused.getIntValue("code"));
        assertEquals("密码错误", refused.getString("msg"));
        JSONObject loggedIn = login("new-password");
        assertEquals(0, loggedIn.getIntValue("code"));
        assertEquals("1", loggedIn.getJSONObject("data").getJSONObject("user").getString("id"));
    }

    @Test
    public void oldRequestsGoToTheHostTheOnlineParametersName() throws Exception {
        // Port 0 lets the system pick a free port; the bind address comes from the stub.address
        // system property.
        HttpServer host = HttpServer.create(new InetSocketAddress(System.getProperty("stub.address"), 0), 0);
        AtomicReference<String> asked = new AtomicReference<>();
        host.createContext("/", exchange -> {
            // The stub records the requested path and answers every request with a minimal
            // {"code":0}.
            asked.set(exchange.getRequestURI().getPath());
            byte[] body = "{\"code\":0}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        // commit writes synchronously, so getBaseUrl reads the new v4_baseHost value at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_onlineconfig", 0).edit().putString("v4_baseHost",
                "http://" + System.getProperty("stub.address") + ":" + host.getAddress().getPort()).commit();
        try {
            Config.getBaseUrl(RuntimeEnvironment.getApplication());
            assertEquals(0, login(SEED_PASSWORD).getIntValue("code"));
            // Only the host changes; the request keeps its /action/login path.
            assertEquals("/action/login", asked.get());
        } finally {
            // BASE_URL is restored to the part of URL_LOGIN before /action, so later tests reach
            // the default host again.
            Config.BASE_URL = URL_LOGIN.substring(0, URL_LOGIN.indexOf("/action"));
            host.stop(0);
        }
    }
}
