package server;

import static server.StubServer.refuse;
import static server.StubServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * People and settings: profiles (a user with counts, their articles by class and order, article
 * classes, what they did), following and followers, the profile and its images, reading interests, ways to log in,
 * deleting an article, feedback; and the web site's guide page (https://www.app.example/guide).
 * A user's articles asked with "type" (the contest's picker) carry their place in the user's
 * contest entries as status (Contest).
 */
final class People {

    /** Items per page of every list here. */
    static final int PAGE_SIZE = 10;

    private People() {
    }

    static void register() {
        String api = Accounts.NEW;
        route("GET", api + "/user/info", People::info);
        route("GET", api + "/user/articles", People::articles);
        route("GET", api + "/user/article-classes", People::articleClasses);
        route("GET", api + "/user/subscribes", People::subscribes);
        route("GET", api + "/user/fans", People::fans);
        route("POST", api + "/user/follow", call -> follow(call, true));
        route("POST", api + "/user/unfollow", call -> follow(call, false));
        route("POST", api + "/user/modify-info", People::modifyInfo);
        route("POST", api + "/user/modify-image", People::modifyImage);
        route("POST", api + "/user/tags", People::tags);
        route("GET", api + "/user/bind", call -> Accounts.bind(Accounts.user(call.param("token"))));
        route("POST", api + "/user/bind-phone", People::bindPhone);
        route("POST", api + "/user/bind-oauth", People::bindOauth);
        route("POST", api + "/user/unbind", People::unbind);
        route("POST", api + "/article/delete", People::deleteArticle);
        route("POST", api + "/feedback", People::feedback);
        route("GET", "www.app.example/guide", call -> page("guide"));
    }

    /** The session user of an optional token, or null. */
    private static JSONObject viewer(Call call) {
        String id = call.param("token") == null ? null : State.map("tokens").getString(call.param("token"));
        return State.find("users", "id", id);
    }

    private static JSONObject userOf(String id) {
        return State.get("users", id, "用户不存在");
    }

