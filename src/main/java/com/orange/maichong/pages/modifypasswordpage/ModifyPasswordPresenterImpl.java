package com.orange.maichong.pages.modifypasswordpage;

import android.app.Activity;

import com.orange.maichong.R;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.PreferenceUtil;
import com.orange.maichong.util.ResponseParser;

import db.ShareDataDao;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import utils.MD5Util;
import utils.PhoneUtil;
import utils.ToastUtil;

/**
 * Resets the password through the server: the code it sent, the new password salted and hashed as
 * the login page sends it. Done, the screen closes and the phone logs in with the new password.
 */
class ModifyPasswordPresenterImpl implements ModifyPasswordContract.ModifyPasswordPresenter {

    private final ModifyPasswordContract.ModifyPasswordView view;
    private final Activity activity;
    private boolean ready;

    ModifyPasswordPresenterImpl(ModifyPasswordContract.ModifyPasswordView view) {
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
    public void sendSms(String phone) {
        if (!PhoneUtil.isMobileNumber(phone)) {
            ToastUtil.getToastError(activity.getString(R.string.err_phone), activity);
            return;
        }
        view.showLoading(true);
        ApiClient.service.sendSmsCode(phone).subscribeOn(Schedulers.io()).map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(answer -> {
                    view.showLoading(false);
                    if (answer.getIntValue("code") == 0) {
                        PreferenceUtil.put(activity, "phone", phone);
                        view.onSmsSent();
                    } else {
                        ToastUtil.getToastError(answer.getString("msg"), activity);
                    }
                }, this::showNetworkError);
    }

    @Override
    public void modifyPassword(String phone, String password, String code) {
        int error = PhoneUtil.checkAccountInput(phone, code, password);
        if (error != 0) {
            ToastUtil.getToastError(activity.getString(error), activity);
            return;
        }
        view.showLoading(true);
        ApiClient.service.resetPassword(phone, code, MD5Util.getMD5String(ShareDataDao.getSalt() + password))
                .subscribeOn(Schedulers.io()).map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(answer -> {
                    view.showLoading(false);
                    if (answer.getIntValue("code") == 0) {
                        ToastUtil.getToastSuccess(activity.getString(R.string.suc_modify_password), activity);
                        activity.finish();
                    } else {
                        ToastUtil.getToastError(answer.getString("msg"), activity);
                    }
                }, this::showNetworkError);
    }

    private void showNetworkError(Throwable throwable) {
        view.showLoading(false);
        ToastUtil.showError(activity);
    }
}
