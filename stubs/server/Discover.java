package server;

import static server.StubServer.refuse;
import static server.StubServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Discover and search endpoints: magazines latest and hottest, subscribing to magazines and
 * serials, a serial with its articles and the user's reading progress, the user's serial cache,
 * the weekly and ranking lists, the items of a Find category, a story label's articles (new
 * generation), and the old generation's search of articles, magazines, books and users.
 *
 * Tables: "collections" (serials, compilations, today's items, lists: type as the Find tab's
 * sections; articleIds in reading order; a list is found by its "tag", the type of the Find
 * section that opens it or the ranking's 7, and without articleIds it ranks the articles by
 * praise), "serialProgress" (userId, collectionId, articleId, progress: a reader's last-read mark,
 * which Reading's reads move), "serialCache" (userId, collectionId), "labels" (articleIds,
 * featuredIds), "pooks".
 */
final class Discover {

    private static final int PAGE_SIZE = 20;

    private Discover() {
    }

    static void register() {
        route("GET", Accounts.NEW + "/mook/list", Discover::mooks);
        route("POST", Accounts.NEW + "/mook/subscribe", call -> subscribeMook(call, true));
        route("POST", Accounts.NEW + "/mook/unsubscribe", call -> subscribeMook(call, false));
        route("GET", Accounts.NEW + "/serial/detail", Discover::serial);
        route("POST", Accounts.NEW + "/serial/subscribe", Discover::subscribeSerial);
        route("POST", Accounts.NEW + "/serial/cache", Discover::cache);
        route("GET", Accounts.NEW + "/serial/cache", Discover::cached);
        route("POST", Accounts.NEW + "/serial/cache/delete", Discover::uncache);
        route("GET", Accounts.NEW + "/find/star", Discover::starList);
        route("GET", Accounts.NEW + "/find/items", Discover::findItems);
        route("GET", Accounts.NEW + "/label/articles", Discover::labelArticles);
        // old generation: /search/<kind>/<keyword>/<page>/<size>
        route("GET", Accounts.OLD + "/search/article", call -> search(call, "articles", "title", "desc"));
        route("GET", Accounts.OLD + "/search/mook", call -> search(call, "mooks", "title", "desc"));
        route("GET", Accounts.OLD + "/search/pook", call -> search(call, "pooks", "title", "desc"));
        route("GET", Accounts.OLD + "/search/user", call -> search(call, "users", "nickname", "signature"));
    }

    /** The logged-in user of an optional token, or null. */
    private static JSONObject viewer(String token) {
        return token == null ? null : State.find("users", "id", State.map("tokens").getString(token));
    }

