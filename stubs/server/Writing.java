package server;

import static server.Accounts.NEW;
import static server.StubServer.refuse;
import static server.StubServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writing endpoints of the stand-in server: drafts (table "drafts", by the user's uniqueDraft;
 * a deleted one keeps deletedAt so a device's sync does not bring it back), saving and publishing
 * articles ("articles"), an article back to the drafts, the user's article classes
 * ("articleClasses" with a userId), default cover images ("defaultImages"), submissions to the
 * main feed ("mainSubmissions"), and what an article's submissions to magazines look like to its
 * author (Mooks keeps them: "contributes", the article's mookIds, the mook's articleColumns).
 */
final class Writing {

    /** Classes one user may have. */
    static final int MAX_CLASSES = 14;
    static final int PAGE_SIZE = 20;

    private Writing() {
    }

    static void register() {
        route("POST", NEW + "/article/save", Writing::save);
        route("GET", NEW + "/article/drafts", Writing::drafts);
        route("POST", NEW + "/article/draft/delete", Writing::deleteDraft);
        route("POST", NEW + "/article/to-draft", Writing::toDraft);
        route("GET", NEW + "/article/classes", Writing::classes);
        route("POST", NEW + "/article/class/create", Writing::createClass);
        route("POST", NEW + "/article/class/set", Writing::setClass);
        route("GET", NEW + "/article/import", Writing::importArticle);
        route("POST", NEW + "/article/submit-main", Writing::submitMain);
        route("GET", NEW + "/article/submissions", Writing::submissions);
        route("GET", NEW + "/article/submit-mooks", Writing::submitMooks);
        route("GET", NEW + "/image/defaults", Writing::defaultImages);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * A draft (article_type 0) or an article (1). A draft whose uniqueDraft is an article already,
     * or was deleted, is not stored: the answer says so (articleType "1", deletedAt).
     */
    private static Object save(Call call) {
        JSONObject user = Accounts.user(call.param("token"));
        String userId = user.getString("id");
        String unique = call.param("unique_draft");
        JSONObject data = new JSONObject();
        data.put("deletedAt", null);
        if ("0".equals(call.param("article_type"))) {
            JSONObject article = ownArticle(userId, "uniqueDraft", unique);
            JSONObject draft = find("drafts", userId, "uniqueDraft", unique);
            if (article != null) {
                data.put("articleType", "1");
                data.put("articleId", article.getString("id"));
                data.put("updatedAt", article.getString("updatedAt"));
                return data;
            }
            if (draft != null && draft.getString("deletedAt") != null) {
                data.put("articleType", "0");
                data.put("deletedAt", draft.getString("deletedAt"));
                return data;
            }
            if (draft == null) {
                draft = new JSONObject();
                draft.put("userId", userId);
                draft.put("uniqueDraft", unique);
                State.insert("drafts", draft);
            }
            fill(draft, call);
            data.put("articleType", "0");
            data.put("updatedAt", draft.getString("updatedAt"));
            return data;
        }
        String title = call.param("article_title");
        String html = call.param("article_html");
        if (title == null || title.trim().isEmpty() || html == null || html.trim().isEmpty()) {
            throw refuse("文章的标题和正文不能为空");
        }
        JSONObject article = call.param("article_id") == null ? ownArticle(userId, "uniqueDraft", unique)
                : ownArticle(userId, "id", call.param("article_id"));
        if (call.param("article_id") != null && article == null) {
            throw refuse("文章不存在");
        }
        if (article == null) {
            article = new JSONObject();
            article.put("authorId", userId);
            article.put("uniqueDraft", unique);
            article.put("createdAt", now());
            article.put("status", 1);
            article.put("mookIds", new JSONArray());
            article.put("columnId", "");
            article.put("classId", State.table("articleClasses").getJSONObject(0).getString("id"));
            article.put("praiseCount", 0);
            article.put("commentCount", 0);
            article.put("views", 0);
            State.insert("articles", article);
            article.put("articleId", article.getIntValue("id"));
        }
        if (article.getString("uniqueDraft") == null) {
            article.put("uniqueDraft", unique);
        }
        fill(article, call);
        article.put("desc", text(html).substring(0, Math.min(60, text(html).length())));
        JSONObject draft = find("drafts", userId, "uniqueDraft", article.getString("uniqueDraft"));
        if (draft != null) {
            State.table("drafts").remove(draft);
        }
        data.put("articleType", "1");
        data.put("articleId", article.getString("id"));
        data.put("updatedAt", article.getString("updatedAt"));
        data.put("article", view(article));
        return data;
    }

    /** The saved fields of a draft or an article; words counted from the text unless given. */
    private static void fill(JSONObject record, Call call) {
        String html = call.param("article_html") == null ? "" : call.param("article_html");
        record.put("title", call.param("article_title") == null ? "" : call.param("article_title"));
        record.put("subTitle", call.param("article_subtitle"));
        record.put("articleHtml", html);
        record.put("image", call.param("article_background_img"));
        record.put("allowReprint", number(call.param("article_allow_reprint"), 1));
        record.put("style", number(call.param("article_style"), 0));
        if (number(call.param("class_id"), 0) != 0) {
            record.put("classId", call.param("class_id"));
        }
        record.put("wordsCount", number(call.param("article_words"), text(html).length()));
        record.put("updatedAt", now());
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value.replaceAll("\\D", ""));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String text(String html) {
        return html.replaceAll("<[^>]*>", "").replaceAll("\\s+", "");
    }

    private static Object drafts(Call call) {
        String userId = Accounts.user(call.param("token")).getString("id");
        JSONArray list = new JSONArray();
        for (Object row : State.table("drafts")) {
            JSONObject draft = (JSONObject) row;
            if (userId.equals(draft.getString("userId")) && draft.getString("deletedAt") == null) {
                JSONObject item = draft.clone();
                item.put("hasSync", 1);
                list.add(item);
            }
        }
        return list;
    }

    private static Object deleteDraft(Call call) {
        String userId = Accounts.user(call.param("token")).getString("id");
        JSONObject draft = find("drafts", userId, "uniqueDraft", call.param("uniqueDraft"));
        if (draft == null) {
            draft = new JSONObject();
            draft.put("userId", userId);
            draft.put("uniqueDraft", call.param("uniqueDraft"));
            State.insert("drafts", draft);
        }
        draft.put("deletedAt", now());
        return new JSONObject();
    }

    /** The author's published article becomes a draft again, out of the magazines it was in. */
    private static Object toDraft(Call call) {
        String userId = Accounts.user(call.param("token")).getString("id");
        JSONObject article = ownArticle(userId, "id", call.param("articleId"));
        if (article == null) {
            throw refuse("只能移动自己的文章");
        }
        String unique = uniqueDraft(article);
        JSONObject draft = find("drafts", userId, "uniqueDraft", unique);
        if (draft == null) {
            draft = new JSONObject();
            draft.put("userId", userId);
            draft.put("uniqueDraft", unique);
            State.insert("drafts", draft);
        }
        for (String field : new String[]{"title", "subTitle", "articleHtml", "image", "allowReprint", "style",
                "classId", "wordsCount"}) {
            draft.put(field, article.get(field));
        }
        draft.put("updatedAt", now());
        draft.remove("deletedAt");
        State.table("articles").remove(article);
        State.table("contributes").removeIf(row -> article.getString("id").equals(((JSONObject) row).getString("articleId")));
        return new JSONObject();
    }

    /** The classes the user can put an article in (the shared ones and the user's own), with the user's counts. */
    private static Object classes(Call call) {
        String userId = Accounts.user(call.param("token")).getString("id");
        JSONArray classes = new JSONArray();
        for (Object row : State.table("articleClasses")) {
            JSONObject cls = (JSONObject) row;
            if (cls.getString("userId") == null || userId.equals(cls.getString("userId"))) {
                classes.add(classView(cls, userId));
            }
        }
        return classes;
    }

    private static JSONObject classView(JSONObject cls, String userId) {
        int count = 0;
        for (Object row : State.table("articles")) {
            JSONObject article = (JSONObject) row;
            count += userId.equals(article.getString("authorId")) && cls.getString("id").equals(article.getString("classId")) ? 1 : 0;
        }
        JSONObject view = new JSONObject();
        view.put("id", cls.getIntValue("id"));
        view.put("name", cls.getString("name"));
        view.put("articleCount", count);
        return view;
    }

    private static Object createClass(Call call) {
        String userId = Accounts.user(call.param("token")).getString("id");
        String name = call.param("name") == null ? "" : call.param("name").trim();
        if (name.isEmpty()) {
            throw refuse("标题不能为空");
        }
        int count = 0;
        for (Object row : State.table("articleClasses")) {
            JSONObject cls = (JSONObject) row;
            String owner = cls.getString("userId");
            if (owner == null || owner.equals(userId)) {
                count++;
                if (name.equals(cls.getString("name"))) {
                    throw refuse("分类已存在");
                }
            }
        }
        if (count >= MAX_CLASSES) {
            throw refuse("最多只能有" + MAX_CLASSES + "个分类");
        }
        JSONObject cls = new JSONObject();
        cls.put("name", name);
        cls.put("userId", userId);
        State.insert("articleClasses", cls);
        return classView(cls, userId);
    }

    private static Object setClass(Call call) {
        String userId = Accounts.user(call.param("token")).getString("id");
        JSONObject article = ownArticle(userId, "id", call.param("articleId"));
        JSONObject cls = State.find("articleClasses", "id", call.param("classId"));
        if (article == null || cls == null) {
            throw refuse("文章或分类不存在");
        }
        article.put("classId", cls.getString("id"));
        return new JSONObject();
    }

    /** An article page of the app (garlalor://article/get?id=N, or the web link shared). */
    private static Object importArticle(Call call) {
        Accounts.user(call.param("token"));
        String url = call.param("url") == null ? "" : call.param("url");
        Matcher id = Pattern
                .compile("^(?:garlalor://article(?:/get)?\\?id=|https?://www\\.app\\.example/article/)(\\d+)$")
                .matcher(url.trim());
        JSONObject article = id.matches() ? State.find("articles", "id", id.group(1)) : null;
        if (article == null) {
            throw refuse("无法解析该链接");
        }
        JSONObject data = new JSONObject();
        data.put("title", article.getString("title"));
        data.put("content", article.getString("articleHtml"));
        return data;
    }

    private static Object submitMain(Call call) {
        String userId = Accounts.user(call.param("token")).getString("id");
        JSONObject article = ownArticle(userId, "id", call.param("articleId"));
        if (article == null) {
            throw refuse("只能投稿自己的文章");
        }
        if (call.param("category") == null || call.param("category").isEmpty()) {
            throw refuse("您还没有选择分类");
        }
        for (Object row : State.table("mainSubmissions")) {
            JSONObject s = (JSONObject) row;
            if (article.getString("id").equals(s.getString("articleId")) && s.getIntValue("status") == 0) {
                throw refuse("首页审稿中");
            }
        }
        JSONObject submission = new JSONObject();
        submission.put("articleId", article.getString("id"));
        submission.put("userId", userId);
        submission.put("category", call.param("category"));
        submission.put("status", 0);
        submission.put("createdAt", now());
        return State.insert("mainSubmissions", submission);
    }

    /**
     * The article's submissions to magazines: those holding it finished, the others (waiting or
     * refused, the latest submission to each) pending; each with its records.
     */
    private static Object submissions(Call call) {
        Accounts.user(call.param("token"));
        JSONObject article = State.find("articles", "id", call.param("articleId"));
        JSONArray pending = new JSONArray();
        JSONArray finished = new JSONArray();
        Map<String, JSONObject> latest = contributes(call.param("articleId"));
        for (JSONObject c : latest.values()) {
            if (c.getIntValue("status") != 1) {
                pending.add(submission(Mooks.mook(c.getString("mookId")), c.getIntValue("status"), c));
            }
        }
        for (Object mookId : article == null ? new JSONArray() : Mooks.mookIds(article)) {
            finished.add(submission(Mooks.mook((String) mookId), 1, latest.get(mookId)));
        }
        JSONObject data = new JSONObject();
        data.put("pending", pending);
        data.put("finished", finished);
        return data;
    }

    /** The latest submission of the article to each mook, by mook id. */
    private static Map<String, JSONObject> contributes(String articleId) {
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        for (Object row : State.table("contributes")) {
            JSONObject c = (JSONObject) row;
            if (c.getString("articleId").equals(articleId)) {
                latest.put(c.getString("mookId"), c);
            }
        }
        return latest;
    }

    private static JSONObject submission(JSONObject mook, int status, JSONObject contribute) {
        JSONObject item = new JSONObject();
        item.put("mook", Mooks.mookApi(mook));
        item.put("status", status);
        item.put("statusRecord", contribute == null ? new JSONArray() : contribute.getJSONArray("records"));
        return item;
    }

    /**
     * Magazines for the article: by title with a keyword, else those the user runs, edits or
     * subscribes to; with the magazines holding it or deciding on it, and how many of those are
     * other people's and waiting.
     */
    private static Object submitMooks(Call call) {
        String userId = Accounts.user(call.param("token")).getString("id");
        String keyword = call.param("keyword");
        JSONArray found = new JSONArray();
        for (Object row : State.table("mooks")) {
            JSONObject mook = (JSONObject) row;
            boolean mine = userId.equals(mook.getString("ownerId")) || mook.getJSONArray("authorIds").contains(userId)
                    || mook.getJSONArray("followerIds").contains(userId);
            if (keyword == null || keyword.isEmpty() ? mine : mook.getString("title").contains(keyword)) {
                found.add(Mooks.mookApi(mook));
            }
        }
        int page = Math.max(1, number(call.param("page"), 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            list.add(found.get(i));
        }
        JSONArray submitted = new JSONArray();
        int waiting = 0;
        for (JSONObject c : contributes(call.param("articleId")).values()) {
            submitted.add(held(c.getString("mookId"), c.getIntValue("status")));
            waiting += c.getIntValue("status") == 0 ? 1 : 0;
        }
        JSONObject article = State.find("articles", "id", call.param("articleId"));
        for (Object mookId : article == null ? new JSONArray() : Mooks.mookIds(article)) {
            submitted.add(held((String) mookId, 1));
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("count", found.size());
        data.put("pageSize", PAGE_SIZE);
        data.put("submitted", submitted);
        data.put("othersCount", waiting);
        return data;
    }

    private static JSONObject held(String mookId, int status) {
        JSONObject mook = new JSONObject();
        mook.put("mookId", mookId);
        mook.put("status", status);
        return mook;
    }

    /** Without a tag one entry per category (its first image, its name, its link); with one its images. */
    private static Object defaultImages(Call call) {
        String tag = call.param("tag");
        JSONArray found = new JSONArray();
        String title = "";
        for (Object row : State.table("defaultImages")) {
            JSONObject image = (JSONObject) row;
            if (tag == null || tag.isEmpty()) {
                boolean seen = false;
                for (Object f : found) {
                    seen |= image.getString("tagName").equals(((JSONObject) f).getString("title"));
                }
                if (!seen) {
                    JSONObject category = new JSONObject();
                    category.put("realImage", image.getString("image"));
                    category.put("title", image.getString("tagName"));
                    category.put("link", "garlalor://defaultImage?tag=" + image.getString("tag"));
                    found.add(category);
                }
            } else if (tag.equals(image.getString("tag"))) {
                title = image.getString("tagName");
                JSONObject item = new JSONObject();
                item.put("realImage", image.getString("image"));
                found.add(item);
            }
        }
        int page = Math.max(1, number(call.param("page"), 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            list.add(found.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("title", title);
        data.put("list", list);
        data.put("count", found.size());
        data.put("pageSize", PAGE_SIZE);
        return data;
    }

    private static JSONObject ownArticle(String userId, String field, String value) {
        return find("articles", userId, field, value);
    }

    /** The record of the table whose field is value and whose owner (userId or authorId) is the user. */
    private static JSONObject find(String table, String userId, String field, String value) {
        for (Object row : State.table(table)) {
            JSONObject r = (JSONObject) row;
            String owner = r.containsKey("authorId") ? r.getString("authorId") : r.getString("userId");
            if (userId.equals(owner) && value != null && value.equals(r.getString(field))) {
                return r;
            }
        }
        return null;
    }

    /**
     * The key an editor keeps the article's edits under: its draft's, or its id (the device's
     * stores key drafts by number; a draft's own key is its time in seconds).
     */
    static String uniqueDraft(JSONObject article) {
        return article.getString("uniqueDraft") != null ? article.getString("uniqueDraft") : article.getString("id");
    }

    /** A published article as the app reads it (ArticleApi), with its text and the link to share. */
    static JSONObject view(JSONObject article) {
        JSONObject view = Mooks.article(article);
        view.put("articleHtml", article.getString("articleHtml"));
        view.put("shareLink", "https://www.app.example/article/" + article.getString("id"));
        return view;
    }
}
