/*
 * Serves the magazine (mook) routes, all registered under Accounts.NEW, by reading and changing
 * the rows of State's shared JSON tables in place. Each handler that changes data first gets the
 * token's user through Accounts.user, and most also check ownership or editorship through runner
 * or owner. mook() fills in any missing lists on a record, so later steps can read them without
 * null checks. Replies are shaped by mookApi, article, inMook and page. Putting an article into a
 * mook goes through addToMook, which also records a notice through Messages. A newly named editor
 * gets an invites row and a chat message through LeanCloud.
 */
package server;

import static server.StubServer.refuse;
import static server.StubServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Magazine ("mook") endpoints of the stand-in server: a magazine with its editors, columns and
 * articles; its subscribers; creating, editing and deleting; submissions (contributes), reprints
 * and their review; the headline; the author search for inviting editors.
 *
 * State: a mook keeps ownerId, authorIds (editors who accepted), followerIds, columns
 * [{id,title}], topIds (its headline), articleColumns {articleId: columnId} and status (0 under
 * review, 1 passed, 2 refused; absent is passed). An article is in a mook when its mookIds holds
 * the mook's id. "contributes" are submissions {mookId, articleId, userId, status 0 waiting,
 * 1 accepted, 2 refused, reason, createdAt, records [{status, time, userId}]}, which Writing reads
 * for an article's author; "invites" {mookId, inviterId, userId, status 0 waiting} are posted
 * into the chat of the two users (LeanCloud) and answered there (Messages). Subscribing is
 * Discover's; a user's articles and following are People's.
 */
final class Mooks {

    static final int PAGE_SIZE = 10;
    static final int MAX_COLUMNS = 5;
    static final int MAX_EDITORS = 4;
    /** Submissions of one article that may wait for other people's mooks at once. */
    static final int MAX_WAITING = 5;

    private Mooks() {
    }

    static void register() {
        String api = Accounts.NEW + "/";
        route("GET", api + "mook/info", Mooks::info);
        route("GET", api + "mook/articles", Mooks::articles);
        route("POST", api + "mook/article/top", Mooks::top);
        route("POST", api + "mook/article/delete", Mooks::removeArticle);
        route("POST", api + "mook/article/column", Mooks::setColumn);
        route("POST", api + "mook/reapply", Mooks::reapply);
        route("GET", api + "mook/columns", Mooks::columns);
        route("POST", api + "mook/column/add", Mooks::addColumn);
        route("POST", api + "mook/create", Mooks::create);
        route("POST", api + "mook/update", Mooks::update);
        route("POST", api + "mook/delete", Mooks::delete);
        route("GET", api + "mook/subscribers", Mooks::subscribers);
        route("GET", api + "user/mooks", Mooks::userMooks);
        route("POST", api + "mook/submit", Mooks::submit);
        route("GET", api + "mook/my-submissions", Mooks::mySubmissions);
        route("GET", api + "mook/contributes", Mooks::contributes);
        route("GET", api + "mook/received", Mooks::received);
        route("GET", api + "mook/submissions", Mooks::submissions);
        route("POST", api + "mook/submission/accept", call -> review(call, 1));
        route("POST", api + "mook/submission/reject", call -> review(call, 2));
        route("GET", api + "author/search", Mooks::searchAuthors);
    }

    // ---- reading ----

    private static Object info(Call call) {
        return mookApi(mook(call.param("id")));
    }

    /** The mook's articles (of one column when columnId is given): its headline first, then the newest. */
    private static Object articles(Call call) {
        JSONObject mook = mook(call.param("id"));
        String column = call.param("columnId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject article : articlesOf(mook)) {
            if (column == null || column.isEmpty()
                    || column.equals(mook.getJSONObject("articleColumns").getString(article.getString("id")))) {
                list.add(inMook(article, mook));
            }
        }
        return page(list, call);
    }

    private static Object columns(Call call) {
        JSONObject mook = mook(call.param("id"));
        JSONObject data = new JSONObject();
        data.put("list", columnList(mook));
        data.put("selectedId", mook.getJSONObject("articleColumns").getString(call.param("articleId")));
        return data;
    }

