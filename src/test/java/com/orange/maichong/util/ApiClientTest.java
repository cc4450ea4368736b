/*
 * Calls the account and upload endpoints of ApiClient.service directly. Harness.answer turns each
 * call into its JSON answer, and Harness.smsCode supplies the code for a phone. One test checks
 * that registration accepts only the sent SMS code and refuses a phone already registered. The
 * other registers a user, gets an upload token, uploads bytes with the Qiniu UploadManager, and
 * reads the file back from the image host to compare its length. Each test uses its own phone
 * number, so the two registrations do not collide.
 */
package com.orange.maichong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.Harness;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void registersOnlyWithTheSmsCodeTheServerSent() {
        String phone = "13900000002";

        assertEquals(0, Harness.answer(ApiClient.service.sendSmsCode(phone)).getIntValue("code"));
        String code = Harness.smsCode(phone);
        // The wrong code always differs from the real one: if the sent code is 000000, 111111 is
        // used instead.
        String wrong = code.equals("000000") ? "111111" : "000000";

        JSONObject refused = Harness.answer(ApiClient.service.register(phone, wrong, "secret", ""));
        // A refusal comes back as code 1 with a message, not as an exception.
        assertEquals(1, refused.getIntValue("code"));
        assertEquals("验证码错误", refused.getString("msg"));

        JSONObject registered = Harness.answer(ApiClient.service.register(phone, code, "secret", ""));
        assertEquals(0, registered.getIntValue("code"));
        JSONObject data = registered.getJSONObject("data");
        assertEquals(phone, data.getJSONObject("user").getString("phone"));
        // One registration answer is expected to hold the user, a bind record with the same phone,
        // and a session token.
        assertEquals(phone, data.getJSONObject("bind").getString("phoneNumber"));
        assertNotNull(data.getString("token"));

        // the phone is taken now, whatever code comes with it
        Harness.answer(ApiClient.service.sendSmsCode(phone));
        assertEquals("该手机号已注册",
                Harness.answer(ApiClient.service.register(phone, Harness.smsCode(phone), "other", "")).getString("msg"));
    }

    @Test
    public void uploadTokenLetsQiniuStoreAFileServedAtTheImageHost() throws Exception {
        String phone = "13900000003";
        Harness.answer(ApiClient.service.sendSmsCode(phone));
        String token = Harness.answer(ApiClient.service.register(phone, Harness.smsCode(phone), "secret", ""))
                .getJSONObject("data").getString("token");
        // An unknown session string is refused before any upload token is issued.
        assertEquals("请先登录", Harness.answer(ApiClient.service.getUploadToken("not-a-session", "k")).getString("msg"));

        JSONObject upload = Harness.answer(ApiClient.service.getUploadToken(token, "cover-1.png")).getJSONObject("data");
        // Eleven bytes starting with the PNG signature; only their count is compared after the
        // round trip.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        AtomicReference<org.json.JSONObject> answer = new AtomicReference<>();
        // as the old screens upload: the key and token the server gave
        new UploadManager().put(png, upload.getString("key"), upload.getString("token"),
                (key, info, response) -> answer.set(response == null ? new org.json.JSONObject() : response), null);
        Harness.await(() -> answer.get() != null);
        // The key Qiniu reports must be the name passed to getUploadToken.
        assertEquals("cover-1.png", answer.get().optString("key"));

        try (InputStream in = new URL("https://images.example/" + answer.get().optString("key")).openStream()) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            // Bytes are copied one at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) >= 0; ) {
                read.write(b);
            }
            assertEquals(png.length, read.size());
        }
    }
}
