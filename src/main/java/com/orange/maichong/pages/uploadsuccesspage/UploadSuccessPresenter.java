/*
 * Drives the published screen. start shows the article and asks the server how many submissions it
 * has, and both upload actions open the next screen for result with request code 0. The count from
 * start decides where uploadToMagazine leads, so it stays 0 until the answer arrives. The view
 * must be the hosting Activity.
 */
package com.orange.maichong.pages.uploadsuccesspage;

import android.app.Activity;
import android.content.Intent;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.pages.uploadhistorypage.UploadHistoryActivity;
import com.orange.maichong.pages.uploadsuccessmagazinepage.UploadSuccessMagazineActivity;
import com.orange.maichong.pages.uploadsuccessmainpage.UploadSuccessMainActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.EventTracker;
import com.orange.maichong.util.ResponseParser;

/**
 * Submitting the published article: to magazines (or, once it went to some, their answers in the
 * submission history) and to the main feed.
 */
public class UploadSuccessPresenter implements UploadSuccessContract.UploadPresenter {

    private final ArticleApi article;
    private final UploadSuccessContract.UploadView view;
    private final Activity activity;

    /**
     * Magazines the article was submitted to, as the server last said.
     */
    private int submitted;

    public UploadSuccessPresenter(ArticleApi article, UploadSuccessContract.UploadView view) {
        this.article = article;
        this.view = view;
        this.activity = (Activity) view;
        view.attachPresenter(this);
    }

    @Override
    public void start() {
        view.setArticle(article);
        // Counts pending and finished submissions together; a failed request sets 0, so the
        // magazine list opens instead of the history.
        ResponseParser.request(ApiClient.service.getSubmissions(UserSession.TOKEN, article.getId()), answer ->
                submitted = answer.getJSONObject("data").getJSONArray("pending").size()
                        + answer.getJSONObject("data").getJSONArray("finished").size(), msg -> submitted = 0);
    }

    @Override
    public void uploadToMagazine() {
        Intent intent;
        // Example: 2 pending and 1 finished give 3, so the history opens with the id and the
        // count; with 0 the magazine list gets the whole article.
        if (submitted > 0) {
            intent = new Intent(activity, UploadHistoryActivity.class);
            intent.putExtra("a", article.getId());
            intent.putExtra("history", submitted);
        } else {
            intent = new Intent(activity, UploadSuccessMagazineActivity.class);
            intent.putExtra("a", article);
        }
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void uploadToMain() {
        Intent intent = new Intent(activity, UploadSuccessMainActivity.class);
        // The main-feed screen gets only the article id under "a", not the article.
        intent.putExtra("a", article.getId());
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onBack() {
        // Only logs the event; it neither finishes the Activity nor sets a result.
        EventTracker.onEvent(activity, "upload_success_back");
    }
}
