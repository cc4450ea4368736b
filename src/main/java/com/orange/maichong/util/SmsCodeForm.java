package com.orange.maichong.util;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import db.ShareDataDao;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import utils.MD5Util;
import utils.PhoneUtil;
import utils.ToastUtil;

/**
 * The presenters of the forms that prove a phone number with an SMS code (register, reset
 * password): the complete button lit only when the form can be sent, the code asked of the server
 * (the number kept for the next form as "phone"), the form checked and sent with the password
 * salted and hashed as the login page sends it. A refusal shows the server's message.
 */
public class SmsCodeForm {

    protected final Activity activity;
    private final Action1<Float> contentAlpha;
    private final Action1<Boolean> loading;
    private final Action0 codeSent;
    private boolean ready;

    /**
     * The form's screen: the complete button's alpha, its progress shown or hidden, the code sent.
     */
    protected SmsCodeForm(Activity activity, Action1<Float> contentAlpha, Action1<Boolean> loading, Action0 codeSent) {
        this.activity = activity;
        this.contentAlpha = contentAlpha;
        this.loading = loading;
        this.codeSent = codeSent;
    }

    public void start() {
        contentAlpha.call(ready ? 1f : 0.5f);
    }

    public void checkInput(String phone, String password, String code) {
        ready = PhoneUtil.checkAccountInput(phone, code, password) == 0;
        start();
    }

    public void sendCode(String phone) {
        if (!PhoneUtil.isMobileNumber(phone)) {
            ToastUtil.getToastError(activity.getString(com.orange.maichong.R.string.err_phone), activity);
            return;
        }
        request(ApiClient.service.sendSmsCode(phone), data -> {
            PreferenceUtil.put(activity, "phone", phone);
            codeSent.call();
        });
    }

    /**
     * The password as the server keeps it.
     */
    protected static String hash(String password) {
        return MD5Util.getMD5String(ShareDataDao.getSalt() + password);
    }

    /**
     * Sends the form when it is right (else shows what is wrong); the data of a success goes to done.
     */
    protected void submit(String phone, String code, String password, Observable<ResponseBody> request,
                          Action1<JSONObject> done) {
        int error = PhoneUtil.checkAccountInput(phone, code, password);
        if (error != 0) {
            ToastUtil.getToastError(activity.getString(error), activity);
            return;
        }
        request(request, done);
    }

    private void request(Observable<ResponseBody> request, Action1<JSONObject> done) {
        loading.call(true);
        ApiClient.request(activity, request, data -> {
            loading.call(false);
            done.call(data);
        }, () -> loading.call(false));
    }
}
