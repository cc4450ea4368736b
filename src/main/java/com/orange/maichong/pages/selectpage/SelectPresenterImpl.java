package com.orange.maichong.pages.selectpage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.User;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import utils.ToastUtil;

public class SelectPresenterImpl implements SelectContract.SelectPresenter {

    private final Activity activity;

    public SelectPresenterImpl(SelectContract.SelectView view) {
        this.activity = (Activity) view;
        view.setPresenter(this);
    }

    @Override
    public void submitTags(String tags) {
        Observable.defer(() -> ApiClient.service.saveTags(UserSession.TOKEN, tags))
                .subscribeOn(Schedulers.io())
                .map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSaved, error -> ToastUtil.showError(activity));
    }

    private void onSaved(JSONObject answer) {
        if (answer.getIntValue("code") == 0) {
            UserSession.saveLoginUser(activity, JSON.parseObject(answer.getString("data"), User.class));
            activity.finish();
        } else {
            ToastUtil.getToastError(answer.getString("msg"), activity);
        }
    }
}
