/*
 * Shows a login panel with phone, QQ, Weixin and Weibo buttons and drives the social logins
 * through to the server login call. Each social button records the login type and starts OAuth
 * with the shared parameter map. On OAuth success it requests the platform's user info, and on
 * info success submitLogin sends the map through ApiClient. A successful reply stores the user,
 * token, bindings and login type and runs the success callback. A nickname-taken reply opens a
 * dialog whose confirm button adds a nickname and submits again. Most state is static, shared by
 * every instance and by the static callbacks, and the Activity from setLoginCallback is used for
 * screens, toasts and storage, so it must be set before the panel is clicked.
 */
package com.orange.maichong.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.bean.BindApi;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.LoginLayoutBinding;
import com.orange.maichong.pages.agreementpage.AgreementActivity;
import activity.LoginActivity;
import db.BindDao;
import com.orange.maichong.settings.UserSession;
import utils.OauthUtil;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.PreferenceUtil;
import com.orange.maichong.util.ResponseParser;
import utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Every constructed LoginLayout overwrites these static fields, so the last one built owns the
     * dialog, binding and parameter map.
     */
    private static Dialog nicknameDialog;
    private EditText nicknameInput;
    private View sureButton;
    private View cancelButton;
    private static LoginLayoutBinding binding;
    /**
     * Starts as NOT_LOGIN and is set when a social flow starts; it is stored as login_type after a
     * successful login. Phone login does not change it.
     */
    private static int loginType;
    private static Runnable onLoginSuccess;
    private static Activity activity;
    /**
     * Handed to every OauthUtil call and used as the login request parameters; it gains a nickname
     * key when the dialog is confirmed. initViews replaces it with a new map.
     */
    private static HashMap<String, String> loginParams;
    public LoginLayout(Context context) {
        this(context,null);
    }
    public LoginLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public LoginLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    /**
     * Both values are static, so they apply to every instance and to all login callbacks.
     */
    public static void setLoginCallback(Activity activity, Runnable onLoginSuccess){
        LoginLayout.activity = activity;
        LoginLayout.onLoginSuccess = onLoginSuccess;
    }
    private void initViews(){
        loginType = BindApi.LoginType.NOT_LOGIN.getType();
        View view =  LayoutInflater.from(getContext()).inflate(R.layout.layout_login, null);
        binding = (LoginLayoutBinding) DataBindingUtil.bind(view);
        binding.setClick(this);
        this.addView(view);
        // The dialog is built once per instance, and its confirm and cancel buttons route back to
        // onClick.
        nicknameDialog = DialogUtils.createEditNameDialog(getContext());
        sureButton = nicknameDialog.findViewById(R.id.tv_sure);
        cancelButton = nicknameDialog.findViewById(R.id.tv_cancel);
        nicknameInput = (EditText) nicknameDialog.findViewById(R.id.et_feedback);
        loginParams = new HashMap<>();
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

    }
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.iv_login_phone:
                // Phone login is handed to LoginActivity with a LOGIN flag. Its result returns to
                // the activity under request code 0, not to this layout.
                intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("LOGIN", true);
                activity.startActivityForResult(intent, 0);
                break;
            case R.id.tv_xieyi:
                intent = new Intent(activity, AgreementActivity.class);
                activity.startActivityForResult(intent, 0);
                break;
            case R.id.iv_login_qq:
                loginWithQq();
                break;
            case R.id.iv_login_weixin:
                loginWithWeixin();
                break;
            case R.id.iv_login_weibo:
                loginWithWeibo();
                break;
            case R.id.tv_sure:
                // Confirming adds the entered nickname to the same parameters and repeats the
                // login.
                loginParams.put("nickname", nicknameInput.getText().toString());
                nicknameDialog.dismiss();
                submitLogin();
                break;
            case R.id.tv_cancel:
                nicknameDialog.dismiss();
                break;
        }
    }

    /**
     * 用户使用第三方登录
     */
    private static void loginWithQq() {
        loginType = BindApi.LoginType.QQ.getType();
        OauthUtil.oauthQq(activity, loginParams, LoginLayout::onQqOauthResult);

    }

    static void onQqOauthResult(OauthUtil.OauthResult loginEvent, Map data) {
        // Only success and error results act; any other result is ignored. The other platforms'
        // callbacks follow the same pattern.
        if (loginEvent == OauthUtil.OauthResult.OAUTH_SUCCESS) {
            getQqInfo();
        } else if (loginEvent == OauthUtil.OauthResult.OAUTH_ERROR) {
            ToastUtil.getToastError("QQ登录失败", activity);
        }
    }
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the panel while a session exists runs the success callback.
        if (visibility == GONE && onLoginSuccess != null && UserSession.isLogin()) {
            onLoginSuccess.run();
        }
    }
    private static void getQqInfo() {
        OauthUtil.getQqInfo(activity, loginParams, LoginLayout::onQqInfoResult);
    }

    static void onQqInfoResult(OauthUtil.OauthResult loginEvent, Map data) {
        if (loginEvent == OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
            submitLogin();
        } else if (loginEvent == OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
            ToastUtil.getToastError("QQ登录失败", activity);
        }
    }

    private static void loginWithWeibo() {
        // loginType is set only when the client app is installed, so a missing client leaves the
        // previous type in place.
        if( OauthUtil.shareAPI.isInstall(activity, SHARE_MEDIA.SINA)) {
            loginType = BindApi.LoginType.WEIBO.getType();
            OauthUtil.oauthSina(activity, loginParams, LoginLayout::onWeiboOauthResult);
        } else {
            ToastUtil.getToastError("请先安装微博客户端", activity);
        }

    }

    static void onWeiboOauthResult(OauthUtil.OauthResult loginEvent, Map data) {
        if (loginEvent == OauthUtil.OauthResult.OAUTH_SUCCESS) {
            getSinaInfo();
        } else if (loginEvent == OauthUtil.OauthResult.OAUTH_ERROR) {
            ToastUtil.getToastError("微博登录失败", activity);
        }
    }

    private static void getSinaInfo() {

        OauthUtil.getSinaInfo(activity, loginParams, LoginLayout::onWeiboInfoResult);
    }

    static void onWeiboInfoResult(OauthUtil.OauthResult loginEvent, Map data) {
        if (loginEvent == OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
            submitLogin();
        } else if (loginEvent == OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
            ToastUtil.getToastError("微博登录失败", activity);
        }
    }

    private static void submitLogin() {
        // The network call and parsing run on the io scheduler; the result handler and the error
        // toast run on the main thread.
        ApiClient.service.login(loginParams).subscribeOn(Schedulers.io()).flatMap(LoginLayout::buildLoginRequest).observeOn(AndroidSchedulers.mainThread()).subscribe(LoginLayout::handleLoginResponse
                , LoginLayout::showNetworkError, LoginLayout::onLoginFinished);
    }

    private static Observable<JSONObject> buildLoginRequest(ResponseBody response) {
        return Observable.just(ResponseParser.parse(response));

    }

    static void handleLoginResponse(JSONObject data) {
        handleLoginResult(data);

    }

    private static void showNetworkError(Throwable throwable) {
        ToastUtil.getToastError("网络连接错误", activity);
    }

    static void onLoginFinished() {

    }

    private static void loginWithWeixin() {

        loginType = BindApi.LoginType.WEIXIN.getType();
        OauthUtil.oauthWeixin(activity, loginParams, LoginLayout::onWeixinOauthResult);
    }



    static void onWeixinOauthResult(OauthUtil.OauthResult loginEvent, Map data) {
        if (loginEvent == OauthUtil.OauthResult.OAUTH_SUCCESS) {
            getWeixinInfo();
        } else if (loginEvent == OauthUtil.OauthResult.OAUTH_ERROR) {
            ToastUtil.getToastError("微信登录失败", activity);
        }
    }
    private static void getWeixinInfo() {
        OauthUtil.getWeixinInfo(activity, loginParams, LoginLayout::onWeixinInfoResult);
    }
    static void onWeixinInfoResult(OauthUtil.OauthResult loginEvent, Map data) {
        if (loginEvent == OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
            submitLogin();
        } else if (loginEvent == OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
            ToastUtil.getToastError("微信登录失败", activity);
        }
    }

    private static void handleLoginResult(JSONObject data) {

        // Code 0 means success. The reply's data object then holds user, token and bind as JSON
        // strings.
        int errcode = data.getInteger("code");
        String message = data.getString("msg");
        if (errcode == 0) {
            User user = JSON.parseObject(data.getJSONObject("data").getString("user"),
                    User.class);
            // User, token and bindings are stored before the callback runs, so the callback sees
            // the new session.
            UserSession.saveLoginUser(activity, user);
            UserSession.saveToken(activity, data.getJSONObject("data").getString("token"));
            BindApi bindApi = JSON.parseObject(data.getJSONObject("data").getString("bind"),
                    BindApi.class);
            BindDao.saveBind(activity, bindApi);
            // The login type is kept as a preference string.
            PreferenceUtil.put(activity, "login_type", "" + loginType);
            if (onLoginSuccess != null) {
                onLoginSuccess.run();
            }

        } else if ("昵称已被占用".equals(message)) {
            // The server rejected the nickname, so the dialog asks for another one and its confirm
            // button resubmits.
            nicknameDialog.show();
        } else {
            ToastUtil.getToastError(message, activity);
        }
    }
}
