/*
 * Holds the API host, the endpoint URLs built on it, Intent extra keys, and integer request and
 * state codes. getBaseUrl pulls a host, a user agent and a notification switch from
 * OnlineConfigAgent parameters, and stores them in static fields here and in HTTPConfig. The URL_*
 * strings are concatenated once during class initialisation from the default host, which
 * DEFAULT_BASE_URL keeps. So a later host change reaches a request only through onHost swapping
 * that prefix.
 */
package config;

import android.content.Context;

import com.umeng.onlineconfig.OnlineConfigAgent;

import editor.StringUtil;

import utils.HTTPConfig;

/**
 * Has only static members, so every caller reads the same BASE_URL, notification_switch and
 * HTTPConfig user agent once getBaseUrl has run.
 */
public class Config {

    /**
     * A second host that getBaseUrl never changes and onHost never rewrites, since it does not
     * start with the default API host; it ends with a slash, so a path appended to it goes without
     * a leading one.
     */
    public static final String BASE_QN = "https://cdn.app.example/";

    /**
     * Returns nothing; its results go into static fields. As a static method, calling it first
     * completes class initialisation, so the URL_* fields already hold the default host before
     * BASE_URL can change. Each of the three parameters is applied on its own: one that
     * StringUtil.stringNotNullAndEmpty rejects leaves its field as it was, without blocking the
     * others.
     */
    public static void getBaseUrl(Context context){

        String base_url = OnlineConfigAgent.getInstance().getConfigParams(context,"v4_baseHost");
        String user_agent = OnlineConfigAgent.getInstance().getConfigParams(context,"v4_userAgent");
        String switch_notification = OnlineConfigAgent.getInstance().getConfigParams(context, "v4_notification_switch");
        // Only BASE_URL changes here. Every URL_* constant below was built from the default host
        // when the class was initialised; onHost puts this one in its place when a request is sent.
        if (StringUtil.stringNotNullAndEmpty(base_url)){
            // onHost appends paths such as "/action/login" straight after this value, so the host
            // is taken without a trailing slash, like the default.
            BASE_URL = base_url;
        }
        if (StringUtil.stringNotNullAndEmpty(user_agent)){
            // Replaces the user agent kept in HTTPConfig only when the parameter is non-empty;
            // otherwise whatever HTTPConfig already holds stays.
            HTTPConfig.userAgent = user_agent;
        }
        // Only the exact, case-sensitive text "true" turns the switch on; "TRUE" or "1" leave it
        // as it is. Nothing here sets it back to false, so once on it stays on even if a later
        // call reads "false".
        if(StringUtil.stringNotNullAndEmpty(switch_notification)&&switch_notification.equals("true")){
            notification_switch = true;
        }
    }
    /**
     * Mutable, unlike the URL_* fields. Static fields initialise in textual order, so this
     * declaration must stay above DEFAULT_BASE_URL and the URL_* fields; placed below them, their
     * initialisers would be illegal forward references.
     */
    public static String BASE_URL = "https://v4.api.app.example";

    /**
     * Copy of the starting host, taken before getBaseUrl can run and never reassigned, so onHost
     * can still recognise endpoints built on it after BASE_URL has changed.
     */
    private static final String DEFAULT_BASE_URL = BASE_URL;

    /** A URL_* endpoint on the host getBaseUrl set, in place of the default one it was built on. */
    public static String onHost(String url) {
        // Example: with BASE_URL set to some host H, URL_LOGIN, the default host plus
        // "/action/login", becomes H + "/action/login". A URL not starting with the default host,
        // such as one on BASE_QN, comes back unchanged. Before any change, the result equals the
        // input.
        return url.startsWith(DEFAULT_BASE_URL) ? BASE_URL + url.substring(DEFAULT_BASE_URL.length()) : url;
    }

    /**
     * Starts false; only getBaseUrl sets it, and only ever to true.
     */
    public static boolean notification_switch = false;

    /**
     * Not compile-time constants, since BASE_URL is not final. Each is concatenated once at class
     * initialisation and stays fixed afterwards; HTTPConfig sends each through onHost.
     */
    public static final String URL_REGISTER = BASE_URL + "/action/register";

    public static final String URL_MODIFY_PASSWORD = BASE_URL + "/action/modify-password";

    public static final String URL_SMS = BASE_URL + "/action/sms";

    public static final String URL_BIND_PHONE = BASE_URL + "/action/bind-phone";

    public static final String URL_START = BASE_URL + "/main/share-data";