    /** One page of records: {"list", "pagination": {"page", "isEnd", "totalPage"}}. */
    static JSONObject page(List<JSONObject> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        JSONArray list = new JSONArray();
        list.addAll(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        JSONObject pagination = new JSONObject();
        pagination.put("page", page);
        pagination.put("totalPage", Math.max(1, (all.size() + size - 1) / size));
        pagination.put("isEnd", from + size >= all.size() ? 1 : 0);
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("pagination", pagination);
        return data;
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static List<JSONObject> records(String table) {
        List<JSONObject> records = new ArrayList<>();
        for (Object row : State.table(table)) {
            records.add((JSONObject) row);
        }
        return records;
    }

    /** A collection as a CollectionItem, subscribed as seen by viewer (may be null). */
    static JSONObject itemView(JSONObject collection, JSONObject viewer) {
        JSONObject item = new JSONObject();
        item.put("id", collection.getIntValue("id"));
        item.put("title", collection.getString("title"));
        item.put("desc", collection.getString("desc"));
        item.put("image", collection.getString("image"));
        item.put("label", collection.getString("label"));
        item.put("updatedAt", collection.getString("updatedAt"));
        item.put("link", collection.containsKey("link") ? collection.getString("link")
                : "garlalor://serial?id=" + collection.getString("id"));
        item.put("articleCount", collection.containsKey("articleIds") ? collection.getJSONArray("articleIds").size() : 0);
        item.put("author", Reading.user(collection.getString("authorId")));
        item.put("subscribed", viewer != null && subscribers(collection).contains(viewer.getString("id")));
        return item;
    }

    /** An article as an entry of a list (CollectionItem). */
    static JSONObject articleItem(JSONObject article) {
        JSONObject item = new JSONObject();
        item.put("id", article.getIntValue("id"));
        item.put("title", article.getString("title"));
        item.put("desc", article.getString("desc"));
        item.put("image", article.getString("image"));
        item.put("link", "garlalor://article/get?id=" + article.getString("id"));
        item.put("author", Reading.user(article.getString("authorId")));
        return item;
    }

    private static JSONArray subscribers(JSONObject collection) {
        if (!collection.containsKey("subscriberIds")) {
            collection.put("subscriberIds", new JSONArray());
        }
        return collection.getJSONArray("subscriberIds");
    }

    private static JSONObject collection(String id) {
        return State.get("collections", id, "连载不存在");
    }

    static List<JSONObject> articles(JSONArray ids) {
        List<JSONObject> articles = new ArrayList<>();
        for (Object id : ids) {
            JSONObject article = State.find("articles", "id", id);
            if (article != null) {
                articles.add(article);
            }
        }
        return articles;
    }

    /** order "hot": most subscribers first; else newest first. */
    private static Object mooks(Call call) {
        List<JSONObject> mooks = records("mooks");
        if ("hot".equals(call.param("order"))) {
            mooks.sort(Comparator.comparingInt((JSONObject m) -> m.getJSONArray("followerIds").size()).reversed());
        } else {
            mooks.sort(Comparator.comparing((JSONObject m) -> m.getString("createdAt")).reversed());
        }
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject mook : mooks) {
            views.add(Mooks.mookApi(mook));
        }
        return page(views, number(call.param("page"), 1), PAGE_SIZE);
    }

    private static Object subscribeMook(Call call, boolean subscribe) {
        String userId = Accounts.user(call.param("token")).getString("id");
        JSONObject mook = Mooks.mook(call.param("mookId"));
        JSONArray followers = mook.getJSONArray("followerIds");
        boolean subscribed = followers.remove(userId);
        if (subscribe) {
            followers.add(userId);
            if (!subscribed) {
                Messages.notice(mook.getString("ownerId"), "subscribe", userId, "", mook.getString("id"));
            }
        }
        return new JSONObject();
    }

    private static Object serial(Call call) {
        JSONObject viewer = viewer(call.param("token"));
        JSONObject collection = collection(call.param("id"));
        JSONArray articles = new JSONArray();
        for (JSONObject article : articles(collection.getJSONArray("articleIds"))) {
            articles.add(Reading.summary(article));
        }
        JSONObject progress = null;
        JSONObject row = viewer == null ? null
                : userRow("serialProgress", viewer.getString("id"), collection.getString("id"));
        if (row != null) {
            progress = new JSONObject();
            progress.put("id", collection.getIntValue("id"));
            progress.put("link", "garlalor://article/get?id=" + row.getString("articleId")
                    + "&progress=" + row.getString("progress"));
        }
        JSONObject data = new JSONObject();
        data.put("collection", itemView(collection, viewer));
        data.put("articles", articles);
        data.put("progress", progress);
        return data;
    }

    private static Object subscribeSerial(Call call) {
        String userId = Accounts.user(call.param("token")).getString("id");
        JSONArray subscribers = subscribers(collection(call.param("id")));
        subscribers.remove(userId);
        if ("1".equals(call.param("subscribe"))) {
            subscribers.add(userId);
        }
        return new JSONObject();
    }

    /** The reader's last-read mark in each serial holding the article: moved to it (at its start), or kept. */
    static void markRead(String userId, String articleId) {
        for (JSONObject serial : records("collections")) {
            if (serial.getIntValue("type") == 6 && serial.getJSONArray("articleIds").contains(articleId)) {
                JSONObject row = ownRow("serialProgress", userId, serial.getString("id"));
                if (!articleId.equals(row.getString("articleId"))) {
                    row.put("articleId", articleId);
                    row.put("progress", "0");
                }
            }
        }
    }

    /** The user's row of a serial in the table, added when there is none. */
    private static JSONObject ownRow(String table, String userId, String collectionId) {
        JSONObject row = userRow(table, userId, collectionId);
        if (row == null) {
            row = new JSONObject();
            row.put("userId", userId);
            row.put("collectionId", collectionId);
            State.insert(table, row);
        }
        return row;
    }

    /** The user's row of a serial in the table (serialProgress, serialCache), or null. */
    private static JSONObject userRow(String table, String userId, String collectionId) {
        for (JSONObject row : records(table)) {
            if (userId.equals(row.getString("userId")) && collectionId.equals(row.getString("collectionId"))) {
                return row;
            }
        }
        return null;
    }

    private static Object cache(Call call) {
        String userId = Accounts.user(call.param("token")).getString("id");
        ownRow("serialCache", userId, collection(call.param("id")).getString("id"));
        return new JSONObject();
    }

    /** The user's cached serials, last cached first. */
    private static Object cached(Call call) {
        JSONObject user = Accounts.user(call.param("token"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject row : records("serialCache")) {
            JSONObject collection = State.find("collections", "id", row.getString("collectionId"));
            if (user.getString("id").equals(row.getString("userId")) && collection != null) {
                items.add(0, itemView(collection, user));
            }
        }
        return page(items, number(call.param("page"), 1), PAGE_SIZE);
    }

    private static Object uncache(Call call) {
        String userId = Accounts.user(call.param("token")).getString("id");
        JSONObject row = userRow("serialCache", userId, String.valueOf(call.param("id")));
        if (row == null) {
            throw refuse("不在缓存中");
        }
        State.table("serialCache").remove(row);
        return new JSONObject();
    }

    /** The list of the tag: its articles in order, or, without any, all articles by praise. */
    private static Object starList(Call call) {
        JSONObject list = null;
        for (JSONObject collection : records("collections")) {
            if (collection.containsKey("tag") && collection.getString("tag").equals(call.param("tag"))) {
                list = collection;
            }
        }
        if (list == null) {
            throw refuse("榜单不存在");
        }
        List<JSONObject> articles;
        if (list.containsKey("articleIds")) {
            articles = articles(list.getJSONArray("articleIds"));
        } else {
            articles = records("articles");
            articles.sort(Comparator.comparingInt((JSONObject a) -> a.getIntValue("praiseCount")).reversed());
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject article : articles) {
            items.add(articleItem(article));
        }
        JSONObject data = page(items, number(call.param("page"), 1), PAGE_SIZE);
        data.put("header", itemView(list, viewer(call.param("token"))));
        return data;
    }

    private static Object findItems(Call call) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject collection : records("collections")) {
            if (collection.getString("type").equals(call.param("tag"))) {
                items.add(itemView(collection, null));
            }
        }
        return page(items, number(call.param("page"), 1), PAGE_SIZE);
    }

