package server;

import static server.StubServer.refuse;
import static server.StubServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.Year;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The old generation's endpoints (config.Config's URLs, GET arguments in the path) that the old
 * screens with no newer copy call: the daily themes ("subjects": the product feed, one theme, the
 * themes of a time span, the months that have themes), the more-articles list, authors by update
 * and by ranking, a topic's authors ("parties"), whom a user follows and following by link, the
 * timeline of the followed users, praise and reprint notices, a magazine's articles, one column's
 * articles, searching a magazine's articles and moving one into a column.
 *
 * Tables: "subjects" {title, desc, image, createdAt, items [{type 0 article, 1 magazine, 2 book,
 * 3 poem; refId; tag; color}]}, "parties" {title, desc, image, color, fontColor, userIds},
 * "reprints" {articleId, mookId, userId who reprinted, createdAt} (Mooks adds one when a
 * magazine's runner reprints another author's article). Praise notices are the "star" rows of
 * Messages' "notices".
 */
final class OldScreens {

    private OldScreens() {
    }

    static void register() {
        String old = Accounts.OLD + "/";
        route("GET", old + "subject/recommend", call -> page(subjects(0, Long.MAX_VALUE), call.arg(0), null));
        route("GET", old + "subject/recommend-time", call -> page(subjects(number(call.arg(2)), number(call.arg(3))), call.arg(0), call.arg(1)));
        route("GET", old + "subject/subject", OldScreens::subject);
        route("GET", old + "subject/time", call -> months());
        route("GET", old + "index/hot-article", call -> page(hotArticles(), call.arg(0), call.arg(1)));
        route("GET", old + "party/authors-update", call -> page(authors(false), call.arg(0), call.arg(1)));
        route("GET", old + "party/authors-rank", call -> page(authors(true), call.arg(0), call.arg(1)));
        route("GET", old + "party/party-authors", OldScreens::partyAuthors);
        route("GET", old + "user/all-follows", OldScreens::follows);
        route("GET", old + "action/follow", call -> follow(call, true));
        route("GET", old + "action/un-follow", call -> follow(call, false));
        route("GET", old + "notify/time-line", OldScreens::timeline);
        route("GET", old + "notify/recommends", OldScreens::praises);
        route("GET", old + "notify/reprint", OldScreens::reprints);
        route("GET", old + "mook/mook-articles", call -> page(inMook(Mooks.mook(call.arg(0)), null, ""), call.arg(1), call.arg(2)));
        route("GET", old + "mook/mook-column", call -> page(inMook(mookOfColumn(call.arg(0)), call.arg(0), ""), call.arg(1), call.arg(2)));
        route("GET", old + "search/mook-articles", call -> page(inMook(Mooks.mook(call.arg(1)), null, call.arg(0)), call.arg(3), call.arg(4)));
        route("POST", old + "article/move-to-column", call -> Mooks.setColumn(call, mookOfColumn(call.param("colId")), call.param("colId")));
    }

    // ---- themes ----