    private static Object subscribers(Call call) {
        List<JSONObject> users = new ArrayList<>();
        for (Object id : mook(call.param("id")).getJSONArray("followerIds")) {
            users.add(user((String) id));
        }
        return page(users, call);
    }

    /** The user's magazines: those they created and those they edit, the newest first. */
    private static Object userMooks(Call call) {
        String userId = call.param("userId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject mook : newestFirst(State.table("mooks"))) {
            if (userId != null && (userId.equals(mook.getString("ownerId"))
                    || mook.getJSONArray("authorIds").contains(userId))) {
                list.add(mookApi(mook));
            }
        }
        return page(list, call);
    }

    private static Object searchAuthors(Call call) {
        String keyword = call.param("keyword") == null ? "" : call.param("keyword").toLowerCase();
        List<JSONObject> list = new ArrayList<>();
        for (Object row : State.table("users")) {
            JSONObject user = (JSONObject) row;
            if (!keyword.isEmpty() && user.getString("nickname").toLowerCase().contains(keyword)) {
                list.add(user(user.getString("id")));
            }
        }
        return page(list, call);
    }

    // ---- the reader's actions ----

    /**
     * An article to a mook: straight in (into columnId if given) when the user runs the mook,
     * which may also reprint another author's article that allows it; else the user's own article
     * waits for review, at most five waiting at once, a refused one submitted again. data:
     * {"status": 1 in, 0 waiting}.
     */
    private static Object submit(Call call) {
        JSONObject me = Accounts.user(call.param("token"));
        JSONObject mook = mook(call.param("mookId"));
        JSONObject article = State.find("articles", "id", call.param("articleId"));
        boolean own = article != null && me.getString("id").equals(article.getString("authorId"));
        if (article == null || !own && !(runs(me, mook) && article.getIntValue("allowReprint") == 1)) {
            throw refuse(article != null && runs(me, mook) ? "作者不允许转载" : "只能投稿自己的文章");
        }
        if (mookIds(article).contains(mook.getString("id"))) {
            throw refuse("文章已在杂志中");
        }
        JSONObject refused = null;
        int waiting = 0;
        for (Object row : State.table("contributes")) {
            JSONObject c = (JSONObject) row;
            if (c.getString("articleId").equals(article.getString("id")) && c.getIntValue("status") == 0) {
                if (c.getString("mookId").equals(mook.getString("id"))) {
                    throw refuse("文章正在审稿中");
                }
                waiting++;
            }
            if (c.getString("mookId").equals(mook.getString("id")) && c.getString("articleId").equals(article.getString("id"))
                    && c.getIntValue("status") == 2) {
                refused = c;
            }
        }
        JSONObject data = new JSONObject();
        if (runs(me, mook)) {
            String column = call.param("columnId");
            addToMook(article, mook, column == null || column.isEmpty() ? null : column(mook, column).getString("id"), me);
            if (!own) {
                // another author's article reprinted: kept for its author's reprint notices (OldScreens)
                JSONObject reprint = new JSONObject();
                reprint.put("articleId", article.getString("id"));
                reprint.put("mookId", mook.getString("id"));
                reprint.put("userId", me.getString("id"));
                reprint.put("createdAt", now());
                State.insert("reprints", reprint);
            }
            data.put("status", 1);
        } else if (waiting >= MAX_WAITING) {
            throw refuse("最多向别人的杂志投稿" + MAX_WAITING + "次");
        } else {
            JSONObject contribute = refused;
            if (contribute == null) {
                contribute = new JSONObject();
                contribute.put("mookId", mook.getString("id"));
                contribute.put("articleId", article.getString("id"));
                contribute.put("userId", me.getString("id"));
                contribute.put("records", new JSONArray());
                State.insert("contributes", contribute);
            }
            contribute.put("status", 0);
            contribute.put("reason", "");
            contribute.put("createdAt", now());
            JSONObject record = new JSONObject();
            record.put("status", 0);
            record.put("time", now());
            record.put("userId", me.getString("id"));
            contribute.getJSONArray("records").add(record);
            data.put("status", 0);
        }
        return data;
    }

