package server;

import static server.StubServer.route;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Uploads: the app's server hands out qiniu upload tokens; qiniu's upload host takes form uploads
 * (fields token, key, file) with such a token; the file hosts serve what was stored, by key.
 */
final class Uploads {

    /** Hosts the code builds file URLs with ("https://images.example/" + key ...). */
    static final String[] FILE_HOSTS = {"images.example", "cdn.example", "cdn.app.example", "static.example"};
    /** Upload hosts of the qiniu SDK 7.2.3 (Zone.zone0: up and its backup). */
    static final String[] UPLOAD_HOSTS = {"upload.qiniu.com", "up.qiniu.com"};

    private Uploads() {
    }

    static void register() {
        route("POST", Accounts.NEW + "/upload/token", call -> issue(call, "token"));
        route("POST", Accounts.OLD + "/action/upload-token", call -> issue(call, "qiniuToken"));
        for (String host : UPLOAD_HOSTS) {
            route("POST", host, Uploads::put);
        }
        for (String host : FILE_HOSTS) {
            route("GET", host, Uploads::get);
        }
    }

    /** For a logged-in user: an upload token for the key asked (or a new key), {tokenName, "key"}. */
    private static Object issue(Call call, String tokenName) {
        Accounts.user(call.param("token"));
        String key = call.param("key") == null || call.param("key").isEmpty() ? State.newToken() : call.param("key");
        JSONObject policy = new JSONObject();
        policy.put("scope", "stub:" + key);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String upToken = "stub:" + State.newToken() + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        State.map("upTokens").put(upToken, key);
        JSONObject data = new JSONObject();
        data.put(tokenName, upToken);
        data.put("key", key);
        return data;
    }

    /**
     * qiniu's form upload (what the SDK sends for files up to 512 KB); answers as qiniu does:
     * {"key","hash"}, or {"error"} with a status.
     */
    private static Object put(Call call) throws IOException {
        String scope = State.map("upTokens").getString(call.param("token"));
        Call.Part file = call.file("file");
        if (scope == null) {
            return qiniu(401, "error", "bad token");
        }
        if (file == null) {
            return qiniu(400, "error", "file is empty");
        }
        String key = call.param("key") == null ? etag(file.bytes) : call.param("key");
        if (!key.equals(scope)) {
            return qiniu(403, "error", "key doesn't match with scope");
        }
        String type = file.type;
        if (type.startsWith("application/octet-stream")) {
            String guessed = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file.bytes));
            type = guessed == null ? type : guessed;
        }
        JSONObject stored = new JSONObject();
        stored.put("type", type);
        stored.put("bytes", file.bytes);
        State.map("files").put(key, stored);
        JSONObject answer = new JSONObject();
        answer.put("key", key);
        answer.put("hash", etag(file.bytes));
        return StubServer.Reply.json(200, answer).header("X-Reqid", State.newToken());
    }

    private static Object get(Call call) {
        JSONObject file = State.map("files").getJSONObject(call.rest());
        if (file == null) {
            return new StubServer.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new StubServer.Reply(200, file.getString("type"), file.getBytes("bytes"));
    }

    private static StubServer.Reply qiniu(int status, String name, String value) {
        JSONObject body = new JSONObject();
        body.put(name, value);
        return StubServer.Reply.json(status, body).header("X-Reqid", State.newToken());
    }

    /** qiniu's hash of a file taken in one piece: 0x16 and its SHA-1, URL-safe base64. */
    private static String etag(byte[] bytes) {
        try {
            byte[] tagged = new byte[21];
            tagged[0] = 0x16;
            System.arraycopy(MessageDigest.getInstance("SHA-1").digest(bytes), 0, tagged, 1, 20);
            return Base64.getUrlEncoder().encodeToString(tagged);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
