package server;

import static server.StubServer.refuse;
import static server.StubServer.route;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Books and marks: the old generation's endpoints (config.Config's URLs; GET arguments in the
 * path) of the book screens and of marks on article text. A book: its chapters in the order the
 * book lists them (newest first), subscribers, praise; creating, editing and deleting one's books,
 * re-ordering their chapters; the lists of latest updates and of most subscribed, a Find topic's
 * books, my books; subscribing to a book (OldScreens' /action/follow with type "pook"). An
 * article as the book reader reads it, praise and reports of articles and books. A mark: words
 * picked in an article with a note, its replies; marks on my articles and others' marks on
 * articles I marked.
 *
 * Tables: "pooks" {title, desc, bgsrc, color, tags, authorId, createdAt, updatedAt, articleIds,
 * followerIds, praiserIds}; "parties" (a Find topic) {title, desc, image, color, fontColor,
 * pookIds}; "marks" {userId, articleId, words, body, createdAt}; "markComments" {markId, userId,
 * comment, createdAt}; "reports" {userId, articleId or pookId, type}. An article's praise is
 * Reading's ("praiserIds", "praiseCount").
 */
final class Books {

    private Books() {
    }

    static void register() {
        String old = Accounts.OLD + "/";
        route("GET", old + "pook/pook-detail", Books::detail);
        route("POST", old + "pook/pook-add", Books::save);
        route("POST", old + "mook/delete-mook", Books::delete);
        route("POST", old + "pook/modify-order", Books::order);
        route("GET", old + "pook/subscribe-users", Books::subscribers);
        route("GET", old + "pook/pooks", Books::mine);
        route("GET", old + "party/pooks-update", call -> Discover.page(ranked(false), number(call.arg(0)), number(call.arg(1))));
        route("GET", old + "party/pooks-rank", call -> Discover.page(ranked(true), number(call.arg(0)), number(call.arg(1))));
        route("GET", old + "party/party-pooks", Books::party);
        route("POST", old + "action/like", Books::like);
        route("POST", old + "action/report-add", Books::report);
        route("GET", old + "article/article-info", Books::article);
        route("POST", old + "mark/article-mark-add", Books::addMark);
        route("GET", old + "mark/mark-list", Books::marks);
        route("GET", old + "mark/mark-comment", Books::thread);
        route("POST", old + "mark/mark-comment-add", Books::reply);
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The user of a token given as an argument (the old GET style: "0" when nobody is logged in), or null. */
    private static String viewer(String token) {
        return token == null ? null : State.map("tokens").getString(token);
    }

    private static JSONArray ids(JSONObject record, String field) {
        if (!record.containsKey(field)) {
            record.put(field, new JSONArray());
        }
        return record.getJSONArray(field);
    }

    /** The "id" of an app link (garlalor://pook?id=3, garlalor://article/get?id=5), or null. */
    private static String linkId(String link) {
        String query = link == null ? null : URI.create(link).getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("id=")) {
                    return pair.substring(3);
                }
            }
        }
        return null;
    }

    private static JSONObject book(String id) {
        return State.get("pooks", id, "该书籍已被删除");
    }

    private static JSONObject ownBook(String token, String id) {
        String me = Accounts.user(token).getString("id");
        JSONObject pook = book(id);
        if (!me.equals(pook.getString("authorId"))) {
            throw refuse("只能修改自己的书籍");
        }
        return pook;
    }

    /** A book as the app reads it (PookApi), for the viewer (may be null); with its chapters when asked. */
    static JSONObject pookApi(JSONObject pook, String viewer, boolean chapters) {
        JSONObject shown = new JSONObject();
        for (String key : new String[]{"id", "title", "desc", "bgsrc", "color", "tags", "createdAt", "updatedAt"}) {
            shown.put(key, pook.get(key));
        }
        shown.put("reflashTime", pook.getString("updatedAt"));
        shown.put("link", "garlalor://pook?id=" + pook.getString("id"));
        shown.put("author", Reading.user(pook.getString("authorId")));
        shown.put("articleCount", ids(pook, "articleIds").size());
        shown.put("followCount", ids(pook, "followerIds").size());
        shown.put("isFollowed", viewer != null && ids(pook, "followerIds").contains(viewer) ? 1 : 0);
        shown.put("isLiked", viewer != null && ids(pook, "praiserIds").contains(viewer) ? 1 : 0);
        if (chapters) {
            JSONArray list = new JSONArray();
            for (JSONObject article : Discover.articles(ids(pook, "articleIds"))) {
                list.add(chapter(article, viewer));
            }
            shown.put("articleList", list);
        }
        return shown;
    }

    /** An article as a book's chapter list shows it: Reading's summary with its read time and the viewer's praise. */
    private static JSONObject chapter(JSONObject article, String viewer) {
        JSONObject shown = Reading.summary(article);
        shown.put("readTime", Reading.readTime(article));
        shown.put("commentCount", count("comments", "articleId", article.getString("id")));
        shown.put("isLiked", liked(article, viewer));
        return shown;
    }

    private static int liked(JSONObject record, String viewer) {
        JSONArray praisers = record.getJSONArray("praiserIds");
        return viewer != null && praisers != null && praisers.contains(viewer) ? 1 : 0;
    }

    private static int count(String table, String field, String value) {
        int n = 0;
        for (Object row : State.table(table)) {
            if (value.equals(((JSONObject) row).getString(field))) {
                n++;
            }
        }
        return n;
    }

    /** /pook/pook-detail/token/id/size */
    private static Object detail(Call call) {
        return pookApi(book(call.arg(1)), viewer(call.arg(0)), true);
    }

    /** Creates a book (bm_id "0") or edits one's own: name and description are needed. */
    private static Object save(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        String name = call.param("bm_name");
        String desc = call.param("bm_desc");
        if (name == null || name.trim().isEmpty() || desc == null || desc.trim().isEmpty()) {
            throw refuse("书名和简介不能为空");
        }
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject pook;
        if ("0".equals(call.param("bm_id"))) {
            pook = new JSONObject();
            pook.put("authorId", me);
            pook.put("createdAt", now);
            pook.put("updatedAt", now);
            pook.put("articleIds", new JSONArray());
            pook.put("followerIds", new JSONArray());
            pook.put("praiserIds", new JSONArray());
            State.insert("pooks", pook);
        } else {
            pook = ownBook(call.param("token"), call.param("bm_id"));
        }
        pook.put("title", name.trim());
        pook.put("desc", desc.trim());
        pook.put("tags", call.param("bm_tags") == null ? "" : call.param("bm_tags"));
        if (call.param("bm_background_img") != null) {
            pook.put("bgsrc", call.param("bm_background_img"));
        }
        if (call.param("bm_name_color") != null) {
            pook.put("color", call.param("bm_name_color"));
        }
        return pookApi(pook, me, false);
    }

    /** Stops a book: it is deleted (the old server's one call for a book's or magazine's end). */
    private static Object delete(Call call) {
        State.table("pooks").remove(ownBook(call.param("token"), call.param("bmId")));
        return new JSONObject();
    }

    /** The book's chapters in a new order: the same chapters, each once. */
    private static Object order(Call call) {
        JSONObject pook = ownBook(call.param("token"), call.param("pookId"));
        JSONArray order = JSON.parseArray(call.param("articleIds"));
        List<String> now = new ArrayList<>(ids(pook, "articleIds").toJavaList(String.class));
        List<String> wanted = new ArrayList<>(order.toJavaList(String.class));
        Collections.sort(now);
        Collections.sort(wanted);
        if (!now.equals(wanted)) {
            throw refuse("文章与书籍不符");
        }
        pook.put("articleIds", order);
        return new JSONObject();
    }

    /** /pook/subscribe-users/id/page/size: the book's subscribers, last subscribed first. */
    private static Object subscribers(Call call) {
        JSONArray followers = ids(book(call.arg(0)), "followerIds");
        List<JSONObject> users = new ArrayList<>();
        for (int i = followers.size() - 1; i >= 0; i--) {
            JSONObject user = Reading.user(followers.getString(i));
            if (user != null) {
                users.add(user);
            }
        }
        return Discover.page(users, number(call.arg(1)), number(call.arg(2)));
    }

    /** /pook/pooks/mypook/token/page/size: the session user's books, newest first. */
    private static Object mine(Call call) {
        String me = Accounts.user(call.arg(1)).getString("id");
        List<JSONObject> books = new ArrayList<>();
        for (Object row : State.table("pooks")) {
            if (me.equals(((JSONObject) row).getString("authorId"))) {
                books.add(0, pookApi((JSONObject) row, me, false));
            }
        }
        return Discover.page(books, number(call.arg(2)), number(call.arg(3)));
    }

    /** All books: most subscribed first, or last updated first. */
    private static List<JSONObject> ranked(boolean bySubscribers) {
        List<JSONObject> books = new ArrayList<>();
        for (Object row : State.table("pooks")) {
            books.add((JSONObject) row);
        }
        if (bySubscribers) {
            books.sort(Comparator.comparingInt((JSONObject p) -> ids(p, "followerIds").size()).reversed());
        } else {
            books.sort(Comparator.comparing((JSONObject p) -> p.getString("updatedAt")).reversed());
        }
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject pook : books) {
            shown.add(pookApi(pook, null, false));
        }
        return shown;
    }

    /** /party/party-pooks/id/page/size: a Find topic with its books. */
    private static Object party(Call call) {
        JSONObject party = State.get("parties", call.arg(0), "专题不存在");
        List<JSONObject> books = new ArrayList<>();
        for (Object id : ids(party, "pookIds")) {
            JSONObject pook = State.find("pooks", "id", id);
            if (pook != null) {
                books.add(pookApi(pook, null, false));
            }
        }
        JSONObject data = Discover.page(books, number(call.arg(1)), number(call.arg(2)));
        JSONObject shown = new JSONObject();
        for (String key : new String[]{"title", "desc", "image", "color", "fontColor"}) {
            shown.put(key, party.get(key));
        }
        data.put("party", shown);
        return data;
    }

    /** The session user subscribes to a book, or stops (OldScreens' /action/follow, type "pook"). */
    static JSONObject follow(String token, String id, boolean follow) {
        String me = Accounts.user(token).getString("id");
        JSONArray followers = ids(book(id), "followerIds");
        followers.remove(me);
        if (follow) {
            followers.add(me);
        }
        return new JSONObject();
    }

    /** Praises a book or an article (its link), or takes the praise back (isCancle 1). */
    private static Object like(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        String link = call.param("link");
        boolean praise = !"1".equals(call.param("isCancle"));
        boolean isBook = link != null && link.startsWith("garlalor://pook");
        JSONObject record = isBook ? book(linkId(link)) : article(linkId(link));
        JSONArray praisers = ids(record, "praiserIds");
        if (praise != praisers.contains(me)) {
            if (praise) {
                praisers.add(me);
                JSONObject notice = Messages.notice(record.getString("authorId"), "star", me,
                        isBook ? "" : record.getString("id"), "");
                if (isBook) {
                    notice.put("pookId", record.getString("id"));
                }
            } else {
                praisers.remove(me);
            }
            record.put("praiseCount", record.getIntValue("praiseCount") + (praise ? 1 : -1));
        }
        JSONObject data = new JSONObject();
        data.put("isLiked", praise ? 1 : 0);
        return data;
    }

    /** A report of a book or an article (its link) of one of the five kinds (assort 0..4). */
    private static Object report(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        String link = call.param("link");
        int type = number(call.param("assort"));
        if (type < 0 || type > 4) {
            throw refuse("举报类型不对");
        }
        JSONObject report = new JSONObject();
        report.put("userId", me);
        if (link != null && link.startsWith("garlalor://pook")) {
            report.put("pookId", book(linkId(link)).getString("id"));
        } else {
            report.put("articleId", article(linkId(link)).getString("id"));
        }
        report.put("type", type);
        return State.insert("reports", report);
    }

    private static JSONObject article(String id) {
        JSONObject article = State.find("articles", "id", id);
        if (article == null || article.getIntValue("status") == 0) {
            throw refuse("文章已被删除");
        }
        return article;
    }

    /** /article/article-info/token/id: the article as the reader reads it, with the viewer's praise (isLiked). */
    private static Object article(Call call) {
        String viewer = viewer(call.arg(0));
        JSONObject article = article(call.arg(1));
        JSONObject shown = Reading.full(article, viewer);
        shown.put("isLiked", liked(article, viewer));
        shown.put("praiseCount", article.getIntValue("praiseCount"));
        return shown;
    }

    // ---- marks ----

    /** A mark as the app reads it (MarkApi): its words and note, who wrote it, the article, its replies. */
    private static JSONObject markApi(JSONObject mark) {
        JSONObject shown = new JSONObject();
        shown.put("markId", mark.getString("id"));
        shown.put("words", mark.getString("words"));
        shown.put("body", mark.getString("body"));
        shown.put("createdAt", mark.getString("createdAt"));
        shown.put("user", Reading.user(mark.getString("userId")));
        shown.put("article", Reading.summary(State.find("articles", "id", mark.getString("articleId"))));
        shown.put("count", count("markComments", "markId", mark.getString("id")));
        shown.put("link", "garlalor://mark?markId=" + mark.getString("id"));
        return shown;
    }

    private static Object addMark(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        JSONObject article = article(linkId(call.param("link")));
        String words = call.param("words");
        String body = call.param("body");
        if (words == null || words.trim().isEmpty()) {
            throw refuse("请选择要批注的文字");
        }
        if (body == null || body.trim().isEmpty()) {
            throw refuse("批注内容不能为空");
        }
        JSONObject mark = new JSONObject();
        mark.put("userId", me);
        mark.put("articleId", article.getString("id"));
        mark.put("words", words);
        mark.put("body", body);
        mark.put("createdAt", String.valueOf(System.currentTimeMillis() / 1000));
        return markApi(State.insert("marks", mark));
    }

    /**
     * /mark/mark-list/type/token/page/size, newest first: "mine", others' marks on the session
     * user's articles; "other", others' marks on other people's articles the user marked too.
     */
    private static Object marks(Call call) {
        String me = Accounts.user(call.arg(1)).getString("id");
        List<String> marked = new ArrayList<>();
        for (Object row : State.table("marks")) {
            if (me.equals(((JSONObject) row).getString("userId"))) {
                marked.add(((JSONObject) row).getString("articleId"));
            }
        }
        boolean mine = "mine".equals(call.arg(0));
        List<JSONObject> list = new ArrayList<>();
        for (Object row : State.table("marks")) {
            JSONObject mark = (JSONObject) row;
            JSONObject article = State.find("articles", "id", mark.getString("articleId"));
            if (article == null || me.equals(mark.getString("userId"))) {
                continue;
            }
            boolean onMine = me.equals(article.getString("authorId"));
            if (mine ? onMine : !onMine && marked.contains(article.getString("id"))) {
                list.add(0, markApi(mark));
            }
        }
        return Discover.page(list, number(call.arg(2)), number(call.arg(3)));
    }

    private static JSONObject mark(String id) {
        return State.get("marks", id, "批注已被删除");
    }

    /** /mark/mark-comment/token/markId/page/size: the mark with a page of its replies, oldest first. */
    private static Object thread(Call call) {
        Accounts.user(call.arg(0));
        JSONObject mark = mark(call.arg(1));
        List<JSONObject> replies = new ArrayList<>();
        for (Object row : State.table("markComments")) {
            JSONObject reply = (JSONObject) row;
            if (mark.getString("id").equals(reply.getString("markId"))) {
                JSONObject shown = new JSONObject();
                shown.put("comment", reply.getString("comment"));
                shown.put("user", Reading.user(reply.getString("userId")));
                replies.add(shown);
            }
        }
        JSONObject page = Discover.page(replies, number(call.arg(2)), number(call.arg(3)));
        JSONObject data = markApi(mark);
        data.put("commentList", page.get("list"));
        data.put("pagination", page.get("pagination"));
        return data;
    }

    private static Object reply(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        JSONObject mark = mark(call.param("markId"));
        String comment = call.param("comment");
        if (comment == null || comment.trim().isEmpty()) {
            throw refuse("评论不能为空");
        }
        JSONObject reply = new JSONObject();
        reply.put("markId", mark.getString("id"));
        reply.put("userId", me);
        reply.put("comment", comment);
        reply.put("createdAt", String.valueOf(System.currentTimeMillis() / 1000));
        State.insert("markComments", reply);
        return markApi(mark);
    }
}
