package server;

import static server.StubServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

/**
 * Stand-in for LeanCloud's server as the app's server uses it: messages posted into IM
 * conversations on the app server's word (Mooks: an invitation to edit a magazine, type 10, in the
 * private chat of the two users; Messages: a mute, type 20, and the end of a live, type 30, in the
 * live's room). The IM stand-in in the app (com.avos.avoscloud.im.v2) asks for them at
 * https://im.leancloud.example/messages when a client opens and while one is open, and delivers
 * each once, as any message, to the open clients of the conversation's members.
 *
 * Table imMessages {id (unique across resets: the IM message id), convId, members (the private
 * chat's two users; a live room's are those in it), attributes (the conversation's), text, attrs
 * (type, and under "data" or "live_data" what the app's IM handlers read, with the sender as "user")}.
 */
final class LeanCloud {

    static final String HOST = "im.leancloud.example";

    private LeanCloud() {
    }

    static void register() {
        route("GET", HOST + "/messages", call -> State.table("imMessages"));
    }

    /** Into the private chat of two users, named as the app names it (ChatPresenterImpl), from the first. */
    static void postToChat(String from, String to, String text, int type, JSONObject data) {
        String conversation = from.compareTo(to) < 0 ? "chat_" + from + "_" + to : "chat_" + to + "_" + from;
        post(conversation, from, new JSONArray(Arrays.asList(from, to)), new JSONObject(), text, type, "data", data);
    }

    /** Into a live's room, from the session user of the call. */
    static void postToLive(JSONObject live, Call call, String text, int type, JSONObject liveData) {
        JSONObject attributes = new JSONObject();
        attributes.put("conversationType", "live");
        post(live.getString("convId"), Accounts.user(call.param("token")).getString("id"), new JSONArray(), attributes,
                text, type, "live_data", liveData);
    }

    private static void post(String convId, String from, JSONArray members, JSONObject attributes, String text,
                             int type, String dataKey, JSONObject data) {
        data.put("user", Mooks.user(from));
        JSONObject attrs = new JSONObject();
        attrs.put("type", type);
        attrs.put(dataKey, data);
        JSONObject message = new JSONObject();
        message.put("id", State.newToken());
        message.put("convId", convId);
        message.put("members", members);
        message.put("attributes", attributes);
        message.put("text", text);
        message.put("attrs", attrs);
        State.table("imMessages").add(message);
    }
}
