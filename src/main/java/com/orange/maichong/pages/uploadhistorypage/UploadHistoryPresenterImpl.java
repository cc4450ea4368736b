/*
 * Loads an article's submission history in one request and splits the answer into finished and
 * pending lists. On success the view gets state 1001 and both lists; on failure it gets state
 * 1000, two empty lists and an error toast.
 */
package com.orange.maichong.pages.uploadhistorypage;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.ArticleHistoryMagazine;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;

import java.util.ArrayList;

import utils.ToastUtil;

/**
 * The article's submissions from the server, each with its history of states.
 */
public class UploadHistoryPresenterImpl implements UploadHistoryContract.UploadHistoryPresenter {

    static final int STATE_FAILED = 1000;
    static final int STATE_LOADED = 1001;

    private final UploadHistoryContract.UploadHistoryView view;
    private final Activity activity;
    private final String articleId;

    public UploadHistoryPresenterImpl(UploadHistoryContract.UploadHistoryView view, String articleId) {
        this.view = view;
        this.activity = (Activity) view;
        this.articleId = articleId;
        view.setPresenter(this);
    }

    /**
     * The finished list comes first: the page moves pending rows of the user's own magazines into
     * the list it holds.
     */
    @Override
    public void refresh() {
        // Uses the session token and the article id given at construction; each refresh repeats
        // the whole request.
        ResponseParser.request(ApiClient.service.getSubmissions(UserSession.TOKEN, articleId), answer -> {
            JSONObject data = answer.getJSONObject("data");
            view.setType(STATE_LOADED);
            view.setFinishedList(data.getJSONArray("finished").toJavaList(ArticleHistoryMagazine.class));
            view.setPendingList(data.getJSONArray("pending").toJavaList(ArticleHistoryMagazine.class));
        }, msg -> {
            view.setType(STATE_FAILED);
            // Failure still sets both lists, as empty ones, so rows from an earlier refresh do not
            // stay next to the failed state.
            view.setFinishedList(new ArrayList<>());
            view.setPendingList(new ArrayList<>());
            ToastUtil.getToastError(msg, activity);
        });
    }
}
