/*
 * Shows a login dialog that offers QQ, Weibo, WeChat and phone sign-in for the hosting activity. A
 * social button first runs an OauthUtil authorization and then a platform-info request, and both
 * are handed the shared map. When both succeed, oauthLogin posts that map to the server. A reply
 * code of 0 stores the user, token and bind data, closes the dialog and asks the host activity to
 * reload; code 2 opens a nickname dialog whose confirm button adds the name to map and posts
 * again. The phone button opens LoginActivity for a result, and a tap on the touch area closes the
 * dialog.
 */
package soldador;

import activity.ArticleActivity;
import activity.BookActivity;
import activity.LoginActivity;
import activity.MagazineActivity;
import activity.PersonActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import bean.BindApi;
import bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.pages.mainpage.MainActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import config.Config;

import db.BindDao;
import db.UserDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.OauthUtil;
import utils.ToastUtil;

/**
 * 第三方登录
 */
public class DimDialog extends BaseDimDialog implements OnViewChangeListener {

    /**
     * The hosting activity serves as the Context, and it also supplies runOnUiThread,
     * startActivityForResult and the instanceof checks that choose which screen reloads after
     * login.
     */
    private Activity context;
    private View flTouch;
    private View qqView;// QQ 登录
    private View wxView;// 微信 登录
    private View sinaView;// 新浪 登录
    private View phoneView;// 手机 登录

    /**
     * This second dialog is shown only when the server answers with code 2, and its confirm button
     * resumes the login with the typed nickname.
     */
    private Dialog editNameDialog;
    private EditText editNameText;
    private View editNameSure;
    private View editNameCancel;

    public DimDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initUI
        flTouch = findViewById(R.id.fl_touch);
        qqView = findViewById(R.id.iv_login_qq);
        sinaView = findViewById(R.id.iv_login_si);
        wxView = findViewById(R.id.iv_login_wx);
        phoneView = findViewById(R.id.iv_login_phone);

        // initEvent
        qqView.setOnClickListener(onClickListener);
        sinaView.setOnClickListener(onClickListener);
        wxView.setOnClickListener(onClickListener);
        phoneView.setOnClickListener(onClickListener);

        // The map is created here rather than where it is declared, so it stays null until
        // onCreate has run and every request method reads it. It belongs to this dialog instance
        // and is not reset between login attempts here.
        map = new HashMap<String, Object>();

        // flTouch shares the listener with the four login buttons, and it is the only registered
        // view that falls to the default case, which dismisses the dialog.
        flTouch.setOnClickListener(onClickListener);

