/*
 * Keeps the account's login bindings in step between local storage, the server and the screen.
 * start shows the stored BindApi at once, then asks the server. Every request goes through
 * request, which replaces bind, saves it and redraws. Each platform button either asks to confirm
 * an unbind when its flag is 1, remembering the platform in pendingPlatform for unbind, or runs
 * that platform's OAuth, then its profile lookup, then sends the collected params to bindOauth.
 * All four buttons do nothing while bind is still null.
 */
package com.orange.maichong.pages.accounteditpage;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.bean.BindApi;
import com.orange.maichong.pages.bindphonepage.BindPhoneActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

import db.BindDao;
import okhttp3.ResponseBody;
import rx.Observable;
import utils.OauthUtil;
import utils.ToastUtil;

public class AccountEditPresenter implements AccountEditContract.AccountEditInfo {

    /**
     * Request code sent with the phone binding screen so its result can be told apart from others.
     */
    private static final int REQUEST_BIND_PHONE = 25;

    private final AccountEditContract.AccountEditView view;
    private final Activity activity;
    /**
     * The last known bind record: first from BindDao, then replaced by each successful server
     * answer. It stays null until one of them supplies one.
     */
    private BindApi bind;
    /**
     * The platform (qq, wechat, sina) whose unbinding waits for confirmation.
     */
    private String pendingPlatform;

    public AccountEditPresenter(AccountEditContract.AccountEditView view) {
        this.view = view;
        this.activity = (Activity) view;
    }

    @Override
    public void start() {
        bind = BindDao.getBindApi(activity);
        if (bind != null) {
            view.showBindState(bind);
        }
        // defer builds the service call only on subscription, so the token is read when the
        // request actually runs.
        request(Observable.defer(() -> ApiClient.service.getBind(UserSession.TOKEN)));
    }

    @Override
    public void onBindResult() {
        start();
    }

    @Override
    public void bindPhone() {
        // The screen opens only when the phone flag is not 1; with a flag of 1 this button does
        // nothing, and there is no unbind path for phone.
        if (bind != null && bind.getPhone() != 1) {
            activity.startActivityForResult(new Intent(activity, BindPhoneActivity.class), REQUEST_BIND_PHONE);
        }
    }

    @Override
    public void bindQq() {
        if (bind == null) {
            return;
        }
        if (bind.getQq() == 1) {
            confirmUnbind("qq");
        } else {
            Map<String, Object> params = new HashMap<>();
            // params starts empty and the same map is handed to both OauthUtil calls;
            // onPlatformInfo then reads whatever they put in it.
            OauthUtil.oauthQq(activity, params, (result, data) -> {
                if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
                    OauthUtil.getQqInfo(activity, params, (info, map) -> onPlatformInfo(info, params, R.string.bind_qq_failed));
                } else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
                    ToastUtil.getToastError(activity.getString(R.string.bind_qq_failed), activity);
                }
            });
        }
    }

    @Override
    public void bindWeixin() {
        if (bind == null) {
            return;
        }
        if (bind.getWechat() == 1) {
            confirmUnbind("wechat");
        } else {
            Map<String, Object> params = new HashMap<>();
            OauthUtil.oauthWeixin(activity, params, (result, data) -> {
                if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
                    OauthUtil.getWeixinInfo(activity, params, (info, map) -> onPlatformInfo(info, params, R.string.bind_weixin_failed));
                } else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
                    ToastUtil.getToastError(activity.getString(R.string.bind_weixin_failed), activity);
                }
            });
        }
    }

    @Override
    public void bindWeibo() {
        if (bind == null) {
            return;
        }
        if (bind.getSina() == 1) {
            confirmUnbind("sina");
        } else {
            Map<String, Object> params = new HashMap<>();
            OauthUtil.oauthSina(activity, params, (result, data) -> {
                if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
                    OauthUtil.getSinaInfo(activity, params, (info, map) -> onPlatformInfo(info, params, R.string.bind_weibo_failed));
                } else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
                    ToastUtil.getToastError(activity.getString(R.string.bind_weibo_failed), activity);
                }
            });
        }
    }

    private void confirmUnbind(String platform) {
        // Only one pending platform is kept, so a second tap before confirming replaces the first.
        pendingPlatform = platform;
        view.showDialog();
    }

    /**
     * The platform's account is known (platform, suid, nickname): it becomes a way to log in.
     */
    private void onPlatformInfo(OauthUtil.OauthResult result, Map<String, Object> params, int failed) {
        if (result != OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
            ToastUtil.getToastError(activity.getString(failed), activity);
            return;
        }
        Map<String, String> fields = new HashMap<>();
        // Each value is turned into text with String.valueOf, so a null value is sent as the
        // string "null" rather than dropped.
        for (Map.Entry<String, Object> field : params.entrySet()) {
            fields.put(field.getKey(), String.valueOf(field.getValue()));
        }
        // The token is put last, so it replaces any "token" entry the platform steps left in
        // params.
        fields.put("token", UserSession.TOKEN);
        request(Observable.defer(() -> ApiClient.service.bindOauth(fields)));
    }

    @Override
    public void unbind() {
        // Copied into a local so the deferred call uses the platform confirmed now, even if
        // pendingPlatform changes before the call is subscribed.
        String platform = pendingPlatform;
        request(Observable.defer(() -> ApiClient.service.unbind(UserSession.TOKEN, platform)));
    }

    /**
     * A request answered with the bind record: stored and shown; a refusal is shown as a message.
     */
    private void request(Observable<ResponseBody> call) {
        ResponseParser.request(call, answer -> {
            // Each success is parsed as a full BindApi from "data" and replaces the earlier
            // record. It is also saved, so the next start shows it immediately.
            bind = JSON.parseObject(answer.getString("data"), BindApi.class);
            BindDao.saveBind(activity, bind);
            view.showBindState(bind);
        }, msg -> ToastUtil.getToastError(msg, activity));
    }
}
