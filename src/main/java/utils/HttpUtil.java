/*
 * Wraps each of the app's server calls in one static method. GET-style calls pack their arguments
 * into an ordered List for HTTPConfig.getAsync, and POST-style calls pack them into a keyed
 * HashMap for HTTPConfig.postAsync. Each call targets a Config URL and passes the raw HttpResult
 * and response string back through the caller's HttpRespond. Nothing here parses a response;
 * callers decode resultString themselves. The state shared across calls is UserDao.TOKEN, which
 * many methods read at call time, so whatever it holds at that moment is what gets sent.
 * weiboShare is the one method that goes through the Weibo SDK and a loading dialog instead of
 * HTTPConfig.
 */
package utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.orange.maichong.util.DialogUtils;
import android.graphics.Bitmap;

import com.orange.maichong.bean.ArticleApi;
import bean.PookApi;
import com.orange.maichong.bean.User;

import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import config.Config;

import db.BindDao;
import db.UserDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every method is static and returns void. A result reaches the caller only through the
 * HttpRespond argument, and some paths in getBadge and weiboShare never call it.
 */
public class HttpUtil {

    /**
     * Callback that every method forwards to without change. Passing null is allowed in every
     * method: each listener checks for null and drops the result.
     */
    public interface HttpRespond {
        /**
         * result is HTTPConfig's outcome value and resultString is the body as received.
         * weiboShare always reports CONNECT_SUCCESS together with the SDK's response text.
         */
        void respond(HTTPConfig.HttpResult result, String resultString);
    }
    /**
     * Static, so a single value is shared by the whole process; it is written only by init.
     */
    private static Context context;

    /**
     * Each call overwrites the stored context, so the last caller wins.
     */
    public static void init(Context c) {
        context = c;
    }

