package server;

import static server.StubServer.refuse;
import static server.StubServer.route;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The contest: contests (table "matches", status 1 open; the current one is the newest open),
 * their web page (https://www.app.example/match?id=N), the entries users make for them (table
 * "matchEntries": userId, matchId, title, desc, tagName, type 1 long form or 0 short, status,
 * articleIds: the chapters in order, 0 for an empty one), the teams (table "teams") and the
 * shortlist.
 *
 * An entry's status: 1 draft, 2 submitted and waiting, 3 in review, 4 refused at the first review,
 * 5 shortlisted. A draft holds nothing back; a submitted entry needs every chapter filled, a long
 * one also a title, 30000 words and a synopsis of 200 characters; an article is in one submitted
 * entry at most; once in review, its chapters stay.
 */
final class Contest {

    static final int DRAFT = 1;
    static final int SHORTLISTED = 5;

    private Contest() {
    }

    static void register() {
        String api = Accounts.NEW;
        route("GET", api + "/match/list", Contest::entries);
        route("GET", api + "/match/detail", Contest::detail);
        route("GET", api + "/match/teams", call -> teams());
        route("POST", api + "/match/upload", Contest::upload);
        route("POST", api + "/match/save", Contest::save);
        route("GET", api + "/match/ruwei", Contest::shortlist);
        route("GET", "www.app.example/match", Contest::page);
    }

    /** The newest open contest, or null. */
    static JSONObject current() {
        JSONObject contest = null;
        for (Object row : State.table("matches")) {
            JSONObject match = (JSONObject) row;
            if (match.getIntValue("status") == 1
                    && (contest == null || match.getLongValue("createdAt") > contest.getLongValue("createdAt"))) {
                contest = match;
            }
        }
        return contest;
    }

    /**
     * The user's articles as the contest's picker lists them: status 0 free, 2 in a submitted
     * entry (waiting or in review), 3 in a shortlisted one.
     */
    static void markEntries(String userId, List<JSONObject> articles) {
        for (JSONObject article : articles) {
            int status = 0;
            for (JSONObject entry : entriesOf(userId)) {
                if (holds(entry, article.getString("id"))) {
                    int s = entry.getIntValue("status");
                    status = s == SHORTLISTED ? 3 : s == 2 || s == 3 ? 2 : status;
                }
            }
            article.put("status", status);
        }
    }

    private static List<JSONObject> entriesOf(String userId) {
        List<JSONObject> entries = new ArrayList<>();
        for (Object row : State.table("matchEntries")) {
            if (userId.equals(((JSONObject) row).getString("userId"))) {
                entries.add((JSONObject) row);
            }
        }
        return entries;
    }

    private static boolean holds(JSONObject entry, String articleId) {
        for (Object id : entry.getJSONArray("articleIds")) {
            if (String.valueOf(id).equals(articleId)) {
                return true;
            }
        }
        return false;
    }

    /** An entry with its articles; the owner's view (full) carries their text for the editor. */
    private static JSONObject view(JSONObject entry, boolean full) {
        JSONObject view = entry.clone();
        JSONArray articles = new JSONArray();
        for (Object id : entry.getJSONArray("articleIds")) {
            JSONObject article = State.find("articles", "id", id);
            if (article != null) {
                JSONObject shown = Mooks.article(article);
                if (full) {
                    shown.put("articleHtml", article.getString("articleHtml"));
                }
                articles.add(shown);
            }
        }
        view.put("articles", articles);
        return view;
    }

    /** The session user's entries, of one contest (matchId) or all (0). */
    private static Object entries(Call call) {
        String id = Accounts.user(call.param("token")).getString("id");
        String matchId = call.param("matchId");
        JSONArray entries = new JSONArray();
        for (JSONObject entry : entriesOf(id)) {
            if (matchId == null || "0".equals(matchId) || matchId.equals(entry.getString("matchId"))) {
                entries.add(view(entry, false));
            }
        }
        return entries;
    }

    private static JSONObject own(Call call, JSONObject user) {
        JSONObject entry = State.find("matchEntries", "id", call.param("id"));
        if (entry == null || !user.getString("id").equals(entry.getString("userId"))) {
            throw refuse("作品不存在");
        }
        return entry;
    }

    private static Object detail(Call call) {
        return view(own(call, Accounts.user(call.param("token"))), true);
    }

    private static Object teams() {
        JSONObject data = new JSONObject();
        data.put("list", State.table("teams"));
        return data;
    }