    /** The user's articles as this mook holds them: {articleId, status 0 waiting, 1 in, 2 refused}. */
    private static Object mySubmissions(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        String mookId = mook(call.param("mookId")).getString("id");
        JSONArray list = new JSONArray();
        for (Object row : State.table("contributes")) {
            JSONObject c = (JSONObject) row;
            if (c.getString("userId").equals(me) && c.getString("mookId").equals(mookId) && c.getIntValue("status") != 1) {
                list.add(status(c.getString("articleId"), c.getIntValue("status")));
            }
        }
        for (Object row : State.table("articles")) {
            JSONObject article = (JSONObject) row;
            if (article.getString("authorId").equals(me) && mookIds(article).contains(mookId)) {
                list.add(status(article.getString("id"), 1));
            }
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        return data;
    }

    /** The user's reviewed submissions, the latest review first (Contribute). */
    private static Object contributes(Call call) {
        String me = Accounts.user(call.param("token")).getString("id");
        List<JSONObject> list = new ArrayList<>();
        for (Object row : State.table("contributes")) {
            JSONObject c = (JSONObject) row;
            JSONObject mook = State.find("mooks", "id", c.getString("mookId"));
            if (c.getString("userId").equals(me) && c.getIntValue("status") != 0 && mook != null) {
                JSONObject item = new JSONObject();
                item.put("id", c.getString("id"));
                item.put("status", c.getString("status"));
                item.put("reason", c.getString("reason"));
                item.put("reservedTime", c.getString("reviewedAt"));
                item.put("mook", mookApi(mook));
                item.put("article", article(State.find("articles", "id", c.getString("articleId"))));
                item.put("contributor", user(me));
                list.add(item);
            }
        }
        list.sort(Comparator.comparing((JSONObject c) -> c.getLongValue("reservedTime")).reversed());
        return page(list, call);
    }

    /** The mooks the user runs, with how many submissions wait in each (ReceiveMook). */
    private static Object received(Call call) {
        JSONObject me = Accounts.user(call.param("token"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject mook : newestFirst(State.table("mooks"))) {
            if (runs(me, mook)) {
                JSONObject item = mookApi(mook);
                int waiting = 0;
                for (Object row : State.table("contributes")) {
                    JSONObject c = (JSONObject) row;
                    if (c.getString("mookId").equals(mook.getString("id")) && c.getIntValue("status") == 0) {
                        waiting++;
                    }
                }
                item.put("unverifiedArticleCount", waiting);
                list.add(item);
            }
        }
        return page(list, call);
    }

    /** Submissions to a mook the user runs, of the statuses asked ("0", or "1,2"), the newest first. */
    private static Object submissions(Call call) {
        JSONObject mook = mook(call.param("mookId"));
        runner(call, mook);
        List<String> statuses = java.util.Arrays.asList(String.valueOf(call.param("status")).split(","));
        List<JSONObject> list = new ArrayList<>();
        for (Object row : State.table("contributes")) {
            JSONObject c = (JSONObject) row;
            if (c.getString("mookId").equals(mook.getString("id")) && statuses.contains(c.getString("status"))) {
                JSONObject item = new JSONObject();
                item.put("haveId", c.getIntValue("id"));
                item.put("status", c.getIntValue("status"));
                item.put("reservedTime", c.getLongValue("createdAt"));
                item.put("article", article(State.find("articles", "id", c.getString("articleId"))));
                JSONArray records = new JSONArray();
                for (Object r : c.getJSONArray("records")) {
                    JSONObject record = ((JSONObject) r).clone();
                    record.put("user", user(record.getString("userId")));
                    records.add(record);
                }
                item.put("statusRecord", records);
                list.add(item);
            }
        }
        list.sort(Comparator.comparing((JSONObject c) -> c.getLongValue("reservedTime")).reversed());
        return page(list, call);
    }

    /** Accepts a waiting submission (into columnId) or refuses it with reason. */
    private static Object review(Call call, int status) {
        JSONObject c = State.get("contributes", call.param("haveId"), "投稿不存在");
        JSONObject mook = mook(c.getString("mookId"));
        JSONObject me = runner(call, mook);
        if (c.getIntValue("status") != 0) {
            throw refuse("该投稿已处理");
        }
        if (status == 1) {
            String column = call.param("columnId");
            addToMook(State.find("articles", "id", c.getString("articleId")), mook,
                    column == null || column.isEmpty() ? null : column(mook, column).getString("id"), me);
        } else {
            c.put("reason", call.param("reason") == null ? "" : call.param("reason"));
        }
        c.put("status", status);
        c.put("reviewedAt", now());
        JSONObject record = new JSONObject();
        record.put("status", status);
        record.put("time", now());
        record.put("userId", me.getString("id"));
        c.getJSONArray("records").add(record);
        return new JSONObject();
    }

    // ---- running a mook ----

    private static Object top(Call call) {
        JSONObject mook = mook(call.param("mookId"));
        runner(call, mook);
        String article = heldArticle(mook, call.param("articleId")).getString("id");
        JSONArray topIds = mook.getJSONArray("topIds");
        topIds.clear();
        if ("1".equals(call.param("top"))) {
            topIds.add(article);
        }
        return new JSONObject();
    }

    private static Object removeArticle(Call call) {
        JSONObject mook = mook(call.param("mookId"));
        runner(call, mook);
        JSONObject article = heldArticle(mook, call.param("articleId"));
        mookIds(article).remove(mook.getString("id"));
        mook.getJSONObject("articleColumns").remove(article.getString("id"));
        mook.getJSONArray("topIds").remove(article.getString("id"));
        return new JSONObject();
    }

    private static Object setColumn(Call call) {
        return setColumn(call, mook(call.param("mookId")), call.param("columnId"));
    }

    /** The article (call's articleId) of the mook into its column, by one who runs the mook. */
    static Object setColumn(Call call, JSONObject mook, String columnId) {
        runner(call, mook);
        JSONObject article = heldArticle(mook, call.param("articleId"));
        mook.getJSONObject("articleColumns").put(article.getString("id"), column(mook, columnId).getString("id"));
        return new JSONObject();
    }

    private static Object addColumn(Call call) {
        JSONObject mook = mook(call.param("mookId"));
        runner(call, mook);
        String title = call.param("title") == null ? "" : call.param("title").trim();
        if (title.isEmpty()) {
            throw refuse("栏目名称不能为空");
        }
        if (mook.getJSONArray("columns").size() >= MAX_COLUMNS) {
            throw refuse("最多只能添加5个栏目!");
        }
        JSONObject column = newColumn(title);
        mook.getJSONArray("columns").add(column);
        return columnOf(mook, column);
    }

    private static Object reapply(Call call) {
        JSONObject mook = mook(call.param("id"));
        owner(call, mook);
        mook.put("status", 0);
        mook.put("createdAt", now());
        return new JSONObject();
    }

    /** A new mook of the user, under review, with its columns ("a,b,") and invited editors ("2,3"). */
    private static Object create(Call call) {
        JSONObject me = Accounts.user(call.param("token"));
        String title = call.param("title") == null ? "" : call.param("title").trim();
        if (title.isEmpty()) {
            throw refuse("杂志名称不能为空");
        }
        if (State.find("mooks", "title", title) != null) {
            throw refuse("杂志名称已被使用");
        }
        List<String> columns = names(call.param("columns"));
        List<String> editors = names(call.param("editorIds"));
        check(columns, editors);
        JSONObject mook = new JSONObject();
        mook.put("title", title);
        mook.put("desc", call.param("desc"));
        mook.put("bgsrc", call.param("bgsrc"));
        mook.put("ownerId", me.getString("id"));
        mook.put("authorIds", new JSONArray());
        mook.put("followerIds", new JSONArray());
        mook.put("columns", new JSONArray());
        mook.put("createdAt", now());
        mook.put("status", 0);
        State.insert("mooks", mook);
        mook.put("mookId", mook.getString("id"));
        setColumns(mook, columns);
        setEditors(mook, editors, me);
        return mookApi(mook);
    }

    /** The owner's changes: intro, background, columns (kept by name), editors. */
    private static Object update(Call call) {
        JSONObject mook = mook(call.param("id"));
        JSONObject me = owner(call, mook);
        List<String> columns = names(call.param("columns"));
        List<String> editors = names(call.param("editorIds"));
        check(columns, editors);
        mook.put("desc", call.param("desc"));
        if (call.param("bgsrc") != null) {
            mook.put("bgsrc", call.param("bgsrc"));
        }
        setColumns(mook, columns);
        setEditors(mook, editors, me);
        return mookApi(mook);
    }

    /** The owner's mook goes, and with it its place in articles, submissions and invitations. */
    private static Object delete(Call call) {
        JSONObject mook = mook(call.param("id"));
        owner(call, mook);
        String id = mook.getString("id");
        State.table("mooks").remove(mook);
        for (Object row : State.table("articles")) {
            mookIds((JSONObject) row).remove(id);
        }
        State.table("contributes").removeIf(row -> id.equals(((JSONObject) row).getString("mookId")));
        State.table("invites").removeIf(row -> id.equals(((JSONObject) row).getString("mookId")));
        return new JSONObject();
    }

    // ---- helpers ----

    /** A mook record with the fields this group keeps, made when absent; refused when there is no such mook. */
    static JSONObject mook(String id) {
        JSONObject mook = State.get("mooks", id, "杂志不存在");
        for (String list : new String[]{"authorIds", "followerIds", "columns", "topIds"}) {
            if (!mook.containsKey(list)) {
                mook.put(list, new JSONArray());
            }
        }
        if (!mook.containsKey("articleColumns")) {
            mook.put("articleColumns", new JSONObject());
        }
        return mook;
    }

    /** A mook as the app reads it (MookApi). */
    static JSONObject mookApi(JSONObject record) {
        JSONObject mook = mook(record.getString("id"));
        JSONObject api = new JSONObject();
        for (String key : new String[]{"id", "mookId", "title", "desc", "bgsrc", "createdAt"}) {
            api.put(key, mook.get(key));
        }
        api.put("link", "garlalor://mook?id=" + mook.getString("id"));
        api.put("status", mook.containsKey("status") ? mook.getIntValue("status") : 1);
        api.put("mark", 0);
        api.put("followCount", mook.getJSONArray("followerIds").size());
        api.put("articleCount", articlesOf(mook).size());
        api.put("mainAuthor", user(mook.getString("ownerId")));
        JSONArray authors = new JSONArray();
        authors.add(author(user(mook.getString("ownerId")), "1", "1"));
        for (Object id : mook.getJSONArray("authorIds")) {
            authors.add(author(user((String) id), "1", "0"));
        }
        for (Object row : State.table("invites")) {
            JSONObject invitation = (JSONObject) row;
            if (invitation.getString("mookId").equals(mook.getString("id")) && invitation.getIntValue("status") == 0) {
                authors.add(author(user(invitation.getString("userId")), "0", "0"));
            }
        }
        api.put("authorList", authors);
        api.put("columnList", columnList(mook));
        return api;
    }

    /** A user as the app sees it, with the link to their page. */
    static JSONObject user(String id) {
        return Accounts.publicUser(State.get("users", id, "用户不存在"));
    }

    /** An article as the app reads it (ArticleApi): with its author, link and read time. */
    static JSONObject article(JSONObject record) {
        JSONObject article = record.clone();
        article.remove("articleHtml");
        article.put("author", user(record.getString("authorId")));
        article.put("link", "garlalor://article/get?id=" + record.getString("id"));
        article.put("readTime", Reading.readTime(record));
        return article;
    }

    /** In a mook: its column and mookArticleType, 2 for the headline and 1 else. */
    static JSONObject inMook(JSONObject record, JSONObject mook) {
        JSONObject article = article(record);
        String column = mook.getJSONObject("articleColumns").getString(record.getString("id"));
        for (Object c : mook.getJSONArray("columns")) {
            if (((JSONObject) c).getString("id").equals(column)) {
                article.put("column", c);
            }
        }
        article.put("mookArticleType", mook.getJSONArray("topIds").contains(record.getString("id")) ? 2 : 1);
        return article;
    }

    private static JSONObject author(JSONObject user, String status, String authorStatus) {
        user.put("status", status);
        user.put("authorStatus", authorStatus);
        return user;
    }

    private static JSONArray columnList(JSONObject mook) {
        JSONArray list = new JSONArray();
        for (Object c : mook.getJSONArray("columns")) {
            list.add(columnOf(mook, (JSONObject) c));
        }
        return list;
    }

    /** A column as the app reads it (Column): with its article count. */
    private static JSONObject columnOf(JSONObject mook, JSONObject column) {
        int count = 0;
        for (Object id : mook.getJSONObject("articleColumns").values()) {
            if (column.getString("id").equals(id)) {
                count++;
            }
        }
        JSONObject c = column.clone();
        c.put("count", count);
        return c;
    }

    /** The mook's articles: its headline first, then the newest. */
    static List<JSONObject> articlesOf(JSONObject mook) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject article : newestFirst(State.table("articles"))) {
            if (mookIds(article).contains(mook.getString("id"))) {
                list.add(article);
            }
        }
        JSONArray top = mook.getJSONArray("topIds");
        list.sort(Comparator.comparing((JSONObject a) -> !top.contains(a.getString("id"))));
        return list;
    }