    /**
     * Fetches the caller's own books. The list has no keys, so position is the only thing that
     * identifies each value: "mypook" first, then the token, the page, and the fixed page size 20.
     */
    public static void myBooks(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add("mypook");
        // UserDao.TOKEN is read at call time. If it is null or empty it is sent as it is, with no
        // "0" fallback like the one getBook uses.
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        // The anonymous listener is the shape every HTTPConfig method in this class uses: it
        // passes result and body through untouched, behind a null check on the callback.
        HTTPConfig.getAsync(Config.URL_BOOKS, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Reprints an article into the magazine given by reprintLink, which is sent under the key
     * "mookLink".
     */
    public static void reprintArticle(String reprintLink, String id, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        hashMap.put("mookLink", reprintLink);
        hashMap.put("articleLink", "garlalor://article?id=" + id);
        HTTPConfig.postAsync(Config.URL_REPRINT_ARTICLE, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Overload that takes an explicit token and a preformatted articleLinks string. The List
     * overload further down uses UserDao.TOKEN and builds articleLinks with fastjson instead.
     */
    public static void moveArticle(String token, String bookLink, String articleLinks, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", token);
        hashMap.put("pookLink", bookLink);
        hashMap.put("articleLinks", articleLinks);
        HTTPConfig.postAsync(Config.URL_MOVE_ARTICLE, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * The token comes in as a parameter rather than from UserDao.TOKEN, so the caller decides
     * which credential is sent. The order is token, page, 20.
     */
    public static void getTimeLine(String token, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(token);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_MESSAGE_TIME_LINE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Posts a magazine's fields to URL_MOOK_ADD. Optional values go in only when non-empty; the
     * required ones go in even when null, because HashMap accepts null values.
     */
    public static void uploadMagazine(String mid, String bgUrl, String name, String note, String color, String tags, User author1, User author2, User author3, String columns, final HttpRespond httpRespond) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", UserDao.TOKEN);
        // A null or empty bgUrl leaves the bm_background_img key out of the map entirely, rather
        // than sending an empty value.
        if (StringUtil.stringNotNullAndEmpty(bgUrl)) {
            map.put("bm_background_img", bgUrl);
        }
        // bm_id, bm_name, bm_desc and columns are put unconditionally, unlike the three optional
        // keys.
        map.put("bm_id", mid);
        map.put("bm_name", name);
        map.put("bm_desc", note);
        // color and tags follow the same rule as bgUrl: absent when null or empty.
        if (StringUtil.stringNotNullAndEmpty(color)) {
            map.put("bm_name_color", color);
        }
        if (StringUtil.stringNotNullAndEmpty(tags)) {
            map.put("bm_tags", tags);
        }
        map.put("columns", columns);
        // Joins the ids of the non-null authors with commas. With author1 null, author2 id 7 and
        // author3 id 9, the result is "7,9"; with all three present it is "a,b,c" in parameter
        // order.
        String authorNames = "";
        if (author1 != null) {
            authorNames += author1.getId();
        }
        if (author2 != null) {
            // A comma is added only when something is already in the string. This is what stops a
            // skipped first author from leaving a leading comma.
            authorNames += (authorNames.equals("") ? "" : ",") + author2.getId();
        }
        if (author3 != null) {
            authorNames += (authorNames.equals("") ? "" : ",") + author3.getId();
        }
        // When all three authors are null the string stays empty and authorIds is not sent at all.
        if (!authorNames.equals("")) {
            map.put("authorIds", authorNames);
        }
        HTTPConfig.postAsync(Config.URL_MOOK_ADD, map, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Posts a review decision with UserDao.TOKEN. haveStatus is boxed and sent as an Integer, and
     * desc is passed even when null.
     */
    public static void verify(String haveId, int haveStatus, String desc, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        hashMap.put("haveId", haveId);
        hashMap.put("desc", desc);
        hashMap.put("haveStatus", haveStatus);
        HTTPConfig.postAsync(Config.URL_ARTICLE_VERIFY, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Posts colId and articleId with UserDao.TOKEN; neither value is checked here.
     */
    public static void setColumn(String colId, String articleId, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        hashMap.put("colId", colId);
        hashMap.put("articleId", articleId);
        HTTPConfig.postAsync(Config.URL_SET_COLUMN, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Only the magazine id is sent: no token and no paging, so the call is the same whoever is
     * logged in.
     */
    public static void getColumnByMagazine(String magazineId, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(magazineId);
        HTTPConfig.getAsync(Config.URL_MAGAZINE_COLUMN, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Uses the token passed in, not UserDao.TOKEN. articleType is always the constant 2 in this
     * method.
     */
    public static void setArticleTop(String token, String haveId, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", token);
        hashMap.put("articleType", 2);
        hashMap.put("haveId", haveId);
        HTTPConfig.postAsync(Config.URL_ARTICLE_TOP, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Column listing in the common paged shape: the column id first, then page and 20.
     */
    public static void getColumnArticles(String colId, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(colId);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_COLUMN_ARTICLE, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * This and the default listings after it send only page and 20, with no token, so the same
     * request goes out whether or not UserDao.TOKEN is set.
     */
    public static void getDefaultMagazineRank(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_MAGAGINE_RANK, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Same two-value list as getDefaultMagazineRank, sent to URL_MAGAGINE_UPDATE.
     */
    public static void getDefaultMagazineUpdate(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_MAGAGINE_UPDATE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Same page-and-20 list, sent to URL_POOK_UPDATE.
     */
    public static void getDefaultBookUpdate(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_POOK_UPDATE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Same page-and-20 list, sent to URL_POOK_RANK.
     */
    public static void getDefaultBookRank(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_POOK_RANK, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Same page-and-20 list, sent to URL_USER_UPDATE.
     */
    public static void getDefaultAuthorUpdate(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_USER_UPDATE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Same page-and-20 list, sent to URL_HOT_ARTICLE.
     */
    public static void getDefaultArticle(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_HOT_ARTICLE, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Same page-and-20 list, sent to URL_USER_RANK.
     */
    public static void getDefaultAuthorRank(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_USER_RANK, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Token-first paged listing: UserDao.TOKEN, page, 20.
     */
    public static void getComments(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_COMMENTS, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Sends the articles' ids, in the order of articleApis, for the book named by pookApi. It
     * reads articleApis.size() and pookApi.getLink(), so a null list or a null pookApi throws
     * before any request is made.
     */
    public static void modifyOrder(List<ArticleApi> articleApis, PookApi pookApi, final HttpRespond httpRespond) {
        // SchemeUtil.getUrlMap pulls the book's values out of its link. If the map has no "id"
        // entry, the toString on the pookId line throws NullPointerException and the request is
        // never sent.
        HashMap<String, Object> map = SchemeUtil.getUrlMap(pookApi.getLink());
        List<String> ids = new ArrayList<>();
        // Each article id comes from its own link the same way. Links ending id=12 and id=5 give
        // the list ["12","5"], and a link without an id throws before the request is sent.
        for (int i = 0; i < articleApis.size(); i++) {
            ids.add(SchemeUtil.getUrlMap(articleApis.get(i).getLink()).get("id").toString());
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        // fastjson turns the id list into JSON text, so the server receives the string ["12","5"]
        // rather than separate fields.
        hashMap.put("articleIds", JSON.toJSONString(ids));
        hashMap.put("pookId", map.get("id").toString());
        HTTPConfig.postAsync(Config.URL_MODIFY_ORDER, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Find listings take the id first, then page and 20. This shape is shared by the four getFind*
     * methods and differs only in the URL.
     */
    public static void getFindArticle(int page, String id, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_PARTY_ARTICLE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Same id, page, 20 order, sent to URL_PARTY_MAGAZINE.
     */
    public static void getFindMagazine(int page, String id, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_PARTY_MAGAZINE, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Same id, page, 20 order, sent to URL_PARTY_BOOK.
     */
    public static void getFindBook(int page, String id, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_PARTY_BOOK, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Same id, page, 20 order, sent to URL_PARTY_AUTHOR.
     */
    public static void getFindAuthor(int page, String id, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_PARTY_AUTHOR, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Follow is a GET with UserDao.TOKEN, the target id and type, in that order. type goes through
     * as the caller's string, with no check here.
     */
    public static void addFollow(String id, String type, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        list.add(id);
        list.add(type);
        HTTPConfig.getAsync(Config.URL_FOLLOW, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Mirror of addFollow with the same three values in the same order, sent to URL_CANCEL_FOLLOW.
     */
    public static void cancelFollow(String id, String type, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        list.add(id);
        list.add(type);
        HTTPConfig.getAsync(Config.URL_CANCEL_FOLLOW, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * pid leads the list, followed by page and 20.
     */
    public static void getDefaultImage(String pid, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(pid);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_DEFAULT_IMAGE, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * isCancel goes out under the key "isCancle", the same key articlePraise uses against the same
     * URL_ADD_PRAISE. The two methods build identical maps.
     */
    public static void praise(String link, int isCancel, final HttpRespond httpRespond) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", UserDao.TOKEN);
        map.put("link", link);
        map.put("isCancle", isCancel);
        HTTPConfig.postAsync(Config.URL_ADD_PRAISE, map, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Sends link and assort with the token to Config.URL_REPORT.
     */
    public static void report(String link, int assort, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        hashMap.put("link", link);
        // assort is boxed and sent as an Integer, with no range check here.
        hashMap.put("assort", assort);
        HTTPConfig.postAsync(Config.URL_REPORT, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Fetches a book. When UserDao.TOKEN is null or empty, the string "0" fills the token slot so
     * that id still sits second. The list ends with 20 straight after the id, with no page value.
     */
    public static void getBook(String id, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        // stringNotNullAndEmpty is negated, so "0" is used for both a null and an empty token.
        if (!StringUtil.stringNotNullAndEmpty(UserDao.TOKEN)) {
            list.add("0");
        } else {
            list.add(UserDao.TOKEN);
        }
        list.add(id);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_POOK_DETAIL, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Plain page-and-20 listing, sent to URL_SUB_RECOMMEND with no token.
     */
    public static void getMainRem(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_SUB_RECOMMEND, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Here the keyword comes before the token, unlike the token-first listings. The order is
     * keyword, token, page, 20.
     */
    public static void searchMyArticles(String keyword, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(keyword);
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_SEARCH_MY_ARTICLE, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Five positional values: keyword, magazine id, token, page, 20. Swapping id and keyword would
     * send each under the other's position.
     */
    public static void searchMagazineArticles(String keyword, int page, String id, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(keyword);
        list.add(id);
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_SEARCH_MAGAZINE_ARTICLE, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * After page and 20 a fourth value, the constant 0, is always appended. No caller argument
     * controls it.
     */
    public static void getArticlesByMagazine(String magazineId, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(magazineId);
        list.add(page);
        list.add(20);
        list.add(0);
        HTTPConfig.getAsync(Config.URL_MOOK_ARTICLE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Builds the same token, link and isCancle map as praise and posts it to the same URL.
     */
    public static void articlePraise(String link, int isCancle, final HttpRespond httpRespond) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", UserDao.TOKEN);
        map.put("link", link);
        map.put("isCancle", isCancle);
        HTTPConfig.postAsync(Config.URL_ADD_PRAISE, map,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Same "0" token fallback as getBook, followed only by articleId, with no paging values.
     */
    public static void getArticleInfo(String articleId, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        if (!StringUtil.stringNotNullAndEmpty(UserDao.TOKEN)) {
            list.add("0");
        } else {
            list.add(UserDao.TOKEN);
        }
        list.add(articleId);
        HTTPConfig.getAsync(Config.URL_ARTICLE_DETAIL, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Paged listing keyed by the id passed in, with no token.
     */
    public static void getAttention(String id, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_ALL_FOLLOWS, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * The token comes from the parameter rather than UserDao.TOKEN and is posted beside the phone
     * number.
     */
    public static void getSMS(String token, String phone, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("token", token);
        HTTPConfig.postAsync(Config.URL_SMS, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * No token is added: phone, code and password are the whole body.
     */
    public static void register(String phone, String code, String password, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("code", code);
        hashMap.put("password", password);
        HTTPConfig.postAsync(Config.URL_REGISTER, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Same three fields as register plus UserDao.TOKEN. The password value comes from the
     * parameter named passw.
     */
    public static void bindPhone(String phone, String code, String passw, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("code", code);
        hashMap.put("password", passw);
        hashMap.put("token", UserDao.TOKEN);
        HTTPConfig.postAsync(Config.URL_BIND_PHONE, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Id, page, 20 listing, sent to URL_BOOK_FOLLOWS.
     */
    public static void getBookAttention(String id, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_BOOK_FOLLOWS, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Token-first paged listing, sent to URL_CONTRABUTE.
     */
    public static void getContribute(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_CONTRABUTE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Id, page, 20 listing, sent to URL_ALL_FANS.
     */
    public static void getFans(String id, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_ALL_FANS, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Posts only phone and password. Nothing here stores a token from the reply, so any session
     * value has to be taken from resultString by the caller.
     */
    public static void phoneLogin(String phone, String password, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("password", password);
        HTTPConfig.postAsync(Config.URL_LOGIN, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Same "0" token fallback as getBook, followed by the magazine id alone.
     */
    public static void getMagazineInfo(String id, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        if (!StringUtil.stringNotNullAndEmpty(UserDao.TOKEN)) {
            list.add("0");
        } else {
            list.add(UserDao.TOKEN);
        }
        list.add(id);
        HTTPConfig.getAsync(Config.URL_MOOK, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Id, page, 20 listing, sent to URL_MAGAZINE_FOLLOWS.
     */
    public static void getMagazineAttention(String id, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_MAGAZINE_FOLLOWS, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Sends page and the constant 1. The second value here is 1, not the 20 used by the other
     * paged listings.
     */
    public static void getRecommend(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(1);
        HTTPConfig.getAsync(Config.URL_RECOMMEND, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * This overload sends UserDao.TOKEN first. The getSubscribe(String, int, ...) overload instead
     * sends a caller-given id to URL_PERSON_SUBSCRIBE.
     */
    public static void getSubscribe(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_SUBSCRIBE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Page-and-20 listing, sent to URL_PARTY_INDEX.
     */
    public static void getFind(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_PARTY_INDEX, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Same phone, code and password body as register, sent to URL_MODIFY_PASSWORD with no token.
     */
    public static void modifyPassword(String phone, String code, String password, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("code", code);
        hashMap.put("password", password);
        HTTPConfig.postAsync(Config.URL_MODIFY_PASSWORD, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Token-first paged listing, sent to URL_PRAISE.
     */
    public static void getPraise(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_PRAISE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Id, page, 20 listing, sent to URL_ALL_ARTICLE.
     */
    public static void getAllArticle(String id, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_ALL_ARTICLE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Uses UserDao.TOKEN instead of a token parameter.
     */
    public static void moveArticle(String link, List<String> selectPositions, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        hashMap.put("pookLink", link);
        // articleLinks holds the object returned by JSON.toJSON, while deleteArticle and
        // updateFirst put its toString text. How each is encoded is left to postAsync.
        hashMap.put("articleLinks", JSON.toJSON(selectPositions));

        HTTPConfig.postAsync(Config.URL_MOVE_ARTICLE, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Deletes the given links in one request; the list's order is kept in the JSON.
     */
    public static void deleteArticle(List<String> selectPositions, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        // ["a","b"] becomes the single string ["a","b"], so the whole selection travels as one
        // form value.
        hashMap.put("articleLinks", JSON.toJSON(selectPositions).toString());
        HTTPConfig.postAsync(Config.URL_DELETE_ARTICLE, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * The article id leads, followed by page and 20.
     */
    public static void getArticleComment(String id, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_ARTICLE_COMMENTS, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Posts a comment on link with UserDao.TOKEN, body and userLink.
     */
    public static void sendComment(String link, String body, String userLink, String id, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        hashMap.put("link", link);
        hashMap.put("body", body);
        // reId is added only when id is non-empty. Otherwise the key is absent, rather than null
        // or blank.
        if (StringUtil.stringNotNullAndEmpty(id))
            hashMap.put("reId", id);
        hashMap.put("userLink", userLink);
        HTTPConfig.postAsync(Config.URL_COMMENT, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Posts key with UserDao.TOKEN to URL_UPLOAD_TOKEN; the response body is returned as is.
     */
    public static void sendImage(String key, final HttpRespond httpRespond) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", UserDao.TOKEN);
        map.put("key", key);
        HTTPConfig.postAsync(Config.URL_UPLOAD_TOKEN, map, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Applies the same optional-field rule as uploadMagazine: bgUrl, color and tags are left out
     * when null or empty. It has no columns or authorIds and posts to URL_BOOK_ADD.
     */
    public static void updateBook(String bgUrl, String id, String name, String note, String color, String tags, final HttpRespond httpRespond) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", UserDao.TOKEN);
        if (StringUtil.stringNotNullAndEmpty(bgUrl))
            map.put("bm_background_img", bgUrl);
        map.put("bm_id", id);
        map.put("bm_name", name);
        map.put("bm_desc", note);
        if (StringUtil.stringNotNullAndEmpty(color))
            map.put("bm_name_color", color);
        if (StringUtil.stringNotNullAndEmpty(tags))
            map.put("bm_tags", tags);
        HTTPConfig.postAsync(Config.URL_BOOK_ADD, map, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * The caller builds the whole body, including any token; this method adds nothing to map
     * before posting it.
     */
    public static void uploadDraft(HashMap<String, Object> map, final HttpRespond httpRespond) {
        HTTPConfig.postAsync(Config.URL_ARTICLE_ADD, map, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Only UserDao.TOKEN is sent; there is no paging.
     */
    public static void getSyncDraft(final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        HTTPConfig.getAsync(Config.URL_SYNC_DRAFT, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Token first, then the draft's identifier.
     */
    public static void deleteDraft(String uniqueDraft, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        list.add(uniqueDraft);
        HTTPConfig.getAsync(Config.URL_DELETE_DRAFT, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * url is used exactly as given and the argument list is null. This differs from getDates,
     * which passes an empty list.
     */
    public static void getArticleContent(String url, final HttpRespond httpRespond) {
        HTTPConfig.getAsync(url, null, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * The link parameter is sent, unchanged, under the key bmId.
     */
    public static void stopMagazine(String link, final HttpRespond httpRespond) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", UserDao.TOKEN);
        map.put("bmId", link);
        HTTPConfig.postAsync(Config.URL_MAGAZINE_STOP, map, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Token-first paged listing, sent to URL_FIRST_RECOMMEND.
     */
    public static void getFirst(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_FIRST_RECOMMEND, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * The links are posted as one JSON text value under jsonData, in list order.
     */
    public static void updateFirst(List<String> links, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        hashMap.put("jsonData", JSON.toJSON(links).toString());
        HTTPConfig.postAsync(Config.URL_UPLOAD_FIRST_ATTENTION,
                hashMap, new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Sends nothing when UserDao.TOKEN is null or empty. In that case httpRespond is never called,
     * so a caller waiting on it gets no reply at all.
     */
    public static void getBadge(final HttpRespond httpRespond) {
        if (StringUtil.stringNotNullAndEmpty(UserDao.TOKEN)) {
            List<Object> list = new ArrayList<>();
            list.add(UserDao.TOKEN);
            HTTPConfig.getAsync(Config.URL_ALL_BADGE, list, new HTTPConfig.HttpResultListener() {
                @Override
                public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                    if (httpRespond != null) httpRespond.respond(result, resultString);
                }
            });
        }
    }

    /**
     * Same "0" token fallback as getBook, followed by the user id.
     */
    public static void getUserInfo(String id, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        if (!StringUtil.stringNotNullAndEmpty(UserDao.TOKEN)) {
            list.add("0");
        } else {
            list.add(UserDao.TOKEN);
        }
        list.add(id);
        HTTPConfig.getAsync(Config.URL_USER, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * type leads, then the token, page and 20.
     */
    public static void getMarks(String type, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(type);
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_MARK_LIST, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Posts markId and comment with UserDao.TOKEN to URL_ADD_MARK_COMMENT.
     */
    public static void uploadMarkComment(String markId, String comment, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        hashMap.put("markId", markId);
        hashMap.put("comment", comment);
        HTTPConfig.postAsync(Config.URL_ADD_MARK_COMMENT, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Posts link, words and body with UserDao.TOKEN to URL_NOTATE; empty values are still sent.
     */
    public static void uploadMark(String link, String words, String body, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        hashMap.put("link", link);
        hashMap.put("words", words);
        hashMap.put("body", body);
        HTTPConfig.postAsync(Config.URL_NOTATE, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Token first, then markId, page and 20.
     */
    public static void getMartNotion(String markId, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        list.add(markId);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_MARK_COMMENT, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * The caller picks the URL, so one method can send the keyword, page, 20 list to any endpoint
     * that takes that order.
     */
    public static void searth(String url, String keyword, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(keyword);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(url, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * The fixed string "follow" leads the list, followed by token, page and 20.
     */
    public static void getMyAttentionAuthors(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add("follow");
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_AUTHORS, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Same "follow", token, page, 20 list as getMyAttentionAuthors, sent to URL_MAGAZINES.
     */
    public static void getMyMagazines(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add("follow");
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_MAGAZINES, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Posts content with UserDao.TOKEN; an empty content string is sent as it is.
     */
    public static void feedBack(String content, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        hashMap.put("content", content);
        HTTPConfig.postAsync(Config.URL_FEEDBACK, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Overload that takes an id in place of the token and sends it to URL_PERSON_SUBSCRIBE.
     */
    public static void getSubscribe(String id, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_PERSON_SUBSCRIBE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Id, page, 20 listing, sent to URL_POOK_MOOK.
     */
    public static void getPersonWorks(String id, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_POOK_MOOK, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Id, page, 20 listing, sent to URL_TIME_LINE. getTimeLine instead sends a token to
     * URL_MESSAGE_TIME_LINE.
     */
    public static void getPersonTimeLine(String id, int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_TIME_LINE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Token-first paged listing, sent to URL_REPRINT_LIST.
     */
    public static void getReprints(int page, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        list.add(page);
        list.add(20);
        HTTPConfig.getAsync(Config.URL_REPRINT_LIST, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Posts the scanned code under the key qrcode, together with UserDao.TOKEN.
     */
    public static void cameraLogin(String code, final HttpRespond httpRespond) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", UserDao.TOKEN);
        hashMap.put("qrcode", code);
        HTTPConfig.postAsync(Config.URL_SYS, hashMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Posts status to Weibo, with pic attached when it is given. httpRespond hears only about
     * success; a failure shows a toast instead.
     */
    public static void weiboShare(final Activity context, String status, Bitmap pic, final HttpRespond httpRespond) {
        // The Weibo credential comes from BindDao. When it is null the block below is skipped: no
        // dialog is shown, nothing is sent, and httpRespond is never called.
        Oauth2AccessToken accessToken = BindDao.getSina(context);
        // The dialog is created before the token check but shown only inside it, after the
        // StatusesAPI is built.
        final Dialog loadingDilaog = DialogUtils.createLoadingDialog(context);
        if (accessToken != null) {
            StatusesAPI mStatusesAPI = new StatusesAPI(context, "YOUR_WEIBO_APP_KEY", accessToken);
            loadingDilaog.show();
            // A non-null pic selects upload, which sends the image with the text. A null pic
            // selects update, which sends text alone.
            if (pic != null) {
                mStatusesAPI.upload(status, pic, null, null, new RequestListener() {
                    @Override
                    public void onComplete(String s) {
                        // The dialog is dismissed before the callback, on both success and
                        // failure, so it never outlives the request.
                        loadingDilaog.dismiss();
                        if (httpRespond != null) {
                            // Success is reported as CONNECT_SUCCESS, with the SDK's response
                            // string as resultString.
                            httpRespond.respond(HTTPConfig.HttpResult.CONNECT_SUCCESS, s);
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        // On failure the caller's HttpRespond is not called; the only signal is
                        // the error toast.
                        loadingDilaog.dismiss();
                        ToastUtil.getToastError("微博分享失败", context);
                    }
                });
            } else {
                // Text-only branch: the same dismiss-then-respond handling as the image branch.
                mStatusesAPI.update(status, null, null, new RequestListener() {
                    @Override
                    public void onComplete(String s) {
                        loadingDilaog.dismiss();
                        if (httpRespond != null) {
                            httpRespond.respond(HTTPConfig.HttpResult.CONNECT_SUCCESS, s);
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        // Same failure handling as the upload branch: dismiss the dialog, show the
                        // toast, and make no callback.
                        loadingDilaog.dismiss();
                        ToastUtil.getToastError("微博分享失败", context);
                    }
                });
            }
        }
    }

    /**
     * Only UserDao.TOKEN is sent, to URL_NOTICE.
     */
    public static void getMessgae(final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(UserDao.TOKEN);
        HTTPConfig.getAsync(Config.URL_NOTICE, list,
                new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        if (httpRespond != null) httpRespond.respond(result, resultString);
                    }
                });
    }

    /**
     * Unlike the other listings, the page size comes from the caller. startTime and endTime follow
     * as strings, unchecked and in that order.
     */
    public static void getThemes(int page, int pageSize, String startTime, String endTime, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(page);
        list.add(pageSize);
        list.add(startTime);
        list.add(endTime);
        HTTPConfig.getAsync(Config.URL_RECOMMEND_TIME, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * Sends an empty, non-null list, so URL_DATE gets no arguments.
     */
    public static void getDates(final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        HTTPConfig.getAsync(Config.URL_DATE, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }

    /**
     * The single id is the whole argument list for URL_RECOMMEND_ID.
     */
    public static void getThemeById(String id, final HttpRespond httpRespond) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        HTTPConfig.getAsync(Config.URL_RECOMMEND_ID, list, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                if (httpRespond != null) httpRespond.respond(result, resultString);
            }
        });
    }
}