        // initEdit
        editNameDialog = DialogUtils.createEditNameDialog(context);
        editNameSure = editNameDialog.findViewById(R.id.tv_sure);
        editNameCancel = editNameDialog.findViewById(R.id.tv_cancel);
        editNameText = (EditText) editNameDialog.findViewById(R.id.et_feedback);
        editNameSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected, so a name made of spaces passes and is
                // sent as typed.
                if(editNameText.getText().toString().equals("")){
                    Toast.makeText(context,"昵称不能未空",Toast.LENGTH_SHORT).show();
                }else {
                    // Storing the nickname and then calling oauthLogin repeats the earlier request
                    // with the nickname added to it.
                    map.put("nickname",editNameText.getText().toString());
                    editNameDialog.dismiss();
                    oauthLogin();
                }
            }
        });
        editNameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears both the field and the stored nickname to empty and dismisses
                // the name dialog.
                editNameText.setText("");
                map.put("nickname","");
                editNameDialog.dismiss();
            }
        });
    }

    @Override
    public int getLayoutID() {
        // The ids looked up in onCreate come from this layout, and if one is missing, the
        // setOnClickListener call on it throws a NullPointerException.
        return R.layout.dialog_dim;
    }

    @Override
    public void onChange() {
        // Each change notice reruns updateBgBluringView from the base class.
        updateBgBluringView();
    }

    @Override
    protected void startAnimExit() {

    }

    /**
     * The request posts map to Config.URL_OAUTH and branches on the JSON field code: 0 means
     * success, 2 asks for a nickname, and any other value shows the failure toast.
     */
    private void oauthLogin() {
        HTTPConfig.postAsync(
                Config.URL_OAUTH,
                map,
                new HTTPConfig.HttpResultListener() {

                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            // A body that is not JSON or lacks these fields throws and ends in the
                            // catch below: the dialog stays open and a failure toast is shown.
                            JSONObject resultJson = new JSONObject(resultString);
                            int code = resultJson.getInt("code");
                            if (code == 0) {
                                // The user, token and bind data are read and saved in that order,
                                // so if a later step throws, the earlier saves stay in place and
                                // the catch still shows the failure toast.
                                User loginUser = JSON.parseObject(resultJson.getJSONObject("data").getString("user"), User.class);
                                UserDao.saveLoginUser(context, loginUser);
                                String token = resultJson.getJSONObject("data").getString("token");
                                UserDao.saveToken(context, token);
                                BindApi api = JSON.parseObject(resultJson.getJSONObject("data").getString("bind"), BindApi.class);
                                BindDao.saveBind(context, api);

                                // 往上级Activity传递数据
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The dialog closes before the host is told to reload, so
                                        // the reload runs with the new user and token already
                                        // saved.
                                        dismiss();

                                        // Only the first matching activity type is refreshed, and
                                        // any other host simply sees the dialog close.
                                        if (context instanceof MainActivity) {
                                            ((MainActivity) context).refreshRecommend();
                                        } else if(context instanceof MagazineActivity){
                                            ((MagazineActivity) context).getMagazine();
                                        } else if(context instanceof BookActivity){
                                            ((BookActivity) context).getBook();
                                        } else if(context instanceof PersonActivity){
                                            ((PersonActivity) context).setUser();
                                        } else if(context instanceof ArticleActivity){
                                            ((ArticleActivity) context).getArticle();
                                        }
                                    }
                                });
                            } else if(code == 2) {// 需要填写昵称
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Only the name dialog is shown while this dialog stays
                                        // open, and the request resumes from the name dialog's
                                        // confirm button.
                                        editNameDialog.show();
                                    }
                                });
                            }else {
                                // Codes other than 0 and 2, for example 1 or -1, end here.
                                toastLoginFailed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toastLoginFailed();
                        }
                    }
                });
    }

    private void toastLoginFailed() {
        // The toast is posted to the UI thread because it can be requested from inside the HTTP
        // callback.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ToastUtil.getToastError(
                        "登录失败",
                        context);
            }
        });
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each clicked view id is mapped to its login route, and ids not listed, which in this
            // dialog can only be flTouch, close the dialog.
            switch (v.getId()) {

                case R.id.iv_login_qq:// qq授权登录
                    try {
                        // QQ and WeChat check that their client app is installed before
                        // authorizing, while Weibo skips that check and goes straight to
                        // oauthSina.
                        if (!OauthUtil.shareAPI.isInstall(context, SHARE_MEDIA.QQ)) {
                            ToastUtil.getToastError(
                                    "没有安装QQ客户端",
                                    context);
                        } else {
                            oauthQq();
                        }
                    } catch (Exception e) {
                        ToastUtil.getToastError(
                                "QQ授权失败",
                                context);
                    }

                    break;
                case R.id.iv_login_si:// 微博授权登录
                    try {
                        oauthSina();
                    } catch (Exception e) {
                        ToastUtil.getToastError(
                                "微博授权失败",
                                context);
                    }

                    break;
                case R.id.iv_login_wx:// 微信授权登录
                    try {
                        if (!OauthUtil.shareAPI.isInstall(context,
                                SHARE_MEDIA.WEIXIN)) {
                            ToastUtil.getToastError(
                                    "没有安装微信客户端",
                                    context);
                        } else {
                            oauthWx();
                        }
                    } catch (Exception e) {
                        ToastUtil.getToastError(
                                "微信授权失败",
                                context);
                    }

                    break;
                case R.id.iv_login_phone:// 手机号登录
                    // The LOGIN extra and request code 26 travel with the intent, and the result
                    // is delivered to the host activity's onActivityResult rather than to this
                    // dialog, which stays open.
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("LOGIN", true);
                    context.startActivityForResult(intent, 26);
                    break;

                default:
                    dismiss();
                    break;
            }

        }
    };

    // 第三方登录
    private HashMap<String, Object> map;

    // 第三方一系列操作（授权 登录 绑定）
    private void oauthQq() {
        // On OAUTH_SUCCESS the flow moves on to fetching QQ profile data, on OAUTH_ERROR a toast
        // is shown, and any other result does nothing.
        OauthUtil.oauthQq(context, map, new OauthUtil.OauthRequest() {
            @Override
            public void OauthRequest(OauthUtil.OauthResult result, Map openMap) {
                if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
                    getQqInfo();
                } else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
                    ToastUtil.getToastError("QQ登录失败", context);
                }
            }
        });
    }

    // 第三方一系列操作（授权 登录 绑定）
    private void getQqInfo() {
        // Only PLATFORM_INFO_SUCCESS leads to oauthLogin, which sends map, and results other than
        // the error value are ignored.
        OauthUtil.getQqInfo(context, map, new OauthUtil.PlatformInfoRequest() {
            @Override
            public void platformInfoRequest(OauthUtil.OauthResult result, Map infoMap) {
                if (result == OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
                    oauthLogin();
                } else if (result == OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
                    ToastUtil.getToastError("QQ登录失败",
                            context);
                }
            }
        });
    }

    // 第三方一系列操作（授权 登录 绑定）
    private void oauthSina() {
        // Weibo follows the same two-step chain as QQ: authorize, then fetch profile data.
        OauthUtil.oauthSina(context, map, new OauthUtil.OauthRequest() {
            @Override
            public void OauthRequest(OauthUtil.OauthResult result, Map openMap) {
                if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
                    getSinaInfo();
                } else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
                    ToastUtil.getToastError("微博登录失败", context);
                }
            }
        });
    }

    // 第三方一系列操作（授权 登录 绑定）
    private void getSinaInfo() {
        OauthUtil.getSinaInfo(context, map, new OauthUtil.PlatformInfoRequest() {
            @Override
            public void platformInfoRequest(OauthUtil.OauthResult result, Map infoMap) {
                if (result == OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
                    oauthLogin();
                } else if (result == OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
                    ToastUtil.getToastError("微博登录失败",
                            context);
                }
            }
        });
    }

    // 第三方一系列操作（授权 登录 绑定）
    private void oauthWx() {
        // WeChat follows the same chain, with each step passing the shared map onward until the
        // final step posts it through oauthLogin.
        OauthUtil.oauthWeixin(context, map, new OauthUtil.OauthRequest() {
            @Override
            public void OauthRequest(OauthUtil.OauthResult result, Map openMap) {
                if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
                    getWeixinInfo();
                } else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
                    ToastUtil.getToastError("微信登录失败", context);
                }
            }
        });
    }

    // 第三方一系列操作（授权 登录 绑定）
    private void getWeixinInfo() {
        OauthUtil.getWeixinInfo(context, map, new OauthUtil.PlatformInfoRequest() {
            @Override
            public void platformInfoRequest(OauthUtil.OauthResult result, Map infoMap) {
                if (result == OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
                    oauthLogin();
                } else if (result == OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
                    ToastUtil.getToastError("微信登录失败",
                            context);
                }
            }
        });
    }
}