    public static final String URL_NOTATE = BASE_URL + "/mark/article-mark-add";

    public static final String URL_LOGIN = BASE_URL + "/action/login";

    public static final String URL_OAUTH = BASE_URL + "/action/oauth";

    public static final String URL_OAUTH_BIND = BASE_URL + "/action/bind-oauth";

    public static final String URL_OAUTH_UNBIND = BASE_URL + "/action/un-bind-oauth";

    public static final String URL_SUBSCRIBE = BASE_URL + "/index/subscribe";

    public static final String URL_RECOMMEND = BASE_URL + "/subject/recommend";

    public static final String URL_SUB_RECOMMEND = BASE_URL + "/index/recommend";

    public static final String URL_HOT_ARTICLE = BASE_URL + "/index/hot-article";

    public static final String URL_PARTY_INDEX = BASE_URL + "/party/index";

    public static final String URL_MAGAGINE_UPDATE = BASE_URL + "/party/mooks-update";

    public static final String URL_MAGAGINE_RANK = BASE_URL + "/party/mooks-rank";

    public static final String URL_POOK_UPDATE = BASE_URL + "/party/pooks-update";

    public static final String URL_POOK_RANK = BASE_URL + "/party/pooks-rank";

    public static final String URL_USER_UPDATE = BASE_URL + "/party/authors-update";

    public static final String URL_USER_RANK = BASE_URL + "/party/authors-rank";

    public static final String URL_PARTY_ARTICLE = BASE_URL + "/party/party-articles";

    public static final String URL_PARTY_MAGAZINE = BASE_URL + "/party/party-mooks";

    public static final String URL_PARTY_BOOK = BASE_URL + "/party/party-pooks";

    public static final String URL_PARTY_AUTHOR = BASE_URL + "/party/party-authors";

    public static final String URL_ARTICLE_DETAIL = BASE_URL + "/article/article-info";

    public static final String URL_MAGAZINES = BASE_URL + "/mook/mooks";

    public static final String URL_MOOK = BASE_URL + "/mook/mook"; // magazine info

    public static final String URL_MOOK_ARTICLE = BASE_URL + "/mook/mook-articles"; //加载更多

    public static final String URL_BOOKS = BASE_URL + "/pook/pooks";

    public static final String URL_POOK_DETAIL = BASE_URL + "/pook/pook-detail";

    public static final String URL_POOK_MOOK = BASE_URL + "/user/pook-and-mook";

    public static final String URL_TIME_LINE = BASE_URL + "/user/time-line"; //我推荐的文章 我订阅的杂志 我订阅的书籍

    public static final String URL_CONTRABUTE = BASE_URL + "/notify/receive-article";

    public static final String URL_PRAISE = BASE_URL + "/notify/recommends";

    public static final String URL_ALL_FOLLOWS = BASE_URL + "/user/all-follows";

    public static final String URL_BOOK_FOLLOWS = BASE_URL + "/pook/subscribe-users";

    public static final String URL_MAGAZINE_FOLLOWS = BASE_URL + "/mook/subscribe-users";

    public static final String URL_ALL_FANS = BASE_URL + "/user/all-fans";

    public static final String URL_USER = BASE_URL + "/user/user";

    public static final String URL_ICON_EDIT = BASE_URL + "/user/modify-image";

    public static final String URL_DEFAULT_IMAGE = BASE_URL + "/main/image-list";

    public static final String URL_BOOK_ADD = BASE_URL + "/pook/pook-add";

    public static final String URL_MOOK_ADD = BASE_URL + "/mook/mook-add";

    public static final String URL_ARTICLE_ADD = BASE_URL + "/article/article-add";

    public static final String URL_MODIFY_INFO = BASE_URL + "/user/modify-info";

    public static final String URL_SYNC_DRAFT = BASE_URL + "/article/sync-draft";

    public static final String URL_ALL_ARTICLE = BASE_URL + "/user/all-article"; //我的文章和我的草稿

    public static final String URL_MOVE_ARTICLE = BASE_URL + "/article/move-article"; //添加进书籍

    public static final String URL_DELETE_ARTICLE = BASE_URL + "/article/article-delete";

    public static final String URL_REPRINT_ARTICLE = BASE_URL + "/article/reprint-to-mook";//转载

    public static final String URL_AUTHORS = BASE_URL + "/user/authors";

    public static final String URL_MAGAZINE_STOP = BASE_URL + "/mook/delete-mook";

