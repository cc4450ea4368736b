/*
 * Sends the SMS code and the reset request through the shared SmsCodeForm steps; on success the
 * screen closes.
 */
package com.orange.maichong.pages.modifypasswordpage;

import android.app.Activity;

import com.orange.maichong.R;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.SmsCodeForm;

import utils.ToastUtil;

/**
 * Resets the password through the server. Done, the screen closes and the phone logs in with the
 * new password.
 */
class ModifyPasswordPresenterImpl extends SmsCodeForm implements ModifyPasswordContract.ModifyPasswordPresenter {

    ModifyPasswordPresenterImpl(ModifyPasswordContract.ModifyPasswordView view) {
        // The view must itself be an Activity. Its alpha, loading and code-sent methods are handed
        // to the form.
        super((Activity) view, view::setContentAlpha, view::showLoading, view::onSmsSent);
    }

    @Override
    public void sendSms(String phone) {
        sendCode(phone);
    }

    @Override
    public void modifyPassword(String phone, String password, String code) {
        // Only the hash of the new password goes into the request; submit gets the plain phone,
        // code and password.
        submit(phone, code, password, ApiClient.service.resetPassword(phone, code, hash(password)), data -> {
            ToastUtil.getToastSuccess(activity.getString(R.string.suc_modify_password), activity);
            activity.finish();
        });
    }
}
