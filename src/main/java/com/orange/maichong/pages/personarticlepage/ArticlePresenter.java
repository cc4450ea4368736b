/*
 * Loads one user's article list into the view, filtered by class and ordered by sort type, one
 * page per request. The constructor reads the user id and an optional starting class from the user
 * link and shows the cached first page at once; start then fetches the classes and page 1. classId
 * and sortType are fields read when each request runs, so a change takes effect only through the
 * next loadArticles call. selectArticleClass makes that call; setSortType does not.
 */
package com.orange.maichong.pages.personarticlepage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.ArticleClass;
import com.orange.maichong.pages.articlewritingpage.ArticleEditActivity;
import com.orange.maichong.pages.articlewritingpage.ArticleWritingActivity;
import com.orange.maichong.pages.writingclasspage.WriteClassActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import rx.Observable;
import utils.SchemeUtil;
import utils.ToastUtil;

public class ArticlePresenter implements ArticleContract.Presenter {

    /**
     * Request codes for the edit and class screens, both started for a result.
     */
    static final int REQUEST_EDIT = 10;
    static final int REQUEST_CLASS = 11;

    private final ArticleContract.View view;
    private final Activity activity;
    private final String userName;
    private final String url;
    private final String userId;
    /**
     * The class listed (0: all) and the order (0 newest, 1 oldest, 2 most read).
     */
    private int classId;
    private int sortType;

    /**
     * userName: the list's title; url: the user's link (garlalor://user?id=N), with
     * "&amp;classId=C" to open on one class.
     */
    public ArticlePresenter(ArticleContract.View view, String userName, String url) {
        this.view = view;
        this.activity = (Activity) view;
        this.userName = userName;
        this.url = url;
        this.userId = SchemeUtil.getId(url);
        Object classParam = SchemeUtil.getUrlMap(url).get("classId");
        // A link with no classId opens on all classes. A classId that is not a number throws
        // NumberFormatException, as does a non-numeric user id below.
        this.classId = classParam == null ? 0 : Integer.parseInt(classParam.toString());
        view.setPresenter(this);
        view.setUserId(Integer.parseInt(userId));
        List<ArticleApi> cached = JSON.parseArray(CacheUtils.get(cacheKey()), ArticleApi.class);
        // The cached first page shows before the network answers; with nothing cached, an empty
        // list is set.
        view.setArticles(cached == null ? new ArrayList<>() : cached);
    }

    private String cacheKey() {
        // The whole link is the key, so the same user opened on different classes is cached
        // separately.
        return "articles" + url;
    }

    private boolean isOwner() {
        // Ids are compared as strings; a visitor who is not logged in is never the owner.
        return UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals(userId);
    }

    @Override
    public void start() {
        view.showTitle(userName);
        view.setManagerVisibility(isOwner() ? View.VISIBLE : View.GONE);
        refreshData();
    }

    @Override
    public void refreshData() {
        loadArticleClasses();
        loadArticles(1);
    }

    @Override
    public void refreshAfterManage() {
        refreshData();
    }

    @Override
    public void loadArticleClasses() {
        ResponseParser.request(Observable.defer(() -> ApiClient.service.getArticleClasses(userId, UserSession.TOKEN)),
                this::onClasses, msg -> ToastUtil.getToastError(msg, activity));
    }

    private void onClasses(JSONObject answer) {
        List<ArticleClass> classes = JSON.parseArray(answer.getString("data"), ArticleClass.class);
        // The class matching classId is handed to the view before the list of classes, as the
        // view's contract asks; when none matches, setArticleClass is not called.
        for (ArticleClass articleClass : classes) {
            if (articleClass.getId() == classId) {
                view.setArticleClass(articleClass);
            }
        }
        view.setArticleClasses(classes);
    }

    @Override
    public void loadArticles(int page) {
        // Deferred so the request is built on subscription, reading classId and sortType as they
        // are at that moment.
        ResponseParser.request(
                Observable.defer(() -> ApiClient.service.getUserArticles(userId, page, classId, sortType, UserSession.TOKEN)),
                answer -> onArticles(page, answer), this::onError);
    }

    private void onArticles(int page, JSONObject answer) {
        JSONObject data = answer.getJSONObject("data");
        List<ArticleApi> articles = JSON.parseArray(data.getString("list"), ArticleApi.class);
        // A full page means more may follow: with pageSize 20, 20 rows keep pulling up on and 12
        // end the list. A last page that is exactly full leads to one more request, which comes
        // back empty.
        boolean more = articles.size() >= data.getIntValue("pageSize");
        if (page == 1) {
            // Only the all-classes first page is cached, under this link's key.
            if (classId == 0) {
                CacheUtils.put(cacheKey(), data.getString("list"));
            }
            if (articles.isEmpty()) {
                // false: the list loaded but is empty, so the empty row may show.
                view.onLoadFailed(false);
            }
            view.setArticles(articles);
        } else {
            view.addArticles(articles);
        }
        view.setArticleCount(data.getIntValue("count"));
        view.setPage(page + 1);
        view.setRefreshMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
        view.setLoadMoreState(more ? 0 : 1);
        view.stopRefresh();
    }

    private void onError(String msg) {
        ToastUtil.getToastError(msg, activity);
        // true marks a failed load, unlike the empty list above.
        view.onLoadFailed(true);
        view.stopRefresh();
    }

    @Override
    public void setSortType(int sortType) {
        // Stored only; callers reload to apply it.
        this.sortType = sortType;
    }

    @Override
    public void selectArticleClass(ArticleClass articleClass) {
        classId = articleClass == null ? 0 : articleClass.getId();
        view.updateClassSelection(articleClass);
        loadArticles(1);
    }

    @Override
    public void editArticle(ArticleApi article) {
        // The edit screen finds the article through this static field; the id also travels as
        // extra a.
        ArticleApi.editArticleApi = article;
        Intent intent = new Intent(activity, ArticleEditActivity.class);
        intent.putExtra("a", article.getId());
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    public void requestDelete(ArticleApi article, int position) {
        view.showDeleteDialog(position);
    }

    @Override
    public void deleteArticle(ArticleApi article, int position) {
        Observable<ResponseBody> delete = Observable.defer(() -> ApiClient.service.deleteArticle(UserSession.TOKEN, article.getId()));
        ResponseParser.request(delete, answer -> {
            view.dismissLoading();
            // position must still index this article in the view's list. The count then drops by
            // one and all rows are redrawn, since positions shift.
            view.removeArticle(position);
            view.decreaseArticleCount();
            view.refreshAllItems();
            ToastUtil.getToastSuccess(activity.getString(R.string.delete_success), activity);
        }, msg -> {
            view.dismissLoading();
            ToastUtil.getToastError(msg, activity);
        });
    }

    @Override
    public void openManager(String articleId, boolean canAddClass) {
        Intent intent = new Intent(activity, WriteClassActivity.class);
        if (articleId != null) {
            intent.putExtra("a", articleId);
        } else {
            // With no article, the screen gets the class now shown (0 for all) instead.
            intent.putExtra("li", classId);
        }
        intent.putExtra("EC", canAddClass);
        activity.startActivityForResult(intent, REQUEST_CLASS);
    }

    @Override
    public void publishArticle() {
        activity.startActivity(new Intent(activity, ArticleWritingActivity.class));
    }
}
