package com.orange.maichong.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.settings.UserSession;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import utils.ToastUtil;

/**
 * The new generation's client of the app's server. Every call answers the envelope
 * {"code":0 on success,"msg","data"} as an Observable of the raw body (ResponseParser reads it).
 * Paths are chosen here; the server follows them. Every request to the app's server carries getHeaders().
 */
public class ApiClient {

    public static final String BASE_URL = "https://api.app.example/";

    public static Service service;
    public static Api api;
    public static ApiService apiService;

    private static OkHttpClient client;
    private static String userAgent;

    public static void init(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        userAgent = "mcapp/" + version;
        client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            boolean ownServer = chain.request().url().toString().startsWith(BASE_URL);
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                if (ownServer || !"token".equals(header.getKey())) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            return chain.proceed(request.build());
        }).build();
        Retrofit retrofit = retrofit(BASE_URL);
        service = retrofit.create(Service.class);
        api = retrofit.create(Api.class);
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Headers for the app's server, also given to its web pages: the user agent and, when logged
     * in, the session token.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("user-agent", userAgent);
        if (UserSession.TOKEN != null) {
            headers.put("token", UserSession.TOKEN);
        }
        return headers;
    }

    /** The headers for a web page: the session token goes only to the app's own pages. */
    public static Map<String, String> getHeaders(String url) {
        Map<String, String> headers = getHeaders();
        if (!isOwnPage(url)) {
            headers.remove("token");
        }
        return headers;
    }

    /** Whether a web page is the app's own (https on app.example), the only pages given the session token. */
    public static boolean isOwnPage(String url) {
        HttpUrl page = url == null ? null : HttpUrl.parse(url);
        return page != null && page.isHttps() && ("app.example".equals(page.host()) || page.host().endsWith(".app.example"));
    }

    /**
     * Sends a request off the main thread and hands the data of a success to onData on the main
     * thread. A refusal shows its msg, a failed request the network error; onFail (may be null)
     * runs after either.
     */
    public static void request(Context context, Observable<ResponseBody> request, Action1<JSONObject> onData,
                               Action0 onFail) {
        ResponseParser.request(request, answer -> onData.call(answer.getJSONObject("data")), msg -> {
            ToastUtil.getToastError(msg, context);
            if (onFail != null) {
                onFail.call();
            }
        });
    }

    /**
     * A file from the folder url (ending in "/"): download(folder).fileName(name).
     */
    public static Download download(String url) {
        return retrofit(url).create(Download.class);
    }

    private static Retrofit retrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public interface Service {

        /**
         * Third-party login with what the platform gave (LoginLayout's params).
         */
        @FormUrlEncoded
        @POST("user/oauth-login")
        Observable<ResponseBody> login(@FieldMap Map<String, String> params);

        /**
         * The server keeps the code it sends; register and resetPassword check it.
         */
        @FormUrlEncoded
        @POST("user/sms-code")
        Observable<ResponseBody> sendSmsCode(@Field("phone") String phone);

        /**
         * data: {"user","token","bind"}, as a login. The nickname may be empty.
         */
        @FormUrlEncoded
        @POST("user/register")
        Observable<ResponseBody> register(@Field("phone") String phone, @Field("code") String code,
                                          @Field("password") String password, @Field("nickname") String nickname);

        @FormUrlEncoded
        @POST("user/reset-password")
        Observable<ResponseBody> resetPassword(@Field("phone") String phone, @Field("code") String code,
                                               @Field("password") String password);

        @FormUrlEncoded
        @POST("user/logout")
        Observable<ResponseBody> logout(@Field("token") String token);

        /**
         * data: {"followIds","fanIds","subscribedIds","ownMookIds","managedMookIds"}: the ids the
         * session keeps for its user.
         */
        @GET("user/relations")
        Observable<ResponseBody> getRelations(@Query("token") String token);

        /**
         * data: {"token": qiniu upload token, "key"}: upload with UploadManager.put(file, key, token, ...).
         */
        @FormUrlEncoded
        @POST("upload/token")
        Observable<ResponseBody> getUploadToken(@Field("token") String token, @Field("key") String key);

        @GET("live/list")
        Observable<ResponseBody> getLiveList(@Query("page") String page, @Query("token") String token);

        @GET("live/info")
        Observable<ResponseBody> getLive(@Query("id") String liveId, @Query("refresh") int refresh,
                                         @Query("token") String token);

        @FormUrlEncoded
        @POST("live/kick")
        Observable<ResponseBody> kickUser(@Field("userId") String userId, @Field("liveId") String liveId,
                                          @Field("token") String token);

        @FormUrlEncoded
        @POST("live/stop")
        Observable<ResponseBody> stopLive(@Field("liveId") String liveId, @Field("token") String token);

        /**
         * A page of the 推荐 feed, newest first: type 0 the newest (no bounds) or those published
         * before minTime, type 1 those after maxTime. data: {"articles": [{"article","extra"}],
         * "count": articles in the feed, "spotlight": the banner}.
         */
        @GET("main/recommend")
        Observable<ResponseBody> getRecommend(@Query("token") String token, @Query("minTime") long minTime,
                                              @Query("maxTime") long maxTime, @Query("type") int type);

        /**
         * A page of the 关注 feed: what the users followed did and the magazines subscribed
         * took in, newest first. data: [{"type","time","info","operators"}].
         */
        @GET("main/subscribe")
        Observable<ResponseBody> getSubscribe(@Query("token") String token, @Query("page") int page);

        /**
         * The 发现 tab. data: {"spotlight", "collection": the sections, "activity": the contest}.
         */
        @GET("main/find")
        Observable<ResponseBody> getFindData(@Query("token") String token);

        @FormUrlEncoded
        @POST("mook/submit")
        Observable<ResponseBody> submitMook(@Field("token") String token, @Field("mookId") String mookId,
                                            @Field("columnId") String columnId, @Field("articleId") String articleId);

        /**
         * data: the article (ArticleApi) with the session user's stared/faved flags, its author,
         * the magazines holding it (mooks) and categoryData (the list it is read in: the articles
         * of its class, or of the list source links to).
         */
        @GET("article/detail")
        Observable<ResponseBody> getArticle(@Query("id") String articleId, @Query("source") String source,
                                            @Query("token") String token);

        /**
         * praise 1 likes the article, 0 takes the like back; data: {"stared","praiseCount"}.
         */
        @FormUrlEncoded
        @POST("article/praise")
        Observable<ResponseBody> praiseArticle(@Field("token") String token, @Field("articleId") String articleId,
                                               @Field("praise") int praise);

        /**
         * collect 1 adds the article to the user's collection, 0 removes it; data: {"faved"}.
         */
        @FormUrlEncoded
        @POST("article/collect")
        Observable<ResponseBody> collectArticle(@Field("token") String token, @Field("articleId") String articleId,
                                                @Field("collect") int collect);

        @FormUrlEncoded
        @POST("article/report")
        Observable<ResponseBody> reportArticle(@Field("token") String token, @Field("articleId") String articleId,
                                               @Field("type") int type);

        /**
         * A read of the article, with the seconds spent on it.
         */
        @FormUrlEncoded
        @POST("article/read")
        Observable<ResponseBody> readArticle(@Field("token") String token, @Field("articleId") String articleId,
                                             @Field("seconds") long seconds);

        /**
         * The author takes a published article back to the drafts.
         */
        @FormUrlEncoded
        @POST("article/to-draft")
        Observable<ResponseBody> moveToDraft(@Field("token") String token, @Field("articleId") String articleId);

        /**
         * data: {"count","list"}: the article's comments (MarkApi, newest first, with the one each
         * replies to as remark), 20 a page.
         */
        @GET("article/comments")
        Observable<ResponseBody> getComments(@Query("articleId") String articleId, @Query("page") int page,
                                             @Query("token") String token);

        /**
         * A comment on the article, or with markId a reply to that comment; data: the comment.
         */
        @FormUrlEncoded
        @POST("article/comment")
        Observable<ResponseBody> postComment(@Field("token") String token, @Field("articleId") String articleId,
                                             @Field("body") String body, @Field("markId") String markId);

        /**
         * The comment's author or the article's author deletes a comment.
         */
        @FormUrlEncoded
        @POST("comment/delete")
        Observable<ResponseBody> deleteComment(@Field("token") String token, @Field("markId") String markId);

        @FormUrlEncoded
        @POST("comment/like")
        Observable<ResponseBody> likeComment(@Field("token") String token, @Field("markId") String markId,
                                             @Field("like") int like);

        /**
         * data: the articles the user collected (ArticleApi), last collected first, 20 a page.
         */
        @GET("user/collections")
        Observable<ResponseBody> getCollections(@Query("page") int page, @Query("token") String token);

        /**
         * data: a collection of the Find page as a card (garlalor://collection?id=&type=): title,
         * desc, image, shareLink, user, articles, and stared for the session user.
         */
        @GET("collection/detail")
        Observable<ResponseBody> getCollection(@Query("id") String id, @Query("type") String type,
                                               @Query("token") String token);

        /**
         * star 1 stars (collects) the card, 0 takes it back; data: {"stared"}.
         */
        @FormUrlEncoded
        @POST("collection/star")
        Observable<ResponseBody> starCollection(@Field("token") String token, @Field("id") String id,
                                                @Field("star") int star);

        /**
         * data: the magazine (MookApi; authorList holds the chief editor, authorStatus "1", and the
         * editors, status "1" when they accepted).
         */
        @GET("mook/info")
        Observable<ResponseBody> getMook(@Query("id") String mookId);

        /**
         * data: {"list": ArticleApi (mookArticleType 2 is the headline), "page", "totalPage"}; a
         * null columnId gives all the magazine's articles.
         */
        @GET("mook/articles")
        Observable<ResponseBody> getMookArticles(@Query("id") String mookId, @Query("columnId") String columnId,
                                                 @Query("page") int page);

        /**
         * top 1 makes the article the magazine's headline, 0 ends it.
         */
        @FormUrlEncoded
        @POST("mook/article/top")
        Observable<ResponseBody> setMookArticleTop(@Field("token") String token, @Field("mookId") String mookId,
                                                   @Field("articleId") String articleId, @Field("top") int top);

        @FormUrlEncoded
        @POST("mook/article/delete")
        Observable<ResponseBody> deleteMookArticle(@Field("token") String token, @Field("mookId") String mookId,
                                                   @Field("articleId") String articleId);

        @FormUrlEncoded
        @POST("mook/article/column")
        Observable<ResponseBody> setMookArticleColumn(@Field("token") String token, @Field("mookId") String mookId,
                                                      @Field("articleId") String articleId, @Field("columnId") String columnId);

        @FormUrlEncoded
        @POST("mook/reapply")
        Observable<ResponseBody> reapplyMook(@Field("token") String token, @Field("id") String mookId);

        /**
         * A new class of the user's articles; data: the class {"id","name","articleCount"}.
         */
        /**
         * The classes the user can put an article in: the shared ones and the user's own, with the
         * user's counts [{"id","name","articleCount"}].
         */
        @GET("article/classes")
        Observable<ResponseBody> getClassChoices(@Query("token") String token);

        @FormUrlEncoded
        @POST("article/class/create")
        Observable<ResponseBody> createArticleClass(@Field("token") String token, @Field("name") String name);

        @FormUrlEncoded
        @POST("article/class/set")
        Observable<ResponseBody> setArticleClass(@Field("token") String token, @Field("articleId") String articleId,
                                                 @Field("classId") int classId);

        /**
         * Saves a draft (article_type 0) or publishes (1), by unique_draft or article_id, with
         * article_title, article_subtitle, article_html, article_background_img,
         * article_allow_reprint, article_style, article_words, class_id, bm_id.
         * data: {"articleType","updatedAt","deletedAt","articleId","article"}.
         */
        @FormUrlEncoded
        @POST("article/save")
        Observable<ResponseBody> saveArticle(@FieldMap Map<String, Object> fields);

        /**
         * The user's drafts on the server (DraftApi), deleted ones left out.
         */
        @GET("article/drafts")
        Observable<ResponseBody> getDrafts(@Query("token") String token);

        @FormUrlEncoded
        @POST("article/draft/delete")
        Observable<ResponseBody> deleteDraft(@Field("token") String token, @Field("uniqueDraft") String uniqueDraft);

        /**
         * The text of an article page at url; data: {"title","content"}.
         */
        @GET("article/import")
        Observable<ResponseBody> importArticle(@Query("token") String token, @Query("url") String url);

        @FormUrlEncoded
        @POST("article/submit-main")
        Observable<ResponseBody> submitToMain(@Field("token") String token, @Field("articleId") String articleId,
                                              @Field("category") String category);

        /**
         * Where the article was submitted; data: {"pending","finished"}, each a list of
         * {"mook","status","statusRecord"}.
         */
        @GET("article/submissions")
        Observable<ResponseBody> getSubmissions(@Query("token") String token, @Query("articleId") String articleId);

        /**
         * Magazines to submit the article to: with a keyword those found by title, else the user's
         * own, managed and subscribed ones. data: {"list","count","submitted","othersCount"}:
         * submitted is the magazines holding the article (mookId, status).
         */
        @GET("article/submit-mooks")
        Observable<ResponseBody> getSubmitMooks(@Query("token") String token, @Query("articleId") String articleId,
                                                @Query("keyword") String keyword, @Query("page") int page);

        /**
         * data: {"list": Column, "selectedId": the column of articleId, if any}.
         */
        @GET("mook/columns")
        Observable<ResponseBody> getMookColumns(@Query("id") String mookId, @Query("articleId") String articleId);

        /**
         * The owner's or an editor's new column. data: the Column.
         */
        @FormUrlEncoded
        @POST("mook/column/add")
        Observable<ResponseBody> addMookColumn(@Field("token") String token, @Field("mookId") String mookId,
                                               @Field("title") String title);

        /**
         * columns "a,b,"; editorIds "2,3" are invited. data: the new MookApi.
         */
        @FormUrlEncoded
        @POST("mook/create")
        Observable<ResponseBody> createMook(@Field("token") String token, @Field("title") String title,
                                            @Field("desc") String desc, @Field("bgsrc") String bgsrc,
                                            @Field("columns") String columns, @Field("editorIds") String editorIds);

        /**
         * As createMook, for the owner's magazine (the name stays). data: the MookApi.
         */
        @FormUrlEncoded
        @POST("mook/update")
        Observable<ResponseBody> updateMook(@Field("token") String token, @Field("id") String mookId,
                                            @Field("desc") String desc, @Field("bgsrc") String bgsrc,
                                            @Field("columns") String columns, @Field("editorIds") String editorIds);

        @FormUrlEncoded
        @POST("mook/delete")
        Observable<ResponseBody> deleteMook(@Field("token") String token, @Field("id") String mookId);

        /**
         * data: {"list": User, "page", "totalPage"}.
         */
        @GET("mook/subscribers")
        Observable<ResponseBody> getMookSubscribers(@Query("id") String mookId, @Query("page") int page);

        /**
         * The magazines a user created or edits. data: {"list": MookApi, "page", "totalPage",
         * "pageSize", "count"}.
         */
        @GET("user/mooks")
        Observable<ResponseBody> getUserMooks(@Query("userId") String userId, @Query("page") int page);

        /**
         * The user's articles as the magazine holds them. data: {"list": ArticleApi with articleId
         * and status (0 waiting for review, 1 in the magazine, 2 refused)}.
         */
        @GET("mook/my-submissions")
        Observable<ResponseBody> getMySubmissions(@Query("token") String token, @Query("mookId") String mookId);

        /**
         * The user's reviewed submissions. data: {"list": Contribute, "page", "totalPage"}.
         */
        @GET("mook/contributes")
        Observable<ResponseBody> getContributes(@Query("token") String token, @Query("page") int page);

        /**
         * The magazines the user runs. data: {"list": ReceiveMook, "page", "totalPage"}.
         */
        @GET("mook/received")
        Observable<ResponseBody> getReceivedMooks(@Query("token") String token, @Query("page") int page);

        /**
         * status "0" (waiting) or "1,2" (reviewed). data: {"list": ReceiveArticle, "page", "totalPage"}.
         */
        @GET("mook/submissions")
        Observable<ResponseBody> getSubmissions(@Query("token") String token, @Query("mookId") String mookId,
                                                @Query("status") String status, @Query("page") int page);

        @FormUrlEncoded
        @POST("mook/submission/accept")
        Observable<ResponseBody> acceptSubmission(@Field("token") String token, @Field("haveId") String haveId,
                                                  @Field("columnId") String columnId);

        @FormUrlEncoded
        @POST("mook/submission/reject")
        Observable<ResponseBody> rejectSubmission(@Field("token") String token, @Field("haveId") int haveId,
                                                  @Field("reason") String reason);

        /**
         * Users by nickname. data: {"list": User, "page", "totalPage"}.
         */
        @GET("author/search")
        Observable<ResponseBody> searchAuthors(@Query("keyword") String keyword, @Query("page") int page);

        /**
         * data: {"fansCount"} of the user followed.
         */
        @FormUrlEncoded
        @POST("user/follow")
        Observable<ResponseBody> followUser(@Field("token") String token, @Field("userId") String userId);

        @FormUrlEncoded
        @POST("user/unfollow")
        Observable<ResponseBody> unfollowUser(@Field("token") String token, @Field("userId") String userId);

        /**
         * Lists answer {"list", "pagination": {"page", "isEnd", "totalPage"}}. order: "new" or "hot".
         */
        @GET("mook/list")
        Observable<ResponseBody> getMooks(@Query("order") String order, @Query("page") int page,
                                          @Query("token") String token);

        @FormUrlEncoded
        @POST("mook/subscribe")
        Observable<ResponseBody> subscribeMook(@Field("token") String token, @Field("mookId") String mookId);

        @FormUrlEncoded
        @POST("mook/unsubscribe")
        Observable<ResponseBody> unsubscribeMook(@Field("token") String token, @Field("mookId") String mookId);

        /**
         * data: {"collection", "articles" in order, "progress": the article last read as an item
         * whose link carries "progress", or null}.
         */
        @GET("serial/detail")
        Observable<ResponseBody> getSerial(@Query("id") String id, @Query("token") String token);

        /**
         * subscribe: 1 to subscribe, 0 to unsubscribe.
         */
        @FormUrlEncoded
        @POST("serial/subscribe")
        Observable<ResponseBody> subscribeSerial(@Field("token") String token, @Field("id") int id,
                                                 @Field("subscribe") int subscribe);

        @FormUrlEncoded
        @POST("serial/cache")
        Observable<ResponseBody> cacheSerial(@Field("token") String token, @Field("id") String id);

        @GET("serial/cache")
        Observable<ResponseBody> getSerialCache(@Query("token") String token, @Query("page") int page);

        @FormUrlEncoded
        @POST("serial/cache/delete")
        Observable<ResponseBody> deleteSerialCache(@Field("token") String token, @Field("id") String id);

        /**
         * A weekly or ranking list: {"header": the list as an item, "list", "pagination"}.
         */
        @GET("find/star")
        Observable<ResponseBody> getStarList(@Query("tag") int tag, @Query("page") int page,
                                             @Query("token") String token);

        /**
         * The items of a Find category (0 today, 3 compilations, 6 serials, ...).
         */
        @GET("find/items")
        Observable<ResponseBody> getFindItems(@Query("tag") int tag, @Query("page") int page);

        /**
         * A story label's articles; order: "new" or "featured".
         */
        @GET("label/articles")
        Observable<ResponseBody> getLabelArticles(@Query("label") String label, @Query("order") String order,
                                                  @Query("page") int page);

        /**
         * A user's articles, newest first (sort 0), oldest first (1) or most read (2); classId 0
         * is every class. data: {"list", "page", "totalPage", "pageSize", "count"} (count: all in
         * the class).
         */
        @GET("user/articles")
        Observable<ResponseBody> getUserArticles(@Query("userId") String userId, @Query("page") int page,
                                                 @Query("classId") int classId, @Query("sort") int sort,
                                                 @Query("token") String token);

        /**
         * The classes of a user's articles with their counts: [{"id","name","articleCount"}].
         */
        @GET("user/article-classes")
        Observable<ResponseBody> getArticleClasses(@Query("userId") String userId, @Query("token") String token);

        /**
         * What a user did (SubscribeData, latest first). data: {"list", "page", "totalPage", "pageSize", "count"}.
         */
        @GET("user/subscribes")
        Observable<ResponseBody> getUserSubscribes(@Query("userId") String userId, @Query("page") int page,
                                                   @Query("token") String token);

        /**
         * A user's followers. data: {"list", "page", "totalPage", "pageSize", "count"}.
         */
        @GET("user/fans")
        Observable<ResponseBody> getFans(@Query("userId") String userId, @Query("page") int page,
                                         @Query("token") String token);

        /**
         * token, nickname, signature, gender, province, city (wheel indexes), birthday, location.
         * data: the user as saved.
         */
        @FormUrlEncoded
        @POST("user/modify-info")
        Observable<ResponseBody> modifyInfo(@FieldMap Map<String, String> info);

        /**
         * An uploaded image as the user's "avatar" or "backgroundImage". data: the user as saved.
         */
        @FormUrlEncoded
        @POST("user/modify-image")
        Observable<ResponseBody> modifyImage(@Field("token") String token, @Field("image") String image,
                                             @Field("type") String type);

        /**
         * The reading interests, comma separated. data: the user as saved.
         */
        @FormUrlEncoded
        @POST("user/tags")
        Observable<ResponseBody> saveTags(@Field("token") String token, @Field("tags") String tags);

        /**
         * data: the bind record (BindApi).
         */
        @GET("user/bind")
        Observable<ResponseBody> getBind(@Query("token") String token);

        /**
         * The phone (with the SMS code sent to it) and a password become a way to log in.
         * data: the bind record.
         */
        @FormUrlEncoded
        @POST("user/bind-phone")
        Observable<ResponseBody> bindPhone(@Field("token") String token, @Field("phone") String phone,
                                           @Field("code") String code, @Field("password") String password);

        /**
         * A third-party account (what OauthUtil's oauth and info steps gave: platform, suid,
         * nickname) becomes a way to log in. data: the bind record.
         */
        @FormUrlEncoded
        @POST("user/bind-oauth")
        Observable<ResponseBody> bindOauth(@FieldMap Map<String, String> params);

        /**
         * platform: qq, wechat or sina. data: the bind record.
         */
        @FormUrlEncoded
        @POST("user/unbind")
        Observable<ResponseBody> unbind(@Field("token") String token, @Field("platform") String platform);

        @FormUrlEncoded
        @POST("article/delete")
        Observable<ResponseBody> deleteArticle(@Field("token") String token, @Field("articleId") String articleId);

        @FormUrlEncoded
        @POST("feedback")
        Observable<ResponseBody> feedback(@Field("token") String token, @Field("content") String content);

        /**
         * Without a tag the categories of default images, each with its link; with a tag its
         * images. data: {"title","list","count"}.
         */
        @GET("image/defaults")
        Observable<ResponseBody> getDefaultImages(@Query("tag") String tag, @Query("page") int page);

        /**
         * data: {"list": notices of the session user, newest first, "pageSize"}.
         */
        @GET("notice/list")
        Observable<ResponseBody> getNotifies(@Query("token") String token, @Query("page") int page);

        @FormUrlEncoded
        @POST("notice/delete")
        Observable<ResponseBody> deleteNotify(@Field("token") String token, @Field("id") String id);

        /**
         * data: {"list": comments on the session user's articles and replies to the user's
         * comments, newest first, "pageSize", "total"}.
         */
        @GET("comment/received")
        Observable<ResponseBody> getReceivedComments(@Query("token") String token, @Query("page") int page);

        /**
         * The session user answers an invitation (id) to edit a magazine.
         */
        @FormUrlEncoded
        @POST("mook/invitation/accept")
        Observable<ResponseBody> acceptInvitation(@Field("token") String token, @Field("id") String id);

        @FormUrlEncoded
        @POST("mook/invitation/reject")
        Observable<ResponseBody> rejectInvitation(@Field("token") String token, @Field("id") String id);
    }

    /**
     * The contest. An entry (MatchList) has a status: 1 draft, 2 submitted, 3 in review, 4 refused
     * at the first review, 5 shortlisted.
     */
    public interface Api {

        /**
         * One of the session user's entries (id), its articles with their text: MatchList.
         */
        @GET("match/detail")
        Observable<ResponseBody> getMatchDetail(@Query("token") String token, @Query("id") int matchId);

        /**
         * data: {"list": [Team]}.
         */
        @GET("match/teams")
        Observable<ResponseBody> getTeamList(@Query("token") String token);

        /**
         * Changes the entry "id" (fields as uploadMatch); once submitted, its status stays.
         */
        @FormUrlEncoded
        @POST("match/save")
        Observable<ResponseBody> saveMatch(@FieldMap Map<String, Object> match);

        /**
         * A new entry of the current contest: token, title, desc, tagName, type (1 long form),
         * status (1 draft, 2 submitted), articleIds (a JSON array, 0 for an empty chapter).
         */
        @FormUrlEncoded
        @POST("match/upload")
        Observable<ResponseBody> uploadMatch(@FieldMap Map<String, Object> match);

        /**
         * A user's articles for the contest (type given): each with status 0 free, 2 in a
         * submitted entry, 3 in a shortlisted one. data: {"list", "pageSize"}.
         */
        @GET("user/articles")
        Observable<ResponseBody> getMyArticles(@Query("userId") String userId, @Query("page") int page,
                                               @Query("token") String token, @Query("type") int type,
                                               @Query("keyword") String keyword);

        /**
         * The session user's entries of a contest (matchId 0: of every contest): [MatchList].
         */
        @GET("match/list")
        Observable<ResponseBody> getMatchList(@Query("token") String token, @Query("matchId") int matchId);

        /**
         * The shortlisted entries of a contest (matchId 0: the current one). data: {"list", "pageSize"}.
         */
        @GET("match/ruwei")
        Observable<ResponseBody> getRuweiList(@Query("token") String token, @Query("matchId") int matchId,
                                              @Query("page") int page);
    }

    public interface ApiService {

        @GET("user/info")
        Observable<ResponseBody> getUserInfo(@Query("token") String token, @Query("userId") String userId);

        /**
         * Logs the user in on the web page whose QR code was scanned.
         */
        @FormUrlEncoded
        @POST("user/web-login")
        Observable<ResponseBody> webLogin(@Field("token") String token, @Field("url") String url);
    }

    public interface Download {

        @Streaming
        @GET
        Observable<ResponseBody> fileName(@Url String fileName);
    }
}
