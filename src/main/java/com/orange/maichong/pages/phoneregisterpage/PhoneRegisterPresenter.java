package com.orange.maichong.pages.phoneregisterpage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.bean.BindApi;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.edituserpage.EditUserActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.PreferenceUtil;
import com.orange.maichong.util.ResponseParser;

import db.BindDao;
import db.ShareDataDao;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import utils.MD5Util;
import utils.PhoneUtil;
import utils.ToastUtil;

/**
 * Registers through the server: the code it sent, the password salted and hashed as the login page
 * sends it. The new session is the one both generations read; the screen answers its caller with
 * the "LOGIN" state the login page gave it, and a user with no nickname goes on to the profile.
 */
class PhoneRegisterPresenter implements RegisterContract.RegisterPresenter {

    private final RegisterContract.RegisterView view;
    private final Activity activity;
    private boolean ready;

    PhoneRegisterPresenter(RegisterContract.RegisterView view) {
        this.view = view;
        this.activity = (Activity) view;
    }

    @Override
    public void start() {
        view.setContentAlpha(ready ? 1f : 0.5f);
    }

    @Override
    public void checkInput(String phone, String password, String code) {
        ready = PhoneUtil.checkAccountInput(phone, code, password) == 0;
        view.setContentAlpha(ready ? 1f : 0.5f);
    }

    @Override
    public void sendCode(String phone) {
        if (!PhoneUtil.isMobileNumber(phone)) {
            ToastUtil.getToastError(activity.getString(R.string.err_phone), activity);
            return;
        }
        view.setLoading(true);
        ApiClient.service.sendSmsCode(phone).subscribeOn(Schedulers.io()).map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(answer -> {
                    view.setLoading(false);
                    if (answer.getIntValue("code") == 0) {
                        PreferenceUtil.put(activity, "phone", phone);
                        view.onCodeSent();
                    } else {
                        ToastUtil.getToastError(answer.getString("msg"), activity);
                    }
                }, this::showNetworkError);
    }

    @Override
    public void register(String phone, String password, String code, String nickname) {
        int error = PhoneUtil.checkAccountInput(phone, code, password);
        if (error != 0) {
            ToastUtil.getToastError(activity.getString(error), activity);
            return;
        }
        view.setLoading(true);
        ApiClient.service.register(phone, code, MD5Util.getMD5String(ShareDataDao.getSalt() + password), nickname)
                .subscribeOn(Schedulers.io()).map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(answer -> {
                    view.setLoading(false);
                    if (answer.getIntValue("code") == 0) {
                        onRegistered(answer.getJSONObject("data"));
                    } else {
                        ToastUtil.getToastError(answer.getString("msg"), activity);
                    }
                }, this::showNetworkError);
    }

    private void onRegistered(JSONObject data) {
        User user = JSON.parseObject(data.getString("user"), User.class);
        UserSession.saveLoginUser(activity, user);
        UserSession.saveToken(activity, data.getString("token"));
        BindDao.saveBind(activity, JSON.parseObject(data.getString("bind"), BindApi.class));
        activity.setResult(activity.getIntent().getIntExtra("LOGIN", 0));
        if (TextUtils.isEmpty(user.getNickname())) {
            activity.startActivity(new Intent(activity, EditUserActivity.class));
        }
        activity.finish();
    }

    private void showNetworkError(Throwable throwable) {
        view.setLoading(false);
        ToastUtil.showError(activity);
    }
}
