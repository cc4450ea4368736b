/*
 * Sends the article id and the chosen category to the server. On success it shows a toast, sets
 * result 41 on the hosting Activity (the view, cast) and closes it.
 */
package com.orange.maichong.pages.uploadsuccessmainpage;

import android.app.Activity;

import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;

import utils.ToastUtil;

/**
 * Submits the article to the main feed; the published screen shows it under review on result 41.
 */
public class UploadMainPresenterImpl implements UploadMainContract.UploadMainPresenter {

    static final int RESULT_SUBMITTED = 41;

    private final Activity activity;
    private final String articleId;

    public UploadMainPresenterImpl(UploadMainContract.UploadMainView view, String articleId) {
        this.activity = (Activity) view;
        this.articleId = articleId;
        view.setPresenter(this);
    }

    @Override
    public void submit(String category) {
        // On failure only a toast shows, and the screen stays open for another try.
        ResponseParser.request(ApiClient.service.submitToMain(UserSession.TOKEN, articleId, category), answer -> {
            ToastUtil.getToastSuccess("投稿成功", activity);
            activity.setResult(RESULT_SUBMITTED);
            activity.finish();
        }, msg -> ToastUtil.getToastError(msg, activity));
    }
}
