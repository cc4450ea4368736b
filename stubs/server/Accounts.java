package server;

import static server.StubServer.refuse;
import static server.StubServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/**
 * Account endpoints of the stand-in server: SMS codes (kept in state instead of being sent; tests
 * read them with {@link StubServer#smsCode}), registration, password reset, login, logout, and the
 * session token every other endpoint checks with {@link #user}.
 */
final class Accounts {

    /** config.Config.BASE_URL's host (old generation). */
    static final String OLD = "v4.api.app.example";
    /** util.ApiClient.BASE_URL's host (new generation). */
    static final String NEW = "api.app.example";

    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register() {
        route("POST", NEW + "/user/sms-code", Accounts::sendSmsCode);
        route("POST", NEW + "/user/register", Accounts::registerUser);
        route("POST", NEW + "/user/reset-password", Accounts::resetPassword);
        route("POST", NEW + "/user/logout", Accounts::logout);
        route("GET", NEW + "/user/relations", Accounts::relations);
        route("POST", OLD + "/action/login", Accounts::login);
        route("POST", NEW + "/user/oauth-login", call -> oauthLogin(call, 1));
        route("POST", OLD + "/action/oauth", call -> oauthLogin(call, 2));
    }

    /** The user a session token stands for; refused when the token is not a live session. */
    static JSONObject user(String token) {
        return State.get("users", token == null ? null : State.map("tokens").getString(token), "请先登录");
    }

    /** A user as the app sees it: no password, no bind record; its link (the old screens know the session user by it). */
    static JSONObject publicUser(JSONObject user) {
        JSONObject copy = user.clone();
        copy.remove("password");
        copy.remove("bind");
        copy.put("link", "garlalor://user?id=" + user.getString("id"));
        return copy;
    }

    private static Object sendSmsCode(Call call) {
        String phone = call.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw refuse("请输入正确的手机号");
        }
        State.map("sms").put(phone, String.format("%04d", RANDOM.nextInt(10000)));
        return new JSONObject();
    }

    private static Object registerUser(Call call) {
        if (State.find("users", "phone", call.param("phone")) != null) {
            throw refuse("该手机号已注册");
        }
        useSmsCode(call);
        JSONObject user = new JSONObject();
        user.put("phone", call.param("phone"));
        user.put("password", call.param("password"));
        user.put("nickname", call.param("nickname") == null ? "" : call.param("nickname"));
        user.put("avatar", "");
        return session(State.insert("users", user));
    }

    private static Object resetPassword(Call call) {
        JSONObject user = State.find("users", "phone", call.param("phone"));
        if (user == null) {
            throw refuse("该手机号未注册");
        }
        useSmsCode(call);
        user.put("password", call.param("password"));
        return new JSONObject();
    }

    private static Object login(Call call) {
        JSONObject user = State.find("users", "phone", call.param("phone"));
        if (user == null) {
            throw refuse("该手机号未注册");
        }
        if (!user.getString("password").equals(call.param("password"))) {
            throw refuse("密码错误");
        }
        return session(user);
    }

    /**
     * Third-party login (platform, suid, nickname, avatar, gender, signature): the user who has
     * that platform account bound logs in; an unknown one becomes a new user with it bound, under
     * the nickname sent. An empty or taken nickname is answered with askCode, on which the app
     * asks for one (the old login page on code 2, the new login panel on "昵称已被占用").
     */
    private static Object oauthLogin(Call call, int askCode) {
        JSONObject user = People.boundTo(call.param("platform"), String.valueOf(call.param("suid")));
        if (user != null) {
            return session(user);
        }
        String nickname = call.param("nickname");
        if (nickname == null || nickname.isEmpty()) {
            throw new StubServer.Refusal(askCode, "昵称不能为空");
        }
        if (State.find("users", "nickname", nickname) != null) {
            throw new StubServer.Refusal(askCode, "昵称已被占用");
        }
        user = new JSONObject();
        user.put("nickname", nickname);
        user.put("avatar", call.param("avatar") == null ? "" : call.param("avatar"));
        user.put("gender", call.param("gender"));
        user.put("signature", call.param("signature"));
        People.bindPlatform(user, call);
        return session(State.insert("users", user));
    }

    private static Object logout(Call call) {
        State.map("tokens").remove(call.param("token"));
        return new JSONObject();
    }

    /** Ids of the users the user follows and is followed by, of the magazines subscribed, owned, edited. */
    private static Object relations(Call call) {
        String id = user(call.param("token")).getString("id");
        JSONArray follow = new JSONArray();
        JSONArray fan = new JSONArray();
        for (Object row : State.table("follows")) {
            JSONObject f = (JSONObject) row;
            if (id.equals(f.getString("userId"))) {
                follow.add(f.getString("targetId"));
            }
            if (id.equals(f.getString("targetId"))) {
                fan.add(f.getString("userId"));
            }
        }
        JSONArray subscribed = new JSONArray();
        JSONArray own = new JSONArray();
        JSONArray managed = new JSONArray();
        for (Object row : State.table("mooks")) {
            JSONObject mook = (JSONObject) row;
            if (mook.getJSONArray("followerIds").contains(id)) {
                subscribed.add(mook.getString("id"));
            }
            if (id.equals(mook.getString("ownerId"))) {
                own.add(mook.getString("id"));
            } else if (mook.getJSONArray("authorIds").contains(id)) {
                managed.add(mook.getString("id"));
            }
        }
        JSONObject data = new JSONObject();
        data.put("followIds", follow);
        data.put("fanIds", fan);
        data.put("subscribedIds", subscribed);
        data.put("ownMookIds", own);
        data.put("managedMookIds", managed);
        return data;
    }

    /** The code last sent to the phone must be the one given; a right one is used up. */
    static void useSmsCode(Call call) {
        String sent = State.map("sms").getString(call.param("phone"));
        if (sent == null || !sent.equals(call.param("code"))) {
            throw refuse("验证码错误");
        }
        State.map("sms").remove(call.param("phone"));
    }

    /** A new session for the user: {"user", "token", "bind"}, what login and registration answer. */
    private static JSONObject session(JSONObject user) {
        String token = State.newToken();
        State.map("tokens").put(token, user.getString("id"));
        JSONObject data = new JSONObject();
        data.put("user", publicUser(user));
        data.put("token", token);
        data.put("bind", bind(user));
        return data;
    }

    /** The user's ways to log in (BindApi): 1 for each bound platform and the phone. */
    static JSONObject bind(JSONObject user) {
        JSONObject bind = new JSONObject();
        bind.put("qq", 0);
        bind.put("wechat", 0);
        bind.put("sina", 0);
        if (user.containsKey("bind")) {
            bind.putAll(user.getJSONObject("bind"));
        }
        bind.put("phone", user.getString("phone") == null ? 0 : 1);
        bind.put("phoneNumber", user.getString("phone"));
        return bind;
    }
}
