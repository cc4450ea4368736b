package com.orange.maichong.pages.phoneregisterpage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.BindApi;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.edituserpage.EditUserActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.SmsCodeForm;

import db.BindDao;

/**
 * Registers through the server. The new session is the one both generations read; the screen
 * answers its caller with the "LOGIN" state the login page gave it, and a user with no nickname
 * goes on to the profile page.
 */
class PhoneRegisterPresenter extends SmsCodeForm implements RegisterContract.RegisterPresenter {

    PhoneRegisterPresenter(RegisterContract.RegisterView view) {
        super((Activity) view, view::setContentAlpha, view::setLoading, view::onCodeSent);
    }

    @Override
    public void register(String phone, String password, String code, String nickname) {
        submit(phone, code, password, ApiClient.service.register(phone, code, hash(password), nickname), this::onRegistered);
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
}
