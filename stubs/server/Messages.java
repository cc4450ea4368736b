package server;

import static server.StubServer.refuse;
import static server.StubServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages and lives of the session user: notices, comments received, answers to invitations
 * to edit a magazine, the author lives (list, room, kick, stop: each told in the live's room through
 * LeanCloud), and logins on the web page whose QR code the app scanned.
 *
 * Tables: notices {userId (the one notified), type, fromId, articleId, mookId, isRead, time},
 * lives {title, desc, image, time, status 0 not started / 1 on / 2 ended, views, convId, majorIds,
 * adminIds, blockIds}; Reading's comments (a reply names its comment in replyTo), Mooks' invites
 * {mookId, userId, inviterId, status 0 waiting / 1 accepted / 2 rejected}; map webLogins (code
 * scanned -> user id). Users, articles, mooks and comments are shown as the other groups show them.
 */
final class Messages {

    private static final int PAGE_SIZE = 10;

    private Messages() {
    }

    static void register() {
        route("GET", Accounts.NEW + "/notice/list", Messages::notices);
        route("POST", Accounts.NEW + "/notice/delete", Messages::deleteNotice);
        route("GET", Accounts.NEW + "/comment/received", Messages::receivedComments);
        route("POST", Accounts.NEW + "/mook/invitation/accept", call -> answerInvitation(call, 1));
        route("POST", Accounts.NEW + "/mook/invitation/reject", call -> answerInvitation(call, 2));
        route("GET", Accounts.NEW + "/live/list", Messages::lives);
        route("GET", Accounts.NEW + "/live/info", Messages::live);
        route("POST", Accounts.NEW + "/live/kick", Messages::kick);
        route("POST", Accounts.NEW + "/live/stop", Messages::stopLive);
        route("POST", Accounts.NEW + "/user/web-login", Messages::webLogin);
    }

    private static Object notices(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        List<JSONObject> mine = new ArrayList<>();
        for (Object row : State.table("notices")) {
            if (me.equals(((JSONObject) row).getString("userId"))) {
                mine.add((JSONObject) row);
            }
        }
        mine.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        JSONArray list = new JSONArray();
        for (JSONObject notice : page(mine, call)) {
            JSONObject item = new JSONObject();
            item.put("id", notice.getString("id"));
            item.put("type", notice.getString("type"));
            item.put("time", notice.getString("time"));
            item.put("isRead", notice.getIntValue("isRead"));
            item.put("user", Reading.user(notice.getString("fromId")));
            item.put("article", article(notice.getString("articleId")));
            JSONObject mook = State.find("mooks", "id", notice.getString("mookId"));
            item.put("mook", mook == null ? null : Mooks.mookApi(mook));
            list.add(item);
        }
        return page(list);
    }

    private static Object deleteNotice(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        JSONObject notice = State.find("notices", "id", call.param("id"));
        if (notice == null || !me.equals(notice.getString("userId"))) {
            throw refuse("通知不存在");
        }
        State.table("notices").remove(notice);
        return new JSONObject();
    }

    /**
     * Tells userId what fromId did, where it happens in any group: a notice of the type ("follow",
     * "star", "subscribe", "mookHaveArticle", "starComment") about the article and the mook ("" for
     * none; a book's praise puts its "pookId" on the row returned). Nothing is told of what one
     * does to one's own things. The row, added or not.
     */
    static JSONObject notice(String userId, String type, String fromId, String articleId, String mookId) {
        JSONObject notice = new JSONObject();
        notice.put("userId", userId);
        notice.put("type", type);
        notice.put("fromId", fromId);
        notice.put("articleId", articleId);
        notice.put("mookId", mookId);
        notice.put("isRead", 0);
        notice.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return userId.equals(fromId) ? notice : State.insert("notices", notice);
    }

    /** Others' comments on the user's articles and others' replies to the user's comments. */
    private static Object receivedComments(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        List<JSONObject> received = new ArrayList<>();
        for (Object row : State.table("comments")) {
            JSONObject comment = (JSONObject) row;
            if (me.equals(comment.getString("userId"))) {
                continue;
            }
            JSONObject replied = State.find("comments", "id", comment.getString("replyTo"));
            JSONObject article = State.find("articles", "id", comment.getString("articleId"));
            if (replied != null ? me.equals(replied.getString("userId")) : article != null && me.equals(article.getString("authorId"))) {
                received.add(comment);
            }
        }
        received.sort((a, b) -> Long.compare(b.getLongValue("createdAt"), a.getLongValue("createdAt")));
        JSONArray list = new JSONArray();
        for (JSONObject comment : page(received, call)) {
            JSONObject mark = Reading.mark(comment);
            JSONObject article = article(comment.getString("articleId"));
            mark.put("article", article);
            mark.put("link", article == null ? null : article.getString("link"));
            list.add(mark);
        }
        JSONObject data = page(list);
        data.put("total", received.size());
        return data;
    }