    /** order "featured": the label's featured articles; else all its articles, newest first. */
    private static Object labelArticles(Call call) {
        JSONObject label = State.get("labels", call.param("label"), "标签不存在");
        List<JSONObject> articles;
        if ("featured".equals(call.param("order"))) {
            articles = articles(label.getJSONArray("featuredIds"));
        } else {
            articles = articles(label.getJSONArray("articleIds"));
            articles.sort(Comparator.comparing((JSONObject a) -> a.getString("createdAt")).reversed());
        }
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject article : articles) {
            views.add(Reading.summary(article));
        }
        return page(views, number(call.param("page"), 1), PAGE_SIZE);
    }

    /** Records of the table whose fields hold the keyword (arg 0), arg 1 the page, arg 2 its size. */
    private static Object search(Call call, String table, String... fields) {
        String keyword = call.arg(0);
        if (keyword == null || keyword.trim().isEmpty()) {
            throw refuse("请输入关键字");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : records(table)) {
            for (String field : fields) {
                if (record.getString(field) != null && record.getString(field).contains(keyword)) {
                    switch (table) {
                        case "articles":
                            found.add(Reading.summary(record));
                            break;
                        case "mooks":
                            found.add(Mooks.mookApi(record));
                            break;
                        case "pooks":
                            found.add(Books.pookApi(record, null, false));
                            break;
                        default:
                            found.add(Reading.user(record.getString("id")));
                    }
                    break;
                }
            }
        }
        return page(found, number(call.arg(1), 1), number(call.arg(2), PAGE_SIZE));
    }
}
