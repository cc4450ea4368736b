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
         * A comment on the article that replies to the comment markId.
         */
        @FormUrlEncoded
        @POST("comment/reply")
        Observable<ResponseBody> replyComment(@Field("token") String token, @Field("articleId") String articleId,
                                              @Field("markId") String markId, @Field("body") String body);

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
