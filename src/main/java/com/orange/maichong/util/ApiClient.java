package com.orange.maichong.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.orange.maichong.settings.UserSession;

import java.util.HashMap;
import java.util.Map;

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

/**
 * The new generation's client of the app's server. Every call answers the envelope
 * {"code":0 on success,"msg","data"} as an Observable of the raw body (ResponseParser reads it).
 * Paths are chosen here; the server follows them. Every request carries getHeaders().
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
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                request.header(header.getKey(), header.getValue());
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
         * data: {"user","token","bind"}, as a login.
         */
        @FormUrlEncoded
        @POST("user/register")
        Observable<ResponseBody> register(@Field("phone") String phone, @Field("code") String code,
                                          @Field("password") String password);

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

        @FormUrlEncoded
        @POST("mook/submit")
        Observable<ResponseBody> submitMook(@Field("token") String token, @Field("mookId") String mookId,
                                            @Field("columnId") String columnId, @Field("articleId") String articleId);

        /**
         * A new class of the user's articles; data: the class {"id","name","articleCount"}.
         */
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
         * data: {"columns","columnId"}: the magazine's columns and the one holding the article.
         */
        @GET("mook/columns")
        Observable<ResponseBody> getMookColumns(@Query("token") String token, @Query("mookId") String mookId,
                                                @Query("articleId") String articleId);

        @FormUrlEncoded
        @POST("mook/column/add")
        Observable<ResponseBody> addMookColumn(@Field("token") String token, @Field("mookId") String mookId,
                                               @Field("title") String title);

        /**
         * Without a tag the categories of default images, each with its link; with a tag its
         * images. data: {"title","list","count"}.
         */
        @GET("image/defaults")
        Observable<ResponseBody> getDefaultImages(@Query("tag") String tag, @Query("page") int page);
    }

    public interface Api {

        @GET("match/detail")
        Observable<ResponseBody> getMatchDetail(@Query("token") String token, @Query("id") int matchId);

        @GET("match/teams")
        Observable<ResponseBody> getTeamList(@Query("token") String token);

        @FormUrlEncoded
        @POST("match/save")
        Observable<ResponseBody> saveMatch(@FieldMap Map<String, Object> match);

        @FormUrlEncoded
        @POST("match/upload")
        Observable<ResponseBody> uploadMatch(@FieldMap Map<String, Object> match);

        @GET("user/articles")
        Observable<ResponseBody> getMyArticles(@Query("userId") String userId, @Query("page") int page,
                                               @Query("token") String token, @Query("type") int type,
                                               @Query("keyword") String keyword);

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