    /** The invited user accepts (status 1: now an editor of the magazine) or rejects (2), once. */
    private static Object answerInvitation(Call call, int status) {
        String me = Accounts.user(call.param("token")).getString("id");
        JSONObject invitation = State.find("invites", "id", call.param("id"));
        if (invitation == null || !me.equals(invitation.getString("userId"))) {
            throw refuse("邀请不存在");
        }
        if (invitation.getIntValue("status") != 0) {
            throw refuse("邀请已处理");
        }
        JSONObject mook = Mooks.mook(invitation.getString("mookId"));
        invitation.put("status", status);
        if (status == 1 && !mook.getJSONArray("authorIds").contains(me)) {
            mook.getJSONArray("authorIds").add(me);
        }
        return new JSONObject();
    }

    private static Object lives(Call call) {
        Accounts.user(call.param("token"));
        List<JSONObject> all = new ArrayList<>();
        for (Object row : State.table("lives")) {
            all.add((JSONObject) row);
        }
        all.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        JSONArray list = new JSONArray();
        for (JSONObject live : page(all, call)) {
            list.add(live(live));
        }
        return page(list);
    }

    /** A live; entering it (refresh 0, not the room's periodic refresh) counts a view. */
    private static Object live(Call call) {
        Accounts.user(call.param("token"));
        JSONObject live = findLive(call.param("id"));
        if ("0".equals(call.param("refresh"))) {
            live.put("views", live.getIntValue("views") + 1);
        }
        return live(live);
    }

    /** An admin of the live blocks a user who is neither host nor admin from speaking. */
    private static Object kick(Call call) {
        JSONObject live = adminsLive(call, call.param("liveId"));
        String userId = call.param("userId");
        if (State.find("users", "id", userId) == null || live.getJSONArray("majorIds").contains(userId)
                || live.getJSONArray("adminIds").contains(userId)) {
            throw refuse("不能禁言该用户");
        }
        if (!live.getJSONArray("blockIds").contains(userId)) {
            live.getJSONArray("blockIds").add(userId);
        }
        JSONObject data = new JSONObject();
        data.put("removedUser", Mooks.user(userId));
        LeanCloud.postToLive(live, call, data.getJSONObject("removedUser").getString("nickname") + "被管理员禁言", 20, data);
        return new JSONObject();
    }

    private static Object stopLive(Call call) {
        JSONObject live = adminsLive(call, call.param("liveId"));
        if (live.getIntValue("status") != 1) {
            throw refuse("直播不在进行中");
        }
        live.put("status", 2);
        JSONObject data = new JSONObject();
        data.put("liveId", live.getIntValue("id"));
        LeanCloud.postToLive(live, call, "直播已经结束了", 30, data);
        return new JSONObject();
    }

    /** The web page showing the QR code c is logged in as the session user; a code logs in once. */
    private static Object webLogin(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        String code = call.param("url");
        if (code == null || code.isEmpty() || State.map("webLogins").containsKey(code)) {
            throw refuse("二维码已失效，请刷新网页");
        }
        State.map("webLogins").put(code, me);
        return new JSONObject();
    }

    private static JSONObject findLive(String id) {
        return State.get("lives", id, "直播不存在");
    }

    private static JSONObject adminsLive(Call call, String liveId) {
        String me = Accounts.user(call.param("token")).getString("id");
        JSONObject live = findLive(liveId);
        if (!live.getJSONArray("adminIds").contains(me)) {
            throw refuse("只有管理员可以这样做");
        }
        return live;
    }

    private static JSONObject live(JSONObject live) {
        String id = live.getString("id");
        JSONObject item = new JSONObject();
        item.put("id", live.getIntValue("id"));
        for (String key : new String[]{"title", "desc", "image", "time", "convId"}) {
            item.put(key, live.getString(key));
        }
        item.put("status", live.getIntValue("status"));
        item.put("views", live.getIntValue("views"));
        item.put("link", "garlalor://live?id=" + id);
        item.put("infoLink", "garlalor://liveInfo/get?id=" + id);
        item.put("shareLink", "https://www.app.example/live.html?id=" + id);
        item.put("major", users(live.getJSONArray("majorIds")));
        item.put("admin", users(live.getJSONArray("adminIds")));
        item.put("block", users(live.getJSONArray("blockIds")));
        return item;
    }

    private static JSONArray users(JSONArray ids) {
        JSONArray users = new JSONArray();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            users.add(Reading.user(ids.getString(i)));
        }
        return users;
    }

    private static JSONObject article(String id) {
        JSONObject article = State.find("articles", "id", id);
        return article == null ? null : Mooks.article(article);
    }

    /** The rows of the page asked for (from 1). */
    private static <T> List<T> page(List<T> rows, Call call) {
        int page = call.param("page") == null ? 1 : Math.max(1, Integer.parseInt(call.param("page")));
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    private static JSONObject page(JSONArray list) {
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("pageSize", PAGE_SIZE);
        return data;
    }
}
