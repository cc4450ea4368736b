/*
 * Handles the reader screen's actions and feeds the web reader page. Which role it plays depends
 * on the constructor: the one taking ArticleActivity sets view, and the other sets page. Articles
 * come from the reading history (ArticleStore) or from the server through the static fetch, which
 * also stores each one. show then gives the page the article's index in its list and hands the
 * article over. Most actions open another screen with extras, and the server actions answer with a
 * toast or a view callback.
 */
package com.orange.maichong.pages.articlepage;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.History;
import com.orange.maichong.pages.articlecommentpage.ArticleCommentActivity;
import com.orange.maichong.pages.articlelongsharepage.ArticleLongShareActivity;
import com.orange.maichong.pages.articlewritingpage.ArticleEditActivity;
import com.orange.maichong.pages.reprintpage.ReprintActivity;
import com.orange.maichong.pages.uploadsuccessmagazinepage.UploadSuccessMagazineActivity;
import com.orange.maichong.settings.ArticleStore;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.LoginDialog;

import java.util.List;

import rx.functions.Action1;
import utils.ToastUtil;

/**
 * The article's presenter, for the reader screen (its actions: praise, collect, comment, share,
 * report, reprint, the author's edit and move) and for the web reader page (loading the article,
 * the reading history). Articles read are kept in the history (ArticleStore) with the progress.
 */
class ArticlePresenter implements ArticleContract.Presenter, RecommendPresenterImpl.Presenter {

    /**
     * The context for starting screens and showing toasts, in both roles.
     */
    private final Activity activity;
    private ArticleContract.View view;
    private RecommendPresenterImpl.View page;
    /**
     * Reading history, read by loadArticle and getReadProgress.
     */
    private final ArticleStore store = new ArticleStore();
    /**
     * The last id given to loadArticle or loadArticleFromSource; getReadProgress looks up the
     * history of this id.
     */
    private String articleId;

    ArticlePresenter(ArticleActivity activity) {
        this.activity = activity;
        this.view = activity;
        // page stays null here, so show and the reader page methods need the other constructor.
        view.setPresenter(this);
    }

    ArticlePresenter(Activity activity, RecommendPresenterImpl.View page) {
        this.activity = activity;
        // view stays null here, so praise and collect, whose answers go to view, need the first
        // constructor.
        this.page = page;
        page.setPresenter(this);
    }

    /**
     * The article from the server, read in the list source links to; kept in the history.
     */
    static void fetch(Activity activity, String articleId, String source, Action1<ArticleApi> onArticle) {
        ResponseParser.request(ApiClient.service.getArticle(articleId, source, UserSession.TOKEN), json -> {
            // The answer's "data" string is parsed into the article, which is saved to the history
            // before the callback runs.
            ArticleApi article = JSON.parseObject(json.getString("data"), ArticleApi.class);
            new ArticleStore().save(article.getId(), article, null);
            onArticle.call(article);
        }, msg -> ToastUtil.getToastError(msg, activity));
    }

    /**
     * Sends the seconds spent on an article.
     */
    static void sendReadTime(String articleId, long startTime) {
        if (articleId != null) {
            // Seconds are whole numbers, because (now − startTime) / 1000 truncates: 95,700 ms
            // gives 95. Both callbacks are empty, so neither success nor failure is shown.
            ResponseParser.request(ApiClient.service.readArticle(UserSession.TOKEN, articleId,
                    (System.currentTimeMillis() - startTime) / 1000), json -> {
            }, msg -> {
            });
        }
    }

    @Override
    public void start() {
        // The article is loaded by the page shown; the screen itself has nothing to fetch.
    }

    @Override
    public void loadArticle(String articleId) {
        this.articleId = articleId;
        History history = articleId == null ? null : store.findHistory(articleId);
        // Only the history is read here: with no stored article, nothing is shown and no server
        // request is made.
        if (history != null && history.getArticle() != null) {
            show(history.getArticle());
        }
    }

    @Override
    public void loadArticleFromSource(String articleId, String source) {
        this.articleId = articleId;
        if (articleId != null) {
            fetch(activity, articleId, source, this::show);
        }
    }

    private void show(ArticleApi article) {
        // The index of the last list entry whose id matches, or 0 when none matches or there is no
        // list. For example, ids [a, b, c] with the article b give 1.
        int position = 0;
        if (article.getCategoryData() != null && article.getCategoryData().getList() != null) {
            List<ArticleApi> list = article.getCategoryData().getList();
            for (int i = 0; i < list.size(); i++) {
                if (article.getId().equals(list.get(i).getId())) {
                    position = i;
                }
            }
        }
        page.onPageTypeChanged(position);
        page.onArticleLoaded(article);
    }

