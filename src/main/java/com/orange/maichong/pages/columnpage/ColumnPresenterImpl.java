/*
 * Loads a magazine's columns for one article, marks the column the article sits in, lets the user
 * add a column and saves the article into a chosen one. The view must be an Activity, since it is
 * cast for toasts, the result code and finishing. Each request reports failure only as an error
 * toast.
 */
package com.orange.maichong.pages.columnpage;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.Column;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;

import utils.ToastUtil;

/**
 * The magazine's columns; the article goes into the one saved (into a magazine the user runs or
 * edits: at once), and the caller gets result 210.
 */
public class ColumnPresenterImpl implements ColumnContract.ColumnPresenter {

    /**
     * Result code the calling screen receives after a successful save.
     */
    static final int RESULT_SAVED = 210;

    private final String mookId;
    private final String articleId;
    private final ColumnContract.ColumnView view;
    private final Activity activity;

    public ColumnPresenterImpl(String mookId, String articleId, ColumnContract.ColumnView view) {
        this.mookId = mookId;
        this.articleId = articleId;
        this.view = view;
        this.activity = (Activity) view;
        view.attachPresenter(this);
    }

    @Override
    public void start() {
        ResponseParser.request(ApiClient.service.getMookColumns(mookId, articleId), answer -> {
            JSONObject data = answer.getJSONObject("data");
            // The selected id comes from the same answer as the list and is handed to the view
            // first.
            view.setSelectedId(data.getString("selectedId"));
            view.showColumns(data.getJSONArray("list").toJavaList(Column.class));
        }, msg -> ToastUtil.getToastError(msg, activity));
    }

    @Override
    public void addColumn(String name) {
        // The new column is handed to the view as the server returns it; it is not selected here.
        ResponseParser.request(ApiClient.service.addMookColumn(UserSession.TOKEN, mookId, name),
                answer -> view.onColumnAdded(answer.getObject("data", Column.class)),
                msg -> ToastUtil.getToastError(msg, activity));
    }

    @Override
    public void saveColumn(String columnId) {
        // On success the screen closes with RESULT_SAVED; on failure it stays open with an error
        // toast.
        ResponseParser.request(ApiClient.service.submitMook(UserSession.TOKEN, mookId, columnId, articleId), answer -> {
            ToastUtil.getToastSuccess("收录成功", activity);
            activity.setResult(RESULT_SAVED);
            activity.finish();
        }, msg -> ToastUtil.getToastError(msg, activity));
    }
}
