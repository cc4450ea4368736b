package server;

import static server.StubServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen's endpoints: the 推荐 feed (published articles, newest first, paged by
 * publishing time) with its banner, the 关注 feed of the session user (what the users they follow
 * did, what the magazines they subscribe took in), the 发现 tab (banner, sections, the open
 * contest), a user's profile, and the old generation's start data (share keys, start image).
 */
final class Home {

    /** Articles of one 推荐 page. */
    static final int RECOMMEND_PAGE = 5;
    /** Rows of one 关注 page. */
    static final int SUBSCRIBE_PAGE = 10;

    private Home() {
    }

    static void register() {
        route("GET", Accounts.NEW + "/main/recommend", Home::recommend);
        route("GET", Accounts.NEW + "/main/subscribe", Home::subscribe);
        route("GET", Accounts.NEW + "/main/find", Home::find);
        route("GET", Accounts.OLD + "/main/share-data", call -> State.map("shareData"));
    }

    private static long number(String value) {
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static long time(JSONObject record) {
        return number(record.getString("createdAt"));
    }

    /** A user as lists show one: public fields and the user's link. */
    static JSONObject user(String id) {
        JSONObject user = State.find("users", "id", id);
        if (user == null) {
            return null;
        }
        JSONObject shown = Accounts.publicUser(user);
        shown.put("link", "garlalor://user?id=" + id);
        return shown;
    }

    /** An article as lists show one: its fields, link and author. */
    static JSONObject article(JSONObject record) {
        JSONObject shown = (JSONObject) record.clone();
        shown.remove("articleHtml");
        shown.put("link", "garlalor://article/get?id=" + record.getString("id"));
        shown.put("author", user(record.getString("authorId")));
        return shown;
    }

    private static String mookLink(JSONObject mook) {
        return "garlalor://mook?id=" + mook.getString("id");
    }

    /** The banner of a tab ("recommend" or "find"). */
    private static JSONArray spotlights(String place) {
        JSONArray shown = new JSONArray();
        for (Object row : State.table("spotlights")) {
            JSONObject spotlight = (JSONObject) row;
            if (place.equals(spotlight.getString("place"))) {
                JSONObject item = new JSONObject();
                item.put("image", spotlight.getString("image"));
                item.put("link", spotlight.getString("link"));
                shown.add(item);
            }
        }
        return shown;
    }

    /** Published articles, newest first. */
    private static List<JSONObject> published() {
        List<JSONObject> articles = new ArrayList<>();
        for (Object row : State.table("articles")) {
            if (((JSONObject) row).getIntValue("status") == 1) {
                articles.add((JSONObject) row);
            }
        }
        articles.sort(Comparator.comparingLong(Home::time).reversed());
        return articles;
    }

    /**
     * type 1: every article published after maxTime; type 0: the newest page, or with minTime
     * the page published before it.
     */
    private static Object recommend(Call call) {
        long minTime = number(call.param("minTime"));
        long maxTime = number(call.param("maxTime"));
        boolean newer = "1".equals(call.param("type"));
        List<JSONObject> feed = published();
        JSONArray articles = new JSONArray();
        for (JSONObject record : feed) {
            long time = time(record);
            boolean wanted = newer ? time > maxTime : minTime == 0 || time < minTime;
            if (wanted && (newer || articles.size() < RECOMMEND_PAGE)) {
                JSONObject item = new JSONObject();
                item.put("article", article(record));
                item.put("extra", new JSONObject());
                articles.add(item);
            }
        }
        JSONObject data = new JSONObject();
        data.put("articles", articles);
        data.put("count", feed.size());
        data.put("spotlight", spotlights("recommend"));
        return data;
    }

    /** One row of the 关注 feed; operators join in as they are found. */
    private static JSONObject row(Map<String, JSONObject> rows, int type, String info, String title, String desc,
                                  String link, long time) {
        JSONObject row = rows.get(type + " " + info);
        if (row == null) {
            row = new JSONObject();
            row.put("type", type);
            JSONObject shown = new JSONObject();
            shown.put("title", title);
            shown.put("desc", desc);
            shown.put("link", link);
            row.put("info", shown);
            row.put("operators", new JSONArray());
            row.put("time", 0L);
            rows.put(type + " " + info, row);
        }
        row.put("time", Math.max(row.getLongValue("time"), time));
        return row;
    }

    private static void operator(JSONObject row, String nickname, String title, String link) {
        JSONObject operator = new JSONObject();
        operator.put("nickname", nickname);
        operator.put("title", title);
        operator.put("link", link);
        row.getJSONArray("operators").add(operator);
    }

    /**
     * For the session user: articles the followed users published (0), articles the subscribed
     * magazines hold (1), users the followed users followed (2, for follows with a time) and
     * magazines they created (3); newest first, one row per thing with everyone who did it.
     */
    private static Object subscribe(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        List<String> followed = new ArrayList<>();
        for (Object row : State.table("follows")) {
            JSONObject follow = (JSONObject) row;
            if (me.equals(follow.getString("userId"))) {
                followed.add(follow.getString("targetId"));
            }
        }
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject article : published()) {
            String id = article.getString("id");
            String link = "garlalor://article/get?id=" + id;
            if (followed.contains(article.getString("authorId"))) {
                JSONObject author = user(article.getString("authorId"));
                operator(row(rows, 0, id, article.getString("title"), article.getString("desc"), link, time(article)),
                        author.getString("nickname"), "", author.getString("link"));
            }
            for (Object mookId : article.getJSONArray("mookIds")) {
                JSONObject mook = State.find("mooks", "id", mookId);
                if (mook != null && mook.getJSONArray("followerIds").contains(me)) {
                    operator(row(rows, 1, id, article.getString("title"), article.getString("desc"), link, time(article)),
                            "", mook.getString("title"), mookLink(mook));
                }
            }
        }
        for (Object row : State.table("follows")) {
            JSONObject follow = (JSONObject) row;
            JSONObject target = user(follow.getString("targetId"));
            if (followed.contains(follow.getString("userId")) && follow.containsKey("createdAt") && target != null) {
                JSONObject who = user(follow.getString("userId"));
                operator(row(rows, 2, target.getString("id"), target.getString("nickname"), target.getString("signature"),
                        target.getString("link"), time(follow)), who.getString("nickname"), "", who.getString("link"));
            }
        }
        for (Object row : State.table("mooks")) {
            JSONObject mook = (JSONObject) row;
            if (followed.contains(mook.getString("ownerId"))) {
                JSONObject owner = user(mook.getString("ownerId"));
                operator(row(rows, 3, mook.getString("id"), mook.getString("title"), mook.getString("desc"), mookLink(mook),
                        time(mook)), owner.getString("nickname"), "", owner.getString("link"));
            }
        }
        List<JSONObject> feed = new ArrayList<>(rows.values());
        feed.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("time")).reversed());
        int page = (int) Math.max(1, number(call.param("page")));
        JSONArray shown = new JSONArray();
        for (int i = (page - 1) * SUBSCRIBE_PAGE; i < feed.size() && i < page * SUBSCRIBE_PAGE; i++) {
            JSONObject row = feed.get(i);
            row.put("time", String.valueOf(row.getLongValue("time")));
            shown.add(row);
        }
        return shown;
    }

    /** A section item: the article, user or magazine it names, as it is now. */
    private static JSONObject item(JSONObject ref) {
        JSONObject item = new JSONObject();
        item.put("id", ref.getIntValue("id"));
        String kind = ref.getString("kind");
        if ("article".equals(kind)) {
            JSONObject article = State.find("articles", "id", ref.getString("id"));
            item.put("title", article.getString("title"));
            item.put("image", article.getString("image"));
            item.put("link", "garlalor://article/get?id=" + article.getString("id"));
        } else if ("user".equals(kind)) {
            JSONObject user = user(ref.getString("id"));
            item.put("title", user.getString("nickname"));
            item.put("image", user.getString("avatar"));
            item.put("link", user.getString("link"));
        } else {
            JSONObject mook = State.find("mooks", "id", ref.getString("id"));
            item.put("title", mook.getString("title"));
            item.put("image", mook.getString("bgsrc"));
            item.put("link", mookLink(mook));
        }
        return item;
    }

    /** The 发现 tab: its banner, its sections with their items, and the newest open contest. */
    private static Object find(Call call) {
        JSONArray sections = new JSONArray();
        for (Object row : State.table("collections")) {
            JSONObject collection = (JSONObject) row;
            JSONObject section = new JSONObject();
            section.put("type", collection.getIntValue("type"));
            section.put("title", collection.getString("title"));
            JSONArray items = new JSONArray();
            for (Object ref : collection.getJSONArray("items")) {
                items.add(item((JSONObject) ref));
            }
            section.put("items", items);
            sections.add(section);
        }
        JSONObject contest = null;
        for (Object row : State.table("matches")) {
            JSONObject match = (JSONObject) row;
            if (match.getIntValue("status") == 1 && (contest == null || time(match) > time(contest))) {
                contest = match;
            }
        }
        JSONObject data = new JSONObject();
        data.put("spotlight", spotlights("find"));
        data.put("collection", sections);
        if (contest != null) {
            JSONObject activity = new JSONObject();
            activity.put("image", contest.getString("image"));
            activity.put("link", contest.getString("link"));
            data.put("activity", activity);
        }
        return data;
    }

    /** A user with the numbers followed (starCount) and following (fansCount) and whether the session user follows. */
}
