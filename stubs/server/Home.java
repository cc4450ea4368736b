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
 * contest), and the old generation's start data (share keys, start image).
 *
 * Tables: "spotlights" (place "recommend" or "find", image, link), "findSections" (type as the
 * Find tab lays it out, title; items: the collections of that type, or with "tag" the articles of
 * that list), "matches" (contests: status 1 open), map "shareData".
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
        return user == null ? null : People.profile(user, null);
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
                item.put("article", Mooks.article(record));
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

    /** The 发现 tab: its banner, its sections with their items, and the newest open contest. */
    private static Object find(Call call) {
        JSONArray sections = new JSONArray();
        for (Object row : State.table("findSections")) {
            JSONObject record = (JSONObject) row;
            JSONArray items = new JSONArray();
            for (Object c : State.table("collections")) {
                JSONObject collection = (JSONObject) c;
                if (!record.containsKey("tag") && record.getIntValue("type") == collection.getIntValue("type")) {
                    items.add(Discover.itemView(collection, null));
                } else if (record.containsKey("tag") && record.getString("tag").equals(collection.getString("tag"))) {
                    for (JSONObject article : Discover.articles(collection.getJSONArray("articleIds"))) {
                        items.add(Discover.articleItem(article));
                    }
                }
            }
            JSONObject section = new JSONObject();
            section.put("type", record.getIntValue("type"));
            section.put("title", record.getString("title"));
            section.put("items", items);
            sections.add(section);
        }
        JSONObject contest = Contest.current();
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
