/*
 * Presenter for the magazine page. Every action calls the server through ApiClient and, on
 * success, tells the view what to change. Navigation opens other screens with the magazine's id
 * under the extra "M", and every screen opened for a result uses request code 0.
 */
package com.orange.maichong.pages.magazinepage;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.pages.createoreditmagazinepage.CreateOrEditMagazineActivity;
import com.orange.maichong.pages.magazinearticlechangecolumnpage.MagazineArticleChangeColumnActivity;
import com.orange.maichong.pages.magazinecontrbutearticlepage.MagazineContributeArticleActivity;
import com.orange.maichong.pages.magazinesubscribepersonpage.MagazineSubscribePersonActivity;
import com.orange.maichong.pages.personarticleWithsearchpage.PersonArticleWithSearchActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.LoginDialog;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * Loads the magazine and its articles from the server and carries out the page's actions there.
 * It remembers the column last asked for, so start reloads the list the page shows.
 */
public class MagazinePresenter implements MagazineContract.Presenter {

    private final String magazineId;
    private final MagazineContract.View2 view;
    /**
     * The view must be the hosting Activity, since it is cast and used to start screens.
     */
    private final Activity activity;
    /**
     * Column of the last list request, where null means all articles. It is set before the request
     * is sent, so even a failed load changes what start reloads.
     */
    private String columnId;

    public MagazinePresenter(String magazineId, MagazineContract.View2 view) {
        this.magazineId = magazineId;
        this.view = view;
        this.activity = (Activity) view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // The two requests run independently, so either part of the page can finish first.
        refreshMagazine();
        load(columnId, 1);
    }

    @Override
    public void refreshMagazine() {
        ApiClient.request(activity, ApiClient.service.getMook(magazineId), data -> {
            MookApi magazine = data.toJavaObject(MookApi.class);
            view.setSubscribeCount(magazine.getFollowCount());
            view.setHeaderState(magazine.getStatus());
            view.showMagazine(magazine);
            // Progress stops on success and on failure alike.
            view.stopProgress();
        }, view::stopProgress);
    }

    @Override
    public void loadArticles(int page) {
        // A null column asks the server for every article of the magazine.
        load(null, page);
    }

    @Override
    public void loadColumnArticles(String columnId, int page) {
        load(columnId, page);
    }

    private void load(String columnId, int page) {
        this.columnId = columnId;
        ApiClient.request(activity, ApiClient.service.getMookArticles(magazineId, columnId, page), data -> {
            List<ArticleApi> articles = JSON.parseArray(data.getString("list"), ArticleApi.class);
            if (page == 1) {
                view.showArticles(articles);
            } else {
                view.appendArticles(articles);
            }
            view.setPageIndex(page + 1);
            // With totalPage 3, loading page 3 leaves no more pages. Pull-up is then disabled, and
            // onLoadMoreState gets that page's article count.
            boolean more = page < data.getIntValue("totalPage");
            view.setRefreshMode(more ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
            // Both paths finish the refresh; a failure leaves the list and the page index as they
            // were.
            view.finishRefresh();
            if (!more) {
                view.onLoadMoreState(articles.size());
            }
        }, view::finishRefresh);
    }

    @Override
    public void subscribe() {
        // Subscribing needs a login, and subscribe itself is handed to the login dialog as the
        // action to carry on with. unsubscribe has no such check.
        if (!UserSession.isLogin()) {
            LoginDialog.show(activity, this::subscribe);
            return;
        }
        ApiClient.request(activity, ApiClient.service.subscribeMook(UserSession.TOKEN, magazineId),
                data -> view.toggleSubscribe(true), null);
    }

    @Override
    public void unsubscribe() {
        ApiClient.request(activity, ApiClient.service.unsubscribeMook(UserSession.TOKEN, magazineId),
                data -> view.toggleSubscribe(false), null);
    }

    @Override
    public void handleHeaderSubscribe() {
        activity.startActivity(withMagazine(MagazineSubscribePersonActivity.class));
    }

    @Override
    public void setTop(String articleId) {
        top(articleId, 1);
    }

    @Override
    public void cancelTop(String articleId) {
        top(articleId, 0);
    }

    /**
     * top is sent as 1 to make the article the headline and 0 to undo it; the view then refreshes.
     */
    private void top(String articleId, int top) {
        ApiClient.request(activity, ApiClient.service.setMookArticleTop(UserSession.TOKEN, magazineId, articleId, top),
                data -> view.refreshAfterAction(), null);
    }

    @Override
    public void deleteArticle(String articleId, int position) {
        // The row at position is removed only after the server confirms, so the position must
        // still match the shown list by then.
        ApiClient.request(activity, ApiClient.service.deleteMookArticle(UserSession.TOKEN, magazineId, articleId),
                data -> view.removeArticle(position), null);
    }

    @Override
    public void reapply() {
        // On success the view shows its status dialog.
        ApiClient.request(activity, ApiClient.service.reapplyMook(UserSession.TOKEN, magazineId),
                data -> view.showStatusDialog(), null);
    }

    @Override
    public void manageReprint() {
        activity.startActivityForResult(withMagazine(PersonArticleWithSearchActivity.class), 0);
    }

    @Override
    public void reprint() {
        activity.startActivityForResult(withMagazine(MagazineContributeArticleActivity.class), 0);
    }

    @Override
    public void openManager(MookApi magazine) {
        Intent intent = new Intent(activity, CreateOrEditMagazineActivity.class);
        // Unlike the other screens, the editor gets the whole magazine object under "M" rather
        // than its id.
        intent.putExtra("M", magazine);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void setArticleColumn(String articleId) {
        // The column screen also needs the article's id under "a".
        Intent intent = withMagazine(MagazineArticleChangeColumnActivity.class);
        intent.putExtra("a", articleId);
        activity.startActivityForResult(intent, 0);
    }

    private Intent withMagazine(Class<?> page) {
        Intent intent = new Intent(activity, page);
        intent.putExtra("M", magazineId);
        return intent;
    }
}
