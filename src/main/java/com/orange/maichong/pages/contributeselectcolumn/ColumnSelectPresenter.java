/*
 * Lists a magazine's columns so a submission can be accepted into one, lets the owner create a
 * column, and sends the acceptance. The view must be an Activity, and every request is passed a
 * null failure callback.
 */
package com.orange.maichong.pages.contributeselectcolumn;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.Column;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import utils.ToastUtil;

public class ColumnSelectPresenter implements ColumnSelectContract.Presenter {

    /**
     * What the submissions screen reads as "accepted".
     */
    static final int RESULT_ACCEPTED = 424;

    private final String mookId;
    private final String haveId;
    private final ColumnSelectContract.View2 view;
    private final Activity activity;

    /**
     * @param haveId the submission
     */
    public ColumnSelectPresenter(String mookId, String haveId, ColumnSelectContract.View2 view) {
        this.mookId = mookId;
        this.haveId = haveId;
        this.view = view;
        this.activity = (Activity) view;
        view.setPresenter(this);
    }

    @Override
    public void loadColumns() {
        // Unlike column creation, loading the list leaves the selected id unchanged.
        ApiClient.request(activity, ApiClient.service.getMookColumns(mookId, null),
                data -> view.setColumns(JSON.parseArray(data.getString("list"), Column.class)), null);
    }

    @Override
    public void createColumn(String name) {
        ApiClient.request(activity, ApiClient.service.addMookColumn(UserSession.TOKEN, mookId, name), data -> {
            Column column = data.toJavaObject(Column.class);
            // A column created here becomes the selected one at once, before it is added to the
            // view.
            view.setSelectedId(column.getId());
            view.onColumnAdded(column);
        }, null);
    }

    @Override
    public void submitColumn(String columnId) {
        // haveId names the submission being accepted; on success the screen closes with
        // RESULT_ACCEPTED.
        ApiClient.request(activity, ApiClient.service.acceptSubmission(UserSession.TOKEN, haveId, columnId), data -> {
            ToastUtil.getToastSuccess("已收录", activity);
            activity.setResult(RESULT_ACCEPTED);
            activity.finish();
        }, null);
    }
}
