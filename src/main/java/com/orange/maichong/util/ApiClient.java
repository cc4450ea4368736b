package com.orange.maichong.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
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
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import utils.ToastUtil;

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
     * Sends a request off the main thread and hands the data of a success to onData on the main
     * thread. A refusal shows its msg, a failed request the network error; onFail (may be null)
     * runs after either.
     */
    public static void request(Context context, Observable<ResponseBody> request, Action1<JSONObject> onData,
                               Action0 onFail) {
        request.subscribeOn(Schedulers.io())
                .map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    if (answer.getIntValue("code") == 0) {
                        onData.call(answer.getJSONObject("data"));
                    } else {
                        ToastUtil.getToastError(answer.getString("msg"), context);
                        if (onFail != null) {
                            onFail.call();
                        }
                    }
                }, error -> {
                    ToastUtil.showError(context);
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
        Observable<ResponseBody> getReceivedArticles(@Query("token") String token, @Query("mookId") String mookId,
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