    private static List<JSONObject> newestFirst(JSONArray table) {
        List<JSONObject> list = new ArrayList<>();
        for (Object row : table) {
            list.add((JSONObject) row);
        }
        list.sort(Comparator.comparing((JSONObject r) -> r.getLongValue("createdAt")).reversed());
        return list;
    }

    /** One page ("page", from 1) of the list: {"list", "page", "totalPage", "pageSize", "count"}. */
    private static JSONObject page(List<JSONObject> all, Call call) {
        int page = call.param("page") == null ? 1 : Math.max(1, Integer.parseInt(call.param("page")));
        JSONArray list = new JSONArray();
        list.addAll(all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE)));
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("page", page);
        data.put("totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        data.put("pageSize", PAGE_SIZE);
        data.put("count", all.size());
        return data;
    }

    private static boolean runs(JSONObject user, JSONObject mook) {
        String id = user.getString("id");
        return id.equals(mook.getString("ownerId")) || mook.getJSONArray("authorIds").contains(id);
    }

    /** The session user, refused unless they own or edit the mook. */
    private static JSONObject runner(Call call, JSONObject mook) {
        JSONObject me = Accounts.user(call.param("token"));
        if (!runs(me, mook)) {
            throw refuse("只有杂志的主编和编辑可以这样做");
        }
        return me;
    }

    /** The session user, refused unless they own the mook. */
    private static JSONObject owner(Call call, JSONObject mook) {
        JSONObject me = Accounts.user(call.param("token"));
        if (!me.getString("id").equals(mook.getString("ownerId"))) {
            throw refuse("只有杂志的主编可以这样做");
        }
        return me;
    }

    private static JSONObject heldArticle(JSONObject mook, String articleId) {
        JSONObject article = State.find("articles", "id", articleId);
        if (article == null || !mookIds(article).contains(mook.getString("id"))) {
            throw refuse("文章不在杂志中");
        }
        return article;
    }

    private static JSONObject column(JSONObject mook, String columnId) {
        for (Object c : mook.getJSONArray("columns")) {
            if (((JSONObject) c).getString("id").equals(columnId)) {
                return (JSONObject) c;
            }
        }
        throw refuse("栏目不存在");
    }

    /** The article into the mook (and the column, if given) by one who runs it; its author is told. */
    private static void addToMook(JSONObject article, JSONObject mook, String columnId, JSONObject by) {
        mookIds(article).add(mook.getString("id"));
        Messages.notice(article.getString("authorId"), "mookHaveArticle", by.getString("id"), article.getString("id"),
                mook.getString("id"));
        if (columnId != null) {
            mook.getJSONObject("articleColumns").put(article.getString("id"), columnId);
        }
    }

    /** Column ids are unique over all mooks. */
    private static JSONObject newColumn(String title) {
        long max = 0;
        for (Object m : State.table("mooks")) {
            for (Object c : mook(((JSONObject) m).getString("id")).getJSONArray("columns")) {
                max = Math.max(max, ((JSONObject) c).getLongValue("id"));
            }
        }
        JSONObject column = new JSONObject();
        column.put("id", String.valueOf(max + 1));
        column.put("title", title);
        return column;
    }

    /** Columns by name: a kept name keeps its column (and articles), a gone one frees its articles. */
    private static void setColumns(JSONObject mook, List<String> titles) {
        JSONArray columns = new JSONArray();
        for (String title : titles) {
            JSONObject kept = null;
            for (Object c : mook.getJSONArray("columns")) {
                if (((JSONObject) c).getString("title").equals(title)) {
                    kept = (JSONObject) c;
                }
            }
            if (kept == null) {
                // a new column counts among the mook's at once, so the next new one gets the next id
                kept = newColumn(title);
                mook.getJSONArray("columns").add(kept);
            }
            columns.add(kept);
        }
        List<String> ids = new ArrayList<>();
        for (Object c : columns) {
            ids.add(((JSONObject) c).getString("id"));
        }
        mook.getJSONObject("articleColumns").values().removeIf(id -> !ids.contains(id));
        mook.put("columns", columns);
    }

    /** Editors as asked: kept, or invited when new; the ones left out stop editing. */
    private static void setEditors(JSONObject mook, List<String> editorIds, JSONObject owner) {
        String mookId = mook.getString("id");
        mook.getJSONArray("authorIds").removeIf(id -> !editorIds.contains(id));
        State.table("invites").removeIf(row -> mookId.equals(((JSONObject) row).getString("mookId"))
                && ((JSONObject) row).getIntValue("status") == 0 && !editorIds.contains(((JSONObject) row).getString("userId")));
        for (String id : editorIds) {
            user(id);
            boolean invited = false;
            for (Object row : State.table("invites")) {
                JSONObject invitation = (JSONObject) row;
                invited |= mookId.equals(invitation.getString("mookId")) && id.equals(invitation.getString("userId"))
                        && invitation.getIntValue("status") == 0;
            }
            if (!invited && !mook.getJSONArray("authorIds").contains(id) && !id.equals(owner.getString("id"))) {
                JSONObject invitation = new JSONObject();
                invitation.put("mookId", mookId);
                invitation.put("inviterId", owner.getString("id"));
                invitation.put("userId", id);
                invitation.put("status", 0);
                State.insert("invites", invitation);
                JSONObject data = new JSONObject();
                data.put("mook", mookApi(mook));
                data.put("haveId", invitation.getString("id"));
                data.put("status", 0);
                LeanCloud.postToChat(owner.getString("id"), id,
                        owner.getString("nickname") + "邀请您成为《" + mook.getString("title") + "》杂志编辑", 10, data);
            }
        }
    }

    private static void check(List<String> columns, List<String> editors) {
        if (columns.size() > MAX_COLUMNS) {
            throw refuse("最多只能添加5个栏目!");
        }
        if (editors.size() > MAX_EDITORS) {
            throw refuse("最多邀请4位编辑");
        }
    }

    /** The names of a comma list ("a,b," gives a and b). */
    private static List<String> names(String list) {
        List<String> names = new ArrayList<>();
        for (String name : String.valueOf(list == null ? "" : list).split(",")) {
            if (!name.trim().isEmpty() && !names.contains(name.trim())) {
                names.add(name.trim());
            }
        }
        return names;
    }

    /** The ids of the mooks holding the article, made empty when absent. */
    static JSONArray mookIds(JSONObject article) {
        if (!article.containsKey("mookIds")) {
            article.put("mookIds", new JSONArray());
        }
        return article.getJSONArray("mookIds");
    }

    private static JSONObject status(String articleId, int status) {
        JSONObject item = new JSONObject();
        item.put("articleId", Integer.parseInt(articleId));
        item.put("status", status);
        return item;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
