package com.orange.maichong.pages.draftpage;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.DraftApi;
import com.orange.maichong.pages.articlewritingpage.ArticleEditActivity;
import com.orange.maichong.pages.uploadsuccesspage.UploadSuccessActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;

import utils.ToastUtil;

/**
 * Loads the server's drafts for the page to sync with the device's, saves the device's newer
 * drafts on the server, deletes drafts there, and opens a draft in the editor.
 */
public class DraftPresenterImpl implements DraftContract.DraftPresenter {

    /**
     * List states of the page's empty row: 1000 the server could not be read, 1001 loaded.
     */
    static final int STATE_FAILED = 1000;

    private final DraftContract.DraftView view;
    private final Activity activity;

    public DraftPresenterImpl(DraftContract.DraftView view) {
        this.view = view;
        this.activity = (Activity) view;
        view.bindPresenter(this);
    }

    @Override
    public void start() {
        refresh();
    }

    /**
     * Without the server the device's drafts are still shown.
     */
    @Override
    public void refresh() {
        ResponseParser.request(ApiClient.service.getDrafts(UserSession.TOKEN), answer -> {
            List<DraftApi> drafts = JSON.parseArray(answer.getString("data"), DraftApi.class);
            view.stopRefresh();
            view.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
            view.onTotalCountChanged(drafts.size());
            view.onPageCountChanged(1);
            view.onDraftsLoaded(drafts);
        }, msg -> {
            view.stopRefresh();
            view.setListState(STATE_FAILED);
            ToastUtil.getToastError(msg, activity);
            view.reloadLocalDrafts();
        });
    }

    @Override
    public void edit() {
        activity.startActivityForResult(new Intent(activity, ArticleEditActivity.class), 0);
    }

    @Override
    public void deleteDraft(DraftApi draft, int position) {
        ResponseParser.request(ApiClient.service.deleteDraft(UserSession.TOKEN, draft.getUniqueDraft()),
                answer -> view.removeDraft(position), msg -> ToastUtil.getToastError(msg, activity));
    }

    /**
     * A draft the server did not take stays on the device and in the list.
     */
    @Override
    public void submitDraft(HashMap<String, Object> params, DraftApi draft) {
        ResponseParser.request(ApiClient.service.saveArticle(params), answer -> view.onUploadResult(draft, answer),
                msg -> view.reloadLocalDrafts());
    }

    @Override
    public void handleArticle(ArticleApi article) {
        Intent intent = new Intent(activity, UploadSuccessActivity.class);
        intent.putExtra("a", article);
        activity.startActivity(intent);
    }
}