    private static boolean follows(String userId, String targetId) {
        for (Object row : State.table("follows")) {
            JSONObject f = (JSONObject) row;
            if (f.getString("userId").equals(userId) && f.getString("targetId").equals(targetId)) {
                return true;
            }
        }
        return false;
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

    /** A user as a profile shows it: its link, followers and followed counts, whether the viewer follows. */
    static JSONObject profile(JSONObject user, JSONObject viewer) {
        JSONObject view = Accounts.publicUser(user);
        String id = user.getString("id");
        view.put("link", "garlalor://user?id=" + id);
        view.put("fansCount", count("follows", "targetId", id));
        view.put("starCount", count("follows", "userId", id));
        view.put("followed", viewer != null && follows(viewer.getString("id"), id));
        return view;
    }

    /** One page (from 1) of the items, as Mooks pages: {"list", "page", "totalPage", "pageSize", "count"}. */
    static JSONObject page(List<?> items, String page) {
        int p = page == null ? 1 : Math.max(1, Integer.parseInt(page));
        int from = Math.min(items.size(), (p - 1) * PAGE_SIZE);
        JSONObject data = new JSONObject();
        data.put("list", new JSONArray(new ArrayList<>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)))));
        data.put("page", p);
        data.put("totalPage", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        data.put("pageSize", PAGE_SIZE);
        data.put("count", items.size());
        return data;
    }

    private static Object info(Call call) {
        JSONObject viewer = viewer(call);
        String id = call.param("userId");
        if (id == null || id.isEmpty()) {
            return profile(Accounts.user(call.param("token")), viewer);
        }
        return profile(userOf(id), viewer);
    }

    private static Object articles(Call call) {
        String userId = userOf(call.param("userId")).getString("id");
        String classId = call.param("classId");
        String keyword = call.param("keyword");
        List<JSONObject> list = new ArrayList<>();
        for (Object row : State.table("articles")) {
            JSONObject a = (JSONObject) row;
            if (userId.equals(a.getString("authorId"))
                    && (classId == null || "0".equals(classId) || classId.equals(a.getString("classId")))
                    && (keyword == null || keyword.isEmpty() || a.getString("title").contains(keyword))) {
                list.add(Mooks.article(a));
            }
        }
        Comparator<JSONObject> newest = Comparator.comparingLong(a -> -a.getLongValue("createdAt"));
        String sort = call.param("sort") == null ? "0" : call.param("sort");
        if ("1".equals(sort)) {
            newest = newest.reversed();
        } else if ("2".equals(sort)) {
            newest = Comparator.comparingInt(a -> -a.getIntValue("views"));
        }
        list.sort(newest);
        if (call.param("type") != null) {
            Contest.markEntries(userId, list);
        }
        return page(list, call.param("page"));
    }

    private static Object articleClasses(Call call) {
        String userId = userOf(call.param("userId")).getString("id");
        JSONArray classes = new JSONArray();
        for (Object row : State.table("articleClasses")) {
            JSONObject c = (JSONObject) row;
            int n = 0;
            for (Object a : State.table("articles")) {
                JSONObject article = (JSONObject) a;
                if (userId.equals(article.getString("authorId")) && c.getString("id").equals(article.getString("classId"))) {
                    n++;
                }
            }
            if (n > 0) {
                JSONObject view = c.clone();
                view.put("articleCount", n);
                classes.add(view);
            }
        }
        return classes;
    }

    /** An item of what a user did: type (StringUtils.getTypeName), time, info {title, desc, link}. */
    private static JSONObject deed(int type, String time, String title, String desc, String link) {
        JSONObject info = new JSONObject();
        info.put("title", title);
        info.put("desc", desc);
        info.put("link", link);
        JSONObject item = new JSONObject();
        item.put("type", type);
        item.put("time", time == null ? "0" : time);
        item.put("info", info);
        return item;
    }

    private static Object subscribes(Call call) {
        String userId = userOf(call.param("userId")).getString("id");
        List<JSONObject> list = new ArrayList<>();
        for (Object row : State.table("articles")) {
            JSONObject a = (JSONObject) row;
            if (userId.equals(a.getString("authorId"))) {
                list.add(deed(0, a.getString("createdAt"), a.getString("title"), a.getString("desc"),
                        "garlalor://article/get?id=" + a.getString("id")));
            }
        }
        for (Object row : State.table("follows")) {
            JSONObject f = (JSONObject) row;
            if (userId.equals(f.getString("userId"))) {
                JSONObject target = userOf(f.getString("targetId"));
                list.add(deed(2, f.getString("createdAt"), target.getString("nickname"), target.getString("signature"),
                        "garlalor://user?id=" + target.getString("id")));
            }
        }
        for (Object row : State.table("mooks")) {
            JSONObject m = (JSONObject) row;
            String link = "garlalor://mook?id=" + m.getString("id");
            if (userId.equals(m.getString("ownerId"))) {
                list.add(deed(3, m.getString("createdAt"), m.getString("title"), m.getString("desc"), link));
            } else if (m.getJSONArray("followerIds").contains(userId)) {
                list.add(deed(4, null, m.getString("title"), m.getString("desc"), link));
            }
        }
        list.sort(Comparator.comparingLong(d -> -d.getLongValue("time")));
        return page(list, call.param("page"));
    }

    private static Object fans(Call call) {
        String userId = userOf(call.param("userId")).getString("id");
        JSONObject viewer = viewer(call);
        List<JSONObject> list = new ArrayList<>();
        for (Object row : State.table("follows")) {
            JSONObject f = (JSONObject) row;
            if (userId.equals(f.getString("targetId"))) {
                list.add(profile(userOf(f.getString("userId")), viewer));
            }
        }
        return page(list, call.param("page"));
    }

    private static Object follow(Call call, boolean follow) {
        return follow(call.param("token"), call.param("userId"), follow);
    }

    /** The session user of the token follows a user, or stops following; never oneself. */
    static JSONObject follow(String token, String userId, boolean follow) {
        String id = Accounts.user(token).getString("id");
        String target = userOf(userId).getString("id");
        if (id.equals(target)) {
            throw refuse("不能关注自己");
        }
        JSONArray follows = State.table("follows");
        boolean followed = follows.removeIf(row -> id.equals(((JSONObject) row).getString("userId"))
                && target.equals(((JSONObject) row).getString("targetId")));
        if (follow) {
            if (!followed) {
                Messages.notice(target, "follow", id, "", "");
            }
            JSONObject row = new JSONObject();
            row.put("userId", id);
            row.put("targetId", target);
            row.put("createdAt", String.valueOf(System.currentTimeMillis() / 1000));
            State.insert("follows", row);
        }
        JSONObject data = new JSONObject();
        data.put("fansCount", count("follows", "targetId", target));
        return data;
    }

    private static Object modifyInfo(Call call) {
        JSONObject user = Accounts.user(call.param("token"));
        String nickname = call.param("nickname");
        if (nickname == null || nickname.trim().isEmpty()) {
            throw refuse("昵称不能为空");
        }
        user.put("nickname", nickname);
        String[][] fields = {{"signature", "signature"}, {"gender", "gender"}, {"province", "provinceTag"},
                {"city", "cityTag"}, {"birthday", "birthday"}, {"location", "location"}};
        for (String[] field : fields) {
            if (call.param(field[0]) != null) {
                user.put(field[1], call.param(field[0]));
            }
        }
        return profile(user, null);
    }

    private static Object modifyImage(Call call) {
        JSONObject user = Accounts.user(call.param("token"));
        String image = call.param("image");
        if (image == null || image.isEmpty()) {
            throw refuse("上传图片失败");
        }
        if ("avatar".equals(call.param("type"))) {
            user.put("avatar", image);
        } else if ("backgroundImage".equals(call.param("type"))) {
            user.put("bgsrc", image);
        } else {
            throw refuse("上传图片失败");
        }
        return profile(user, null);
    }

    private static Object tags(Call call) {
        JSONObject user = Accounts.user(call.param("token"));
        String tags = call.param("tags");
        if (tags == null || tags.isEmpty()) {
            throw refuse("您至少需要选择一个兴趣");
        }
        user.put("tags", tags);
        return profile(user, null);
    }

    private static Object bindPhone(Call call) {
        JSONObject user = Accounts.user(call.param("token"));
        JSONObject owner = State.find("users", "phone", call.param("phone"));
        if (owner != null && owner != user) {
            throw refuse("该手机号已绑定其他账号");
        }
        String password = call.param("password");
        if (password == null || password.isEmpty()) {
            throw refuse("请输入密码");
        }
        Accounts.useSmsCode(call);
        user.put("phone", call.param("phone"));
        user.put("password", password);
        return Accounts.bind(user);
    }

    private static final String[][] PLATFORMS = {{"qq", "qqNickname"}, {"wechat", "wxNickname"}, {"sina", "sinaNickname"}};

    /** The nickname field of the bind record for qq, wechat or sina; refused for anything else. */
    private static String nicknameField(String platform) {
        for (String[] p : PLATFORMS) {
            if (p[0].equals(platform)) {
                return p[1];
            }
        }
        throw refuse("不支持的账号类型");
    }

    /** Binds a third-party account (platform, suid) that no other user has bound. */
    private static Object bindOauth(Call call) {
        JSONObject user = Accounts.user(call.param("token"));
        bindPlatform(user, call);
        return Accounts.bind(user);
    }

    /** The user who has the platform's account suid bound, or null. */
    static JSONObject boundTo(String platform, String suid) {
        for (Object row : State.table("users")) {
            JSONObject bind = ((JSONObject) row).getJSONObject("bind");
            if (bind != null && bind.getIntValue(platform) == 1 && suid.equals(bind.getString(platform + "Uid"))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    /** Binds the call's platform account (platform, suid, nickname) to the user, unless another user has it. */
    static void bindPlatform(JSONObject user, Call call) {
        String platform = call.param("platform");
        String nicknameField = nicknameField(platform);
        String suid = call.param("suid");
        if (suid == null || suid.isEmpty()) {
            throw refuse("授权失败");
        }
        JSONObject owner = boundTo(platform, suid);
        if (owner != null && owner != user) {
            throw refuse("该账号已绑定其他用户");
        }
        if (!user.containsKey("bind")) {
            user.put("bind", new JSONObject());
        }
        JSONObject bind = user.getJSONObject("bind");
        bind.put(platform, 1);
        bind.put(platform + "Uid", suid);
        bind.put(nicknameField, call.param("nickname"));
    }

    /** Unbinds qq, wechat or sina; the last way to log in stays. */
    private static Object unbind(Call call) {
        JSONObject user = Accounts.user(call.param("token"));
        String platform = call.param("platform");
        JSONObject bind = Accounts.bind(user);
        nicknameField(platform);
        if (bind.getIntValue(platform) != 1) {
            throw refuse("该账号未绑定");
        }
        int ways = bind.getIntValue("qq") + bind.getIntValue("wechat") + bind.getIntValue("sina") + bind.getIntValue("phone");
        if (ways < 2) {
            throw refuse("至少保留一种登录方式");
        }
        if (!user.containsKey("bind")) {
            user.put("bind", new JSONObject());
        }
        user.getJSONObject("bind").put(platform, 0);
        return Accounts.bind(user);
    }

    private static Object deleteArticle(Call call) {
        String id = Accounts.user(call.param("token")).getString("id");
        JSONObject article = State.get("articles", call.param("articleId"), "文章不存在");
        if (!id.equals(article.getString("authorId"))) {
            throw refuse("只能删除自己的文章");
        }
        State.table("articles").remove(article);
        return new JSONObject();
    }

    private static Object feedback(Call call) {
        String content = call.param("content");
        if (content == null || content.isEmpty()) {
            throw refuse("内容不能为空");
        }
        JSONObject viewer = viewer(call);
        JSONObject row = new JSONObject();
        row.put("userId", viewer == null ? "" : viewer.getString("id"));
        row.put("content", content);
        State.insert("feedback", row);
        return new JSONObject();
    }

    /** A page of the web site, from the state map "pages" (name -> html). */
    private static Object page(String name) {
        String html = State.map("pages").getString(name);
        if (html == null) {
            return new StubServer.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
