/*
 * Sends the chosen tags to the server; on success the returned user becomes the stored login user
 * and the screen closes, on failure an error toast is shown.
 */
package com.orange.maichong.pages.selectpage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.User;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;

import rx.Observable;
import utils.ToastUtil;

public class SelectPresenterImpl implements SelectContract.SelectPresenter {

    private final Activity activity;

    public SelectPresenterImpl(SelectContract.SelectView view) {
        this.activity = (Activity) view;
        view.setPresenter(this);
    }

    @Override
    public void submitTags(String tags) {
        // Observable.defer builds the request only on subscription, so UserSession.TOKEN is read
        // when the request runs, not when submitTags is called.
        ResponseParser.request(Observable.defer(() -> ApiClient.service.saveTags(UserSession.TOKEN, tags)), answer -> {
            UserSession.saveLoginUser(activity, JSON.parseObject(answer.getString("data"), User.class));
            activity.finish();
        }, msg -> ToastUtil.getToastError(msg, activity));
    }
}