    public static final String URL_MARK_LIST = BASE_URL + "/mark/mark-list";//未读标记列表

    public static final String URL_REPRINT_LIST = BASE_URL + "/notify/reprint";

    public static final String URL_NOTIFY_ARTICLE = BASE_URL + "/article/article-modify";

    public static final String URL_DELETE_DRAFT = BASE_URL + "/article/draft-delete";

    public static final String URL_ARTICLE_VERIFY = BASE_URL + "/article/verify-article-status";

    public static final String URL_COMMENT = BASE_URL + "/article/comment-add";

    public static final String URL_REPORT = BASE_URL + "/action/report-add";

    public static final String URL_COMMENTS = BASE_URL + "/mark/comment-list";

    public static final String URL_ARTICLE_COMMENTS = BASE_URL + "/article/comment-list"; //文章评论

    public static final String URL_SEARCH_ARTICLE = BASE_URL + "/search/article";

    public static final String URL_SEARCH_MAGAZINE = BASE_URL + "/search/mook";

    public static final String URL_SEARCH_BOOK = BASE_URL + "/search/pook";

    public static final String URL_SEARCH_AUTHOR = BASE_URL + "/search/user";

    public static final String URL_ADD_PRAISE = BASE_URL + "/action/like";

    public static final String URL_PERSON_SUBSCRIBE = BASE_URL + "/user/subscribe";

    public static final String URL_MESSAGE_TIME_LINE = BASE_URL + "/notify/time-line"; //消息

    public static final String URL_FOLLOW = BASE_URL + "/action/follow";

    public static final String URL_CANCEL_FOLLOW = BASE_URL + "/action/un-follow";

    public static final String URL_MARK_COMMENT = BASE_URL + "/mark/mark-comment";

    public static final String URL_ADD_MARK_COMMENT = BASE_URL + "/mark/mark-comment-add";

    public static final String URL_FIRST_RECOMMEND = BASE_URL + "/main/first-recommend"; //推荐关注

    public static final String URL_UPLOAD_FIRST_ATTENTION = BASE_URL + "/action/upload-recommend";

    public static final String URL_FEEDBACK = BASE_URL + "/action/feed-back";

    public static final String URL_ALL_BADGE = BASE_URL + "/notify/all-badge";

    public static final String URL_UPLOAD_TOKEN = BASE_URL + "/action/upload-token";

    public static final String URL_SET_COLUMN = BASE_URL + "/article/move-to-column";

    public static final String URL_ARTICLE_TOP = BASE_URL + "/article/verify-article-type";

    public static final String URL_MAGAZINE_COLUMN = BASE_URL + "/mook/columns"; // 加更多专栏

    public static final String URL_COLUMN_ARTICLE = BASE_URL + "/mook/mook-column";

    public static final String URL_MODIFY_ORDER = BASE_URL + "/pook/modify-order";

    public static final String URL_SEARCH_MY_ARTICLE = BASE_URL + "/search/mine-article";

    public static final String URL_SEARCH_MAGAZINE_ARTICLE = BASE_URL + "/search/mook-articles"; //杂志文章搜索

    public static final String URL_SYS = BASE_URL + "/action/qr-login";

    public static final String URL_NOTICE = BASE_URL + "/notify/notify-list";

    public static final String URL_RECOMMEND_TIME = BASE_URL + "/subject/recommend-time"; //获取所有日期

    public static final String URL_RECOMMEND_ID = BASE_URL + "/subject/subject"; //获取所有日期下的列表

    public static final String URL_DATE = BASE_URL + "/subject/time"; //获取时间列表

    /**
     * From here on, the values are compile-time constants, unlike the URL_* fields. The compiler
     * copies them into every class that uses them, so changing one requires those classes to be
     * recompiled.
     */
    public static final int PAGEZISE = 20;

    /**
     * 2*60 is a constant expression, folded to 120 when compiled.
     */
    public static final int SNS_REFRESH_TIME = 2*60;

    /**
     * Short String keys follow. An extra is found only under the exact text, and the text is
     * case-sensitive, so "ai" here and "AI" (INTENT_ARTICLE_IMAGE) are different keys.
     */
    public static final String INTENT_HAVE_ID = "ai";

    public static final String INTENT_PRODUCT = "pd";

    public static final String INTENT_HISTORY = "history";

    public static final String INTENT_KEYWORD = "keyword";

    public static final String INTENT_FIRST = "f";

    public static final String INTENT_LINK = "link";

