/*
 * Maps each reading endpoint under Accounts.NEW to a handler that reads its parameters from the
 * Call, resolves the caller's token (Accounts.user where a login is required, viewer where it is
 * optional), and then reads or changes the records of State's tables in place. Each handler
 * returns plain JSON data for StubServer to wrap. The praise, like and star toggles all go through
 * setMember, so repeating the same request changes nothing and sends no second notice. Comment and
 * collection lists are built by walking their tables from the end, so the newest come first, and
 * are then cut into pages of PAGE rows.
 */
package server;

import static server.StubServer.refuse;
import static server.StubServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Reading endpoints of the stand-in server (util.ApiClient's paths): an article with the reader's
 * flags and the list it is read in, praise, collect, report, reads (the move to drafts is Writing's);
 * comments with replies, likes and deletion; the user's collection; a collection of the Find page
 * (table "collections") as a card, and its stars ("starIds"). Praises are the article's
 * "praiserIds", collections the table "collects", comments the table "comments" (a reply names the
 * comment it answers in "replyTo"). A praise or a like is told to the article's author or the
 * comment's writer (Messages' notices); a read moves the reader's mark in the serials holding the
 * article (Discover's serialProgress).
 */
final class Reading {

    /** Comments, collected articles: a page's length. */
    static final int PAGE = 20;

    private Reading() {
    }

    static void register() {
        String api = Accounts.NEW;
        route("GET", api + "/article/detail", Reading::detail);
        route("POST", api + "/article/praise", Reading::praise);
        route("POST", api + "/article/collect", Reading::collect);
        route("POST", api + "/article/report", Reading::report);
        route("POST", api + "/article/read", Reading::read);
        route("GET", api + "/article/comments", Reading::comments);
        route("POST", api + "/article/comment", Reading::comment);
        route("POST", api + "/comment/delete", Reading::deleteComment);
        route("POST", api + "/comment/like", Reading::likeComment);
        route("GET", api + "/user/collections", Reading::collections);
        route("GET", api + "/collection/detail", Reading::card);
        route("POST", api + "/collection/star", Reading::star);
    }

    /** The session's user id, or null when the token is no session (reading needs none). */
    private static String viewer(Call call) {
        String token = call.param("token");
        return token == null ? null : State.map("tokens").getString(token);
    }

    private static JSONObject article(String id) {
        JSONObject article = State.find("articles", "id", id);
        if (article == null || article.getIntValue("status") == 0) {
            throw refuse("文章不存在");
        }
        return article;
    }

    static JSONObject user(String id) {
        JSONObject user = State.find("users", "id", id);
        if (user == null) {
            return null;
        }
        JSONObject shown = Accounts.publicUser(user);
        shown.remove("phone");
        shown.put("link", "garlalor://user?id=" + id);
        return shown;
    }

    /** An article as the list rows show it: no text, no reader flags. */
    static JSONObject summary(JSONObject article) {
        JSONObject shown = new JSONObject();
        for (String key : new String[]{"id", "articleId", "title", "desc", "image", "createdAt", "style",
                "praiseCount", "commentCount", "views", "wordsCount"}) {
            shown.put(key, article.get(key));
        }
        shown.put("link", "garlalor://article/get?id=" + article.getString("id"));
        shown.put("author", user(article.getString("authorId")));
        return shown;
    }

    /**
     * An article as the reader reads it, for the viewer (null: nobody logged in): its text, read
     * time (a minute per 300 words), the viewer's praise (stared) and collection (faved), the
     * magazines holding it, and the list it is read in: the articles of its class.
     */
    static JSONObject full(JSONObject article, String viewer) {
        JSONObject shown = summary(article);
        String id = article.getString("id");
        shown.put("articleHtml", article.getString("articleHtml"));
        shown.put("status", article.getIntValue("status"));
        shown.put("allowReprint", article.getIntValue("allowReprint"));
        shown.put("classId", article.getString("classId"));
        shown.put("uniqueDraft", Writing.uniqueDraft(article));
        shown.put("readTime", readTime(article));
        shown.put("shareLink", "https://www.app.example/article/" + id);
        shown.put("commentCount", count("comments", "articleId", id));
        JSONArray praisers = article.getJSONArray("praiserIds");
        shown.put("stared", viewer != null && praisers != null && praisers.contains(viewer) ? 1 : 0);
        shown.put("faved", viewer != null && collected(viewer, id) != null ? 1 : 0);
        JSONArray mooks = new JSONArray();
        for (Object mookId : article.getJSONArray("mookIds")) {
            JSONObject mook = State.find("mooks", "id", mookId);
            if (mook != null) {
                JSONObject shownMook = new JSONObject();
                for (String key : new String[]{"id", "mookId", "title", "desc", "bgsrc", "createdAt"}) {
                    shownMook.put(key, mook.get(key));
                }
                shownMook.put("link", "garlalor://mook?id=" + mook.getString("id"));
                mooks.add(shownMook);
            }
        }
        shown.put("mooks", mooks);
        JSONObject category = new JSONObject();
        JSONObject articleClass = State.find("articleClasses", "id", article.getString("classId"));
        category.put("id", article.getString("classId"));
        category.put("title", articleClass == null ? "" : articleClass.getString("name"));
        JSONArray list = new JSONArray();
        for (Object row : State.table("articles")) {
            JSONObject other = (JSONObject) row;
            if (other.getIntValue("status") == 1 && article.getString("classId").equals(other.getString("classId"))) {
                list.add(summary(other));
            }
        }
        JSONObject categoryData = new JSONObject();
        categoryData.put("category", category);
        categoryData.put("list", list);
        shown.put("categoryData", categoryData);
        return shown;
    }

    /** The seconds an article takes to read: a minute per 300 words, one at least. */
    static String readTime(JSONObject article) {
        return String.valueOf(Math.max(60, article.getIntValue("wordsCount") * 60 / 300));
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

    private static JSONObject collected(String userId, String articleId) {
        for (Object row : State.table("collects")) {
            JSONObject collect = (JSONObject) row;
            if (userId.equals(collect.getString("userId")) && articleId.equals(collect.getString("articleId"))) {
                return collect;
            }
        }
        return null;
    }

    private static Object detail(Call call) {
        return full(article(call.param("id")), viewer(call));
    }

    /** Puts id in (on) or takes it out of the record's list of ids; true when it was changed. */
    private static boolean setMember(JSONObject record, String field, String id, boolean on) {
        if (!record.containsKey(field)) {
            record.put(field, new JSONArray());
        }
        JSONArray ids = record.getJSONArray(field);
        if (on == ids.contains(id)) {
            return false;
        }
        return on ? ids.add(id) : ids.remove(id);
    }

    private static Object praise(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        JSONObject article = article(call.param("articleId"));
        boolean praise = "1".equals(call.param("praise"));
        if (setMember(article, "praiserIds", me, praise)) {
            article.put("praiseCount", article.getIntValue("praiseCount") + (praise ? 1 : -1));
            if (praise) {
                Messages.notice(article.getString("authorId"), "star", me, article.getString("id"), "");
            }
        }
        JSONObject data = new JSONObject();
        data.put("stared", praise ? 1 : 0);
        data.put("praiseCount", article.getIntValue("praiseCount"));
        return data;
    }

    private static Object collect(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        String articleId = article(call.param("articleId")).getString("id");
        JSONObject collect = collected(me, articleId);
        if ("1".equals(call.param("collect"))) {
            if (collect == null) {
                collect = new JSONObject();
                collect.put("userId", me);
                collect.put("articleId", articleId);
                State.insert("collects", collect);
            }
        } else if (collect != null) {
            State.table("collects").remove(collect);
        }
        JSONObject data = new JSONObject();
        data.put("faved", collected(me, articleId) != null ? 1 : 0);
        return data;
    }

    private static Object report(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        JSONObject report = new JSONObject();
        report.put("userId", me);
        report.put("articleId", article(call.param("articleId")).getString("id"));
        report.put("type", Integer.parseInt(call.param("type")));
        return State.insert("reports", report);
    }

    /** A read counts, and moves the reader's (if logged in) last-read mark in the serials holding it. */
    private static Object read(Call call) {
        JSONObject article = article(call.param("articleId"));
        article.put("views", article.getIntValue("views") + 1);
        String reader = viewer(call);
        if (reader != null) {
            Discover.markRead(reader, article.getString("id"));
        }
        JSONObject data = new JSONObject();
        data.put("views", article.getIntValue("views"));
        return data;
    }

    /** A comment as the app reads it (MarkApi), with the one it answers as remark. */
    static JSONObject mark(JSONObject comment) {
        JSONObject mark = new JSONObject();
        mark.put("markId", comment.getString("id"));
        mark.put("body", comment.getString("body"));
        mark.put("createdAt", comment.getString("createdAt"));
        mark.put("user", user(comment.getString("userId")));
        mark.put("markStars", comment.getJSONArray("starIds") == null ? new JSONArray() : comment.getJSONArray("starIds"));
        JSONObject replied = State.find("comments", "id", comment.getString("replyTo"));
        if (replied != null) {
            JSONObject remark = new JSONObject();
            remark.put("markId", replied.getString("id"));
            remark.put("body", replied.getString("body"));
            remark.put("user", user(replied.getString("userId")));
            mark.put("remark", remark);
        }
        return mark;
    }

    private static int page(Call call) {
        return call.param("page") == null ? 1 : Math.max(1, Integer.parseInt(call.param("page")));
    }

    private static Object comments(Call call) {
        String articleId = article(call.param("articleId")).getString("id");
        JSONArray all = new JSONArray();
        JSONArray rows = State.table("comments");
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (articleId.equals(rows.getJSONObject(i).getString("articleId"))) {
                all.add(rows.getJSONObject(i));
            }
        }
        JSONArray list = new JSONArray();
        int from = (page(call) - 1) * PAGE;
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
            list.add(mark(all.getJSONObject(i)));
        }
        JSONObject data = new JSONObject();
        data.put("count", all.size());
        data.put("list", list);
        return data;
    }

    private static Object comment(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        String articleId = article(call.param("articleId")).getString("id");
        String body = call.param("body");
        if (body == null || body.trim().isEmpty()) {
            throw refuse("评论不能为空");
        }
        String replyTo = call.param("markId");
        if (replyTo != null && !replyTo.isEmpty()) {
            JSONObject replied = State.find("comments", "id", replyTo);
            if (replied == null || !articleId.equals(replied.getString("articleId"))) {
                throw refuse("评论不存在");
            }
        }
        JSONObject comment = new JSONObject();
        comment.put("articleId", articleId);
        comment.put("userId", me);
        comment.put("body", body);
        comment.put("replyTo", replyTo == null ? "" : replyTo);
        comment.put("createdAt", String.valueOf(System.currentTimeMillis() / 1000));
        comment.put("starIds", new JSONArray());
        return mark(State.insert("comments", comment));
    }

    private static JSONObject existingComment(Call call) {
        return State.get("comments", call.param("markId"), "评论不存在");
    }

    private static Object deleteComment(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        JSONObject comment = existingComment(call);
        String author = State.find("articles", "id", comment.getString("articleId")).getString("authorId");
        if (!me.equals(comment.getString("userId")) && !me.equals(author)) {
            throw refuse("只能删除自己的评论");
        }
        State.table("comments").remove(comment);
        return new JSONObject();
    }

    private static Object likeComment(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        JSONObject comment = existingComment(call);
        boolean like = "1".equals(call.param("like"));
        if (setMember(comment, "starIds", me, like) && like) {
            Messages.notice(comment.getString("userId"), "starComment", me, comment.getString("articleId"), "");
        }
        return mark(comment);
    }

    private static Object collections(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        JSONArray mine = new JSONArray();
        JSONArray rows = State.table("collects");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject collect = rows.getJSONObject(i);
            JSONObject article = State.find("articles", "id", collect.getString("articleId"));
            if (me.equals(collect.getString("userId")) && article != null && article.getIntValue("status") == 1) {
                mine.add(summary(article));
            }
        }
        JSONArray list = new JSONArray();
        int from = (page(call) - 1) * PAGE;
        for (int i = from; i < Math.min(mine.size(), from + PAGE); i++) {
            list.add(mine.get(i));
        }
        return list;
    }

    private static JSONObject existingCard(String id) {
        return State.get("collections", id, "内容不存在");
    }

    /** A collection as a card: its text, its author, its articles, and whether the viewer starred it. */
    private static Object card(Call call) {
        JSONObject card = existingCard(call.param("id"));
        String viewer = viewer(call);
        JSONObject shown = new JSONObject();
        for (String key : new String[]{"id", "type", "title", "desc", "image"}) {
            shown.put(key, card.get(key));
        }
        shown.put("shareLink", "https://www.app.example/collection/" + card.getString("id"));
        shown.put("user", user(card.getString("authorId")));
        JSONArray articles = new JSONArray();
        JSONArray articleIds = card.containsKey("articleIds") ? card.getJSONArray("articleIds") : new JSONArray();
        for (Object articleId : articleIds) {
            JSONObject article = State.find("articles", "id", articleId);
            if (article != null && article.getIntValue("status") == 1) {
                articles.add(summary(article));
            }
        }
        shown.put("articles", articles);
        JSONArray stars = card.getJSONArray("starIds");
        shown.put("stared", viewer != null && stars != null && stars.contains(viewer) ? 1 : 0);
        return shown;
    }

    private static Object star(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        JSONObject card = existingCard(call.param("id"));
        boolean star = "1".equals(call.param("star"));
        setMember(card, "starIds", me, star);
        JSONObject data = new JSONObject();
        data.put("stared", star ? 1 : 0);
        return data;
    }
}