    /** Themes published in [from, to] (seconds), newest first, as the app reads them (Product). */
    private static List<JSONObject> subjects(long from, long to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject subject : newestFirst("subjects")) {
            long time = subject.getLongValue("createdAt");
            if (time >= from && time <= to) {
                list.add(product(subject));
            }
        }
        return list;
    }

    private static Object subject(Call call) {
        JSONObject subject = State.get("subjects", call.arg(0), "主题不存在");
        JSONObject data = new JSONObject();
        data.put("subject", product(subject));
        return data;
    }

    /** The months that have themes, by year: {"2025": [12, 11]}, the newest first. */
    private static Object months() {
        Map<String, JSONArray> years = new LinkedHashMap<>();
        for (JSONObject subject : newestFirst("subjects")) {
            ZonedDateTime time = Instant.ofEpochSecond(subject.getLongValue("createdAt")).atZone(ZoneId.systemDefault());
            JSONArray months = years.computeIfAbsent(String.valueOf(time.getYear()), year -> new JSONArray());
            if (!months.contains(time.getMonthValue())) {
                months.add(time.getMonthValue());
            }
        }
        return new JSONObject(new LinkedHashMap<String, Object>(years));
    }

    private static JSONObject product(JSONObject subject) {
        JSONObject product = new JSONObject();
        product.put("title", subject.getString("title"));
        product.put("desc", subject.getString("desc"));
        product.put("image", subject.getString("image"));
        product.put("link", "garlalor://subject?id=" + subject.getString("id"));
        product.put("createdat", subject.getString("createdAt"));
        JSONArray items = new JSONArray();
        for (Object row : subject.getJSONArray("items")) {
            JSONObject item = (JSONObject) row;
            JSONObject shown = new JSONObject();
            shown.put("type", item.getString("type"));
            shown.put("tag", item.getString("tag"));
            shown.put("color", item.getString("color"));
            shown.put("createdAt", subject.getString("createdAt"));
            shown.put("order", items.size());
            shown.put("detail", detail(item.getString("type"), item.getString("refId")));
            items.add(shown);
        }
        product.put("items", items);
        return product;
    }

    /** What an item of a theme points at: a magazine (1), a book (2), else an article. */
    private static JSONObject detail(String type, String id) {
        JSONObject record;
        String link;
        String owner;
        String image;
        if ("1".equals(type)) {
            record = Mooks.mook(id);
            link = "garlalor://mook?id=" + id;
            owner = record.getString("ownerId");
            image = record.getString("bgsrc");
        } else if ("2".equals(type)) {
            record = State.find("pooks", "id", id);
            link = "garlalor://pook?id=" + id;
            owner = record.getString("authorId");
            image = record.getString("bgsrc");
        } else {
            record = State.find("articles", "id", id);
            link = "garlalor://article/get?id=" + id;
            owner = record.getString("authorId");
            image = record.getString("image");
        }
        JSONObject detail = new JSONObject();
        detail.put("id", id);
        detail.put("name", record.getString("title"));
        detail.put("desc", record.getString("desc"));
        detail.put("image", image);
        detail.put("link", link);
        JSONObject ownerName = new JSONObject();
        ownerName.put("name", State.find("users", "id", owner).getString("nickname"));
        detail.put("owner", ownerName);
        return detail;
    }

    // ---- lists ----

    private static List<JSONObject> published() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject article : newestFirst("articles")) {
            if (article.getIntValue("status") == 1) {
                list.add(article);
            }
        }
        return list;
    }

    /** The most read articles first. */
    private static List<JSONObject> hotArticles() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject article : published()) {
            list.add(Mooks.article(article));
        }
        list.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("views")).reversed());
        return list;
    }

    /**
     * Users who published: by ranking (the praise their articles got, most first) or by update
     * (their newest article first), each with their two newest articles.
     */
    private static List<JSONObject> authors(boolean ranking) {
        Map<String, List<JSONObject>> byAuthor = new LinkedHashMap<>();
        for (JSONObject article : published()) {
            byAuthor.computeIfAbsent(article.getString("authorId"), id -> new ArrayList<>()).add(article);
        }
        List<String> ids = new ArrayList<>(byAuthor.keySet());
        if (ranking) {
            ids.sort(Comparator.comparingInt((String id) -> praise(byAuthor.get(id))).reversed());
        }
        List<JSONObject> list = new ArrayList<>();
        for (String id : ids) {
            JSONObject author = author(id);
            JSONArray articles = new JSONArray();
            for (JSONObject article : byAuthor.get(id).subList(0, Math.min(2, byAuthor.get(id).size()))) {
                articles.add(Mooks.article(article));
            }
            author.put("articles", articles);
            list.add(author);
        }
        return list;
    }

    private static int praise(List<JSONObject> articles) {
        int praise = 0;
        for (JSONObject article : articles) {
            praise += article.getIntValue("praiseCount");
        }
        return praise;
    }

    /** A user as the old lists show one: with fans, link and age. */
    private static JSONObject author(String id) {
        JSONObject user = State.get("users", id, "用户不存在");
        JSONObject view = People.profile(user, null);
        String birthday = String.valueOf(user.getString("birthday"));
        view.put("ageTag", birthday.matches("\\d{4}.*") ? String.valueOf(Year.now().getValue() - Integer.parseInt(birthday.substring(0, 4))) : "");
        return view;
    }

    private static Object partyAuthors(Call call) {
        JSONObject party = State.get("parties", call.arg(0), "专题不存在");
        List<JSONObject> users = new ArrayList<>();
        for (Object id : party.getJSONArray("userIds")) {
            users.add(author((String) id));
        }
        JSONObject data = page(users, call.arg(1), call.arg(2));
        JSONObject shown = new JSONObject();
        for (String key : new String[]{"title", "desc", "image", "color", "fontColor"}) {
            shown.put(key, party.getString(key));
        }
        data.put("party", shown);
        return data;
    }

    /** The users a user follows, the latest followed first. */
    private static Object follows(Call call) {
        String userId = author(call.arg(0)).getString("id");
        List<JSONObject> users = new ArrayList<>();
        List<Object> rows = new ArrayList<>(State.table("follows"));
        rows.sort(Comparator.comparingLong((Object row) -> ((JSONObject) row).getLongValue("createdAt")).reversed());
        for (Object row : rows) {
            if (userId.equals(((JSONObject) row).getString("userId"))) {
                users.add(author(((JSONObject) row).getString("targetId")));
            }
        }
        return page(users, call.arg(1), call.arg(2));
    }

    /** /action/(un-)follow/token/id/type: a user (type "user"), or a book (type "pook", Books). */
    private static Object follow(Call call, boolean follow) {
        if ("pook".equals(call.arg(2))) {
            return Books.follow(call.arg(0), call.arg(1), follow);
        }
        if (!"user".equals(call.arg(2))) {
            throw refuse("不能关注");
        }
        return People.follow(call.arg(0), call.arg(1), follow);
    }

    // ---- notices ----

    /**
     * What the users the session user follows did: articles published (type 0), magazines (17)
     * and books (16) made, newest first.
     */
    private static Object timeline(Call call) {
        String me = Accounts.user(call.arg(0)).getString("id");
        List<String> followed = new ArrayList<>();
        for (Object row : State.table("follows")) {
            if (me.equals(((JSONObject) row).getString("userId"))) {
                followed.add(((JSONObject) row).getString("targetId"));
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject article : published()) {
            if (followed.contains(article.getString("authorId"))) {
                list.add(event(0, "发表了文章", article, article.getString("authorId"), article.getString("image"),
                        "garlalor://article/get?id=" + article.getString("id")));
            }
        }
        for (JSONObject mook : newestFirst("mooks")) {
            if (followed.contains(mook.getString("ownerId"))) {
                list.add(event(17, "创建了杂志", mook, mook.getString("ownerId"), mook.getString("bgsrc"),
                        "garlalor://mook?id=" + mook.getString("id")));
            }
        }
        for (JSONObject pook : newestFirst("pooks")) {
            if (followed.contains(pook.getString("authorId"))) {
                list.add(event(16, "创建了书籍", pook, pook.getString("authorId"), pook.getString("bgsrc"),
                        "garlalor://pook?id=" + pook.getString("id")));
            }
        }
        list.sort(Comparator.comparingLong((JSONObject e) -> e.getLongValue("createdAt")).reversed());
        return page(list, call.arg(1), call.arg(2));
    }

    /** One timeline or praise entry (RecommendApi). */
    private static JSONObject event(int type, String action, JSONObject record, String userId, String image, String link) {
        JSONObject event = new JSONObject();
        event.put("type", type);
        event.put("action", action);
        event.put("title", record.getString("title"));
        event.put("image", image);
        event.put("link", link);
        event.put("createdAt", record.getString("createdAt"));
        event.put("recommendUser", Reading.user(userId));
        return event;
    }

    /** Praise of the session user's articles and books: their "star" notices, newest first. */
    private static Object praises(Call call) {
        String me = Accounts.user(call.arg(0)).getString("id");
        List<JSONObject> list = new ArrayList<>();
        for (Object row : State.table("notices")) {
            JSONObject notice = (JSONObject) row;
            JSONObject article = State.find("articles", "id", notice.getString("articleId"));
            JSONObject pook = State.find("pooks", "id", notice.getString("pookId"));
            if (me.equals(notice.getString("userId")) && "star".equals(notice.getString("type"))
                    && (article != null || pook != null)) {
                JSONObject event = article != null
                        ? event(0, "赞了", article, notice.getString("fromId"), article.getString("image"),
                                "garlalor://article/get?id=" + article.getString("id"))
                        : event(16, "赞了", pook, notice.getString("fromId"), pook.getString("bgsrc"),
                                "garlalor://pook?id=" + pook.getString("id"));
                event.put("createdAt", notice.getString("time"));
                list.add(event);
            }
        }
        list.sort(Comparator.comparingLong((JSONObject e) -> e.getLongValue("createdAt")).reversed());
        return page(list, call.arg(1), call.arg(2));
    }

    /** The session user's articles that others reprinted into their magazines, newest first (MainShowArticle). */
    private static Object reprints(Call call) {
        String me = Accounts.user(call.arg(0)).getString("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reprint : newestFirst("reprints")) {
            JSONObject article = State.find("articles", "id", reprint.getString("articleId"));
            if (article != null && me.equals(article.getString("authorId"))) {
                JSONObject shown = new JSONObject();
                shown.put("reservedTime", reprint.getString("createdAt"));
                shown.put("reservedUser", Reading.user(reprint.getString("userId")));
                shown.put("article", Mooks.article(article));
                shown.put("reservedMook", Mooks.mookApi(Mooks.mook(reprint.getString("mookId"))));
                list.add(shown);
            }
        }
        return page(list, call.arg(1), call.arg(2));
    }

    // ---- magazines ----

    /** The mook's articles with their columns: of one column, or those whose title or text has the keyword. */
    private static List<JSONObject> inMook(JSONObject mook, String columnId, String keyword) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject article : Mooks.articlesOf(mook)) {
            boolean inColumn = columnId == null || columnId.equals(mook.getJSONObject("articleColumns").getString(article.getString("id")));
            boolean found = String.valueOf(article.getString("title")).contains(keyword)
                    || String.valueOf(article.getString("desc")).contains(keyword);
            if (inColumn && found) {
                list.add(Mooks.inMook(article, mook));
            }
        }
        return list;
    }

    /** The mook a column belongs to (column ids are unique over all mooks). */
    private static JSONObject mookOfColumn(String columnId) {
        for (Object row : State.table("mooks")) {
            JSONObject mook = Mooks.mook(((JSONObject) row).getString("id"));
            for (Object column : mook.getJSONArray("columns")) {
                if (((JSONObject) column).getString("id").equals(columnId)) {
                    return mook;
                }
            }
        }
        throw refuse("栏目不存在");
    }

    // ---- helpers ----

    private static List<JSONObject> newestFirst(String table) {
        List<JSONObject> list = new ArrayList<>();
        for (Object row : State.table(table)) {
            list.add((JSONObject) row);
        }
        list.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("createdAt")).reversed());
        return list;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One page in the old shape ({"list", "pagination": {"page", "isEnd", "totalPage"}}); 20 a page unless asked. */
    private static JSONObject page(List<JSONObject> all, String page, String size) {
        return Discover.page(all, (int) Math.max(1, number(page)), size == null || number(size) <= 0 ? 20 : (int) number(size));
    }
}