    @Override
    public double getReadProgress() {
        History history = articleId == null ? null : store.findHistory(articleId);
        // A null id, no history or no schedule gives 0; the schedule is stored as text and parsed
        // here.
        if (history == null || history.getSchedule() == null) {
            return 0;
        }
        return Double.parseDouble(history.getSchedule());
    }

    @Override
    public void saveReadProgress(String articleId, double progress) {
        if (articleId != null) {
            // Written through the static ArticleStore.saveSchedule, not the store field; a null id
            // is skipped.
            ArticleStore.saveSchedule(articleId, progress);
        }
    }

    @Override
    public void recordReadTime(String articleId, long startTime) {
        sendReadTime(articleId, startTime);
    }

    @Override
    public void praise(ArticleApi article) {
        // 1 − stared sends the opposite state: stared 1 sends 0, and stared 0 sends 1. The view
        // flips its praise only after the server accepts.
        LoginDialog.whenLoggedIn(activity, () -> ResponseParser.request(
                ApiClient.service.praiseArticle(UserSession.TOKEN, article.getId(), 1 - article.getStared()),
                json -> view.togglePraise(), msg -> ToastUtil.getToastError(msg, activity)));
    }

    @Override
    public void collect(ArticleApi article) {
        LoginDialog.whenLoggedIn(activity, () -> setCollected(article, 1));
    }

    @Override
    public void cancelCollect(ArticleApi article) {
        LoginDialog.whenLoggedIn(activity, () -> setCollected(article, 0));
    }

    private void setCollected(ArticleApi article, int collect) {
        // The view is told what the server's faved field says, not the collect value that was
        // sent.
        ResponseParser.request(ApiClient.service.collectArticle(UserSession.TOKEN, article.getId(), collect),
                json -> view.onCollectResult(json.getJSONObject("data").getIntValue("faved") == 1),
                msg -> ToastUtil.getToastError(msg, activity));
    }

    @Override
    public void comment(ArticleApi article) {
        Intent intent = new Intent(activity, ArticleCommentActivity.class);
        // The author id goes as "au" only when there is an author. Request code 20 marks this
        // screen's result.
        intent.putExtra("a", article.getId());
        if (article.getAuthor() != null) {
            intent.putExtra("au", article.getAuthor().getId());
        }
        activity.startActivityForResult(intent, 20);
    }

    @Override
    public void report(String articleId, int type) {
        LoginDialog.whenLoggedIn(activity, () -> ResponseParser.request(
                ApiClient.service.reportArticle(UserSession.TOKEN, articleId, type),
                json -> ToastUtil.getToastSuccess("举报成功", activity),
                msg -> ToastUtil.getToastError(msg, activity)));
    }

    @Override
    public void shareLongImage(ArticleApi article) {
        Intent intent = new Intent(activity, ArticleLongShareActivity.class);
        intent.putExtra("a", article);
        activity.startActivity(intent);
    }

    @Override
    public void reprint(ArticleApi article) {
        Intent intent = new Intent(activity, ReprintActivity.class);
        intent.putExtra("under_line", article.getId());
        activity.startActivity(intent);
    }

    @Override
    public void contribute(ArticleApi article) {
        Intent intent = new Intent(activity, UploadSuccessMagazineActivity.class);
        intent.putExtra("a", article);
        activity.startActivityForResult(intent, 30);
    }

    @Override
    public void edit(ArticleApi article) {
        // The editor gets the whole article through the static ArticleApi.editArticleApi, set
        // before the screen starts; the intent carries only the id.
        ArticleApi.editArticleApi = article;
        Intent intent = new Intent(activity, ArticleEditActivity.class);
        intent.putExtra("a", article.getId());
        activity.startActivityForResult(intent, 10);
    }

    @Override
    public void move(String articleId) {
        // No login check is made here. On success, the screen returns result 34 and finishes.
        ResponseParser.request(ApiClient.service.moveToDraft(UserSession.TOKEN, articleId), json -> {
            ToastUtil.getToastSuccess("已移到草稿箱", activity);
            activity.setResult(34);
            activity.finish();
        }, msg -> ToastUtil.getToastError(msg, activity));
    }

    @Override
    public void confirm(String articleId) {
        move(articleId);
    }

    @Override
    public void openOptions(ArticleApi article, int position, String source) {
        // A non-empty source wins over the author's link; with neither, nothing opens.
        if (source != null && !source.isEmpty()) {
            IntentUtils.openLink(activity, source);
        } else if (article.getAuthor() != null) {
            IntentUtils.openLink(activity, article.getAuthor().getLink());
        }
    }

    @Override
    public void openTip(ArticleApi article, String tip) {
        // Blank or whitespace-only excerpts stop here with a toast.
        if (tip == null || tip.trim().isEmpty()) {
            ToastUtil.getToastError("摘录内容不能为空", activity);
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "activity.MarkShareActivity");
        intent.putExtra("body", tip);
        intent.putExtra("ma", article);
        activity.startActivity(intent);
    }
}
