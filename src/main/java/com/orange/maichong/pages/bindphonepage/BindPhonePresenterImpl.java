package com.orange.maichong.pages.bindphonepage;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.bean.BindApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.SmsCodeForm;

import db.BindDao;
import utils.ToastUtil;

/**
 * Binds the phone whose SMS code the user got, with a password, as a way for the logged-in user
 * to log in; then tells the account screen.
 */
public class BindPhonePresenterImpl extends SmsCodeForm implements BindPhoneContract.Presenter {

    /**
     * The result the account screen reads as "a phone was bound".
     */
    static final int RESULT_BOUND = 226;

    private final BindPhoneContract.View view;

    public BindPhonePresenterImpl(BindPhoneContract.View view) {
        super((Activity) view, view::setLogoAlpha, view::showLoading, view::onCodeSent);
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        super.start();
        BindApi bind = BindDao.getBindApi(activity);
        if (bind != null && !TextUtils.isEmpty(bind.getPhoneNumber())) {
            view.setPhoneText(bind.getPhoneNumber());
        }
    }

    @Override
    public void onInputChanged(String phone, String code, String password) {
        checkInput(phone, password, code);
    }

    @Override
    public void submit(String phone, String code, String password) {
        submit(phone, code, password, ApiClient.service.bindPhone(UserSession.TOKEN, phone, code, hash(password)), this::onBound);
    }

    private void onBound(JSONObject data) {
        BindDao.saveBind(activity, JSON.parseObject(data.toJSONString(), BindApi.class));
        ToastUtil.getToastSuccess(activity.getString(R.string.suc_bind_phone), activity);
        activity.setResult(RESULT_BOUND);
        activity.finish();
    }
}
