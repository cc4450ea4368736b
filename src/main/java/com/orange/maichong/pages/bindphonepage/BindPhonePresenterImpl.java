package com.orange.maichong.pages.bindphonepage;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.bean.BindApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;

import db.BindDao;
import db.ShareDataDao;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import utils.MD5Util;
import utils.PhoneUtil;
import utils.ToastUtil;

public class BindPhonePresenterImpl implements BindPhoneContract.Presenter {

    /**
     * The result the account screen reads as "a phone was bound".
     */
    static final int RESULT_BOUND = 226;
    private static final float READY = 1f;
    private static final float NOT_READY = 0.4f;

    private final BindPhoneContract.View view;
    private final Activity activity;

    public BindPhonePresenterImpl(BindPhoneContract.View view) {
        this.view = view;
        this.activity = (Activity) view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        BindApi bind = BindDao.getBindApi(activity);
        if (bind != null && !TextUtils.isEmpty(bind.getPhoneNumber())) {
            view.setPhoneText(bind.getPhoneNumber());
        }
    }

    @Override
    public void onInputChanged(String phone, String code, String password) {
        boolean ready = PhoneUtil.isMobileNumber(phone) && !code.isEmpty() && password.length() >= 6;
        view.setLogoAlpha(ready ? READY : NOT_READY);
    }

    @Override
    public void sendCode(String phone) {
        if (!PhoneUtil.isMobileNumber(phone)) {
            ToastUtil.getToastError(activity.getString(R.string.err_phone), activity);
            return;
        }
        view.showLoading(true);
        Observable.defer(() -> ApiClient.service.sendSmsCode(phone))
                .subscribeOn(Schedulers.io())
                .map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCodeAnswer, this::onError);
    }

    private void onCodeAnswer(JSONObject answer) {
        view.showLoading(false);
        if (answer.getIntValue("code") == 0) {
            view.onCodeSent();
        } else {
            ToastUtil.getToastError(answer.getString("msg"), activity);
        }
    }

    @Override
    public void submit(String phone, String code, String password) {
        if (!PhoneUtil.isMobileNumber(phone)) {
            ToastUtil.getToastError(activity.getString(R.string.err_phone), activity);
        } else if (code.isEmpty()) {
            ToastUtil.getToastError(activity.getString(R.string.err_code), activity);
        } else if (password.length() < 6) {
            ToastUtil.getToastError(activity.getString(R.string.err_password), activity);
        } else {
            String sent = MD5Util.getMD5String(ShareDataDao.getSalt() + password);
            view.showLoading(true);
            Observable.defer(() -> ApiClient.service.bindPhone(UserSession.TOKEN, phone, code, sent))
                    .subscribeOn(Schedulers.io())
                    .map(ResponseParser::parse)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onBound, this::onError);
        }
    }

    private void onBound(JSONObject answer) {
        view.showLoading(false);
        if (answer.getIntValue("code") == 0) {
            BindDao.saveBind(activity, JSON.parseObject(answer.getString("data"), BindApi.class));
            ToastUtil.getToastSuccess(activity.getString(R.string.suc_bind_phone), activity);
            activity.setResult(RESULT_BOUND);
            activity.finish();
        } else {
            ToastUtil.getToastError(answer.getString("msg"), activity);
        }
    }

    private void onError(Throwable error) {
        view.showLoading(false);
        ToastUtil.showError(activity);
    }
}