    public static final String INTENT_BOOK_ARTICLE = "ba";

    public static final String INTENT_MAIN_ARTICLE = "ma";

    public static final String INTENT_MARK_ARTICLE = "ma";

    public static final String INTENT_ARTICLE = "a";

    public static final String INTENT_BOOK_ARTICLE_LINK = "bal";

    public static final String INTENT_BOOK_NAME = "bn";

    public static final String INTENT_SCHEDULE = "su";

    public static final String INTENT_ARTICLE_MAGAZINE = "art";

    public static final String INTENT_MOOK = "M";

    public static final String INTENT_POOK = "p";

    public static final String INTENT_COLUMN = "CL";

    public static final String INTENT_AUTHOR = "au";

    public static final String INTENT_WEIBO_SHARE_STRING = "wss";

    public static final String INTENT_WEIBO_SHARE_BITMAP = "wsb";

    public static final String INTENT_WEIBO_SHARE_CONTENT = "wsc";

    public static final String INTENT_RESULT_PHOTO = "Rp";

    public static final String INTENT_PHOTO_CLIP = "CP";

    public static final String INTENT_PHOTO_CLIP_PO = "CPo";//带偏移量的位置

    /**
     * Differs from INTENT_COLUMN ("CL") only in case, which is enough to keep the two keys apart.
     */
    public static final String INTENT_IMAGE_CLIP = "cl";

    public static final String INTENT_IMAGES = "IS";

    public static final String INTENT_IMAGE_PATH = "IP";

    public static final String INTENT_URL = "url";

    public static final String INTENT_CLIP = "IC";

    public static final String INTENT_STATE_LOGIN = "LOGIN";

    public static final String INTENT_DEFAULT_IMAGE = "di";

    public static final String INTENT_FONT_COLOR = "f_color";

    public static final String INTENT_COLOR = "color";

    public static final String INTENT_ARTICLE_IMAGE = "AI";

    public static final String INTENT_GRAFT = "gt";

    public static final String INTENT_YEAR = "YEAR";

    public static final String INTENT_MONTH = "MONTH";

    public static final String INTENT_MESSAGE = "message";

    public static final String INTENT_MARK = "mk";

    public static final String INTENT_BODY = "body";

    public static final String INTENT_MAGAZINE_NAME = "MM";

    public static final String INTENT_MAGAZINE_MYSELF = "MM";

    public static final String INTENT_MAGAZINE_USER_LINK = "ML";

    public static final String INTENT_PHOTOS = "ps";

    public static final String INTENT_HAS_ITEM = "HI";

    /**
     * Integer codes begin here. Their order of declaration is not their numeric order; e.g.
     * INTENT_UPDATE_USER (20) is declared after INTENT_LOGIN (26).
     */
    public static final int INTENT_CAMERA = 10;

    public static final int INTENT_PHOTO = 11;

    public static final int INTENT_RESULT_PHOTO_INT = 12;

    /**
     * Private, so only code inside Config can refer to it, unlike the public codes around it.
     */
    private static final int INTENT_PHOTO_CLIP_INT = 13;

    public static final int INTENT_IMAGE_CLIP_INT = 14;

    public static final int INTENT_DEFAULT_IMAGE_INT = 15;

    public static final int INTENT_CAMERA_CONTENT = 16;

    public static final int INTENT_GALLEY_CONTENT = 17;

    public static final int INTENT_BOOKS = 18;

    public static final int INTENT_MAGAZINES = 19;

    public static final int INTENT_MESSAGE_INTEGER = 21;

    public static final int INTENT_AUTHOR_INT = 21;

    public static final int INTENT_GRAFT_INT = 22;

    public static final int INTENT_EDIT_ARTICLE = 23;

    public static final int INTENT_VERIFY_ARTICLE = 24;

    public static final int INTENT_BIND_ACCOUNT = 25;

    public static final int INTENT_LOGIN = 26;

    public static final int INTENT_UPDATE_USER = 20;

    /**
     * 210, well apart from the 10 to 26 range used by the codes above it.
     */
    public static final int INTENT_EXIT = 210;

    /**
     * 112, also outside the 10 to 26 range, as is INTENT_EXIT.
     */
    public static final int LOGIN_STATE = 112;//登陆状态

    public static final int REPLAY_LOGIN_STATE = 26;//登陆后跳转 这样在收到结果后也能快速判断

    /**
     * Zero, the lowest int value in Config.
     */
    public static final int REQUEST_SUCCESS = 0;


}