    /** A new entry of the current contest. */
    private static Object upload(Call call) {
        JSONObject user = Accounts.user(call.param("token"));
        JSONObject contest = current();
        if (contest == null) {
            throw refuse("暂无进行中的赛事");
        }
        JSONObject entry = new JSONObject();
        entry.put("userId", user.getString("id"));
        entry.put("matchId", contest.getString("id"));
        entry.put("createdAt", String.valueOf(System.currentTimeMillis() / 1000));
        fill(entry, call, user, call.param("status"));
        return view(State.insert("matchEntries", entry), false);
    }

    /** Changes an entry of the user's; once submitted, its status is no longer the user's to set. */
    private static Object save(Call call) {
        JSONObject user = Accounts.user(call.param("token"));
        JSONObject entry = own(call, user);
        int status = entry.getIntValue("status");
        if (status == 3 || status == 4) {
            List<Object> ids = JSON.parseArray(String.valueOf(call.param("articleIds")));
            if (ids == null || !ids.containsAll(entry.getJSONArray("articleIds"))) {
                throw refuse("审核中的章节不能更换");
            }
        }
        fill(entry, call, user, status == DRAFT ? call.param("status") : String.valueOf(status));
        return view(entry, false);
    }

    private static void fill(JSONObject entry, Call call, JSONObject user, String status) {
        JSONArray ids = JSON.parseArray(String.valueOf(call.param("articleIds")));
        if (ids == null || ids.isEmpty()) {
            throw refuse("请选择文章");
        }
        String title = call.param("title") == null ? "" : call.param("title");
        String desc = call.param("desc") == null ? "" : call.param("desc");
        int type = Integer.parseInt(call.param("type"));
        int words = 0;
        for (Object id : ids) {
            JSONObject article = State.find("articles", "id", id);
            if (!"0".equals(String.valueOf(id)) && (article == null || !user.getString("id").equals(article.getString("authorId")))) {
                throw refuse("只能选择自己的文章");
            }
            words += article == null ? 0 : article.getIntValue("wordsCount");
        }
        if (Integer.parseInt(status) != DRAFT) {
            if (ids.contains(0)) {
                throw refuse("您有章节未添加文章");
            }
            if (type == 1 && (title.isEmpty() || words < 30000 || desc.length() < 200)) {
                throw refuse(title.isEmpty() ? "请输入标题" : words < 30000 ? "您的稿件不足3万字，还无法投稿哦~" : "内容简介要200字以上哦");
            }
            for (JSONObject other : entriesOf(user.getString("id"))) {
                int s = other.getIntValue("status");
                for (Object id : ids) {
                    if (other != entry && s != DRAFT && s != 4 && holds(other, String.valueOf(id))) {
                        throw refuse("《" + State.find("articles", "id", id).getString("title") + "》已在其他参赛作品中");
                    }
                }
            }
        }
        entry.put("title", title);
        entry.put("desc", desc);
        entry.put("tagName", call.param("tagName"));
        entry.put("type", type);
        entry.put("status", Integer.parseInt(status));
        entry.put("articleIds", ids);
    }

    /** The shortlisted entries of a contest (matchId 0: the current one), a page at a time. */
    private static Object shortlist(Call call) {
        String matchId = call.param("matchId");
        if (matchId == null || "0".equals(matchId)) {
            JSONObject contest = current();
            matchId = contest == null ? "" : contest.getString("id");
        }
        List<JSONObject> list = new ArrayList<>();
        for (Object row : State.table("matchEntries")) {
            JSONObject entry = (JSONObject) row;
            if (matchId.equals(entry.getString("matchId")) && entry.getIntValue("status") == SHORTLISTED) {
                list.add(view(entry, false));
            }
        }
        list.sort(Comparator.comparingLong(e -> e.getLongValue("createdAt")));
        return People.page(list, call.param("page"));
    }

    /**
     * A contest's web page: its title and picture, and the buttons that ask the app
     * (garlalor.nativeCallback) to take part or to show the user's entries.
     */
    private static Object page(Call call) {
        JSONObject contest = State.find("matches", "id", call.param("id"));
        if (contest == null) {
            return new StubServer.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<html><head><title>" + contest.getString("title") + "</title></head><body>"
                + "<h1>" + contest.getString("title") + "</h1><img src=\"" + contest.getString("image") + "\">"
                + "<button onclick=\"garlalor.nativeCallback('competition','0')\">我要参赛</button>"
                + "<button onclick=\"garlalor.nativeCallback('competition','1')\">我的作品</button>"
                + "</body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
