/*
 * Runs the login screen: a scrolling intro with a parallax effect whose last part holds a
 * phone/password form and buttons for QQ, Sina and WeChat sign-in. Phone login checks the input,
 * hashes the salt plus the password with MD5 and sends it through HttpUtil. Third-party login goes
 * through OauthUtil in three steps: authorization, then a platform-info request, then a post of
 * loginMap to Config.URL_OAUTH. On success, both paths store the user, token and bind data through
 * UserDao and BindDao, then either return result 26 to the caller or open MainActivity or
 * EditUserActivity. Progress and failures are reported by posting numbered messages to handler.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.orange.maichong.bean.BindApi;
import com.orange.maichong.bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import config.Config;

import db.BindDao;
import db.ShareDataDao;
import db.UserDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utils.ActivityUtil;
import utils.DeviceUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.MD5Util;
import utils.OauthUtil;
import utils.PhoneUtil;
import utils.StringUtil;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.orange.maichong.pages.edituserpage.EditUserActivity;
import com.orange.maichong.pages.mainpage.MainActivity;
import com.orange.maichong.pages.modifypasswordpage.ModifyPasswordActivity;
import com.orange.maichong.pages.phoneregisterpage.PhoneRegisterActivity;
import com.orange.maichong.widget.TouchScrollView;

/**
 * Fills in the findViews, init and setAction hooks of StartActivity; onCreate calls only findViews
 * and then init.
 */
public class LoginActivity extends StartActivity {

    //登陆界面滑动框
    private TouchScrollView scrollView1;
    /**
     * scrollView4 is the one the user drags; its scroll listener moves these three to match, each
     * at its own rate, for the parallax effect.
     */
    private TouchScrollView scrollView2;
    private TouchScrollView scrollView3;
    private TouchScrollView scrollView4;

    private View jumpView;//跳转到登录界面控件
    /**
     * The window position of this view is read on every scroll to decide whether the shimmer hint
     * and the jump button are shown.
     */
    private View loginItemView;

    /**
     * Filled by getLocationInWindow; index 0 is x and index 1 is y, and only y is checked.
     */
    private int[] loginViewXY = new int[2];//LoginView在原来View中的位置

    //输入昵称Dialog
    Dialog editNameDialog;
    /**
     * These three views live inside editNameDialog, not in the activity layout, so they are looked
     * up on the dialog.
     */
    private View editNameSure;
    private View editNameCancel;
    private EditText editNameText;

    //第三方登录时传递给服务器的参数
    private HashMap<String, Object> loginMap;

    private ShimmerFrameLayout mShimmerViewContainer;

    //以下View用于登录界面
    Dialog loadingDialog;

    private View cleanPhoneView;
    private View cleanPasswordView;
    private View forgetPassword;

    private EditText phoneNumberEditText;
    private EditText passwordEditText;

    private View loginView;
    private View wxView;
    private View qqView;
    private View siView;

    private View registerView;
    private View readView;

    /**
     * Receives every numbered status message that HandlerUtil.sendMessage posts from the listeners
     * and network callbacks below; it is created in init, before any listener can fire.
     */
    private HandlerUtil handler;

    //登录状态
    private boolean isLogin;
    /**
     * Set to 26 when the activity was started with the LOGIN extra and to 112 otherwise. It is
     * passed on to PhoneRegisterActivity, and onActivityResult reacts to the same two values.
     */
    private int LOGIN_STATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews can look up views, and findViews must run before
        // init, because init attaches listeners to the fields that findViews fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViews();
        init();
    }

    @Override
    public void findViews() {
        scrollView1 = (TouchScrollView) findViewById(R.id.sv_1);
        scrollView2 = (TouchScrollView) findViewById(R.id.sv_2);
        scrollView3 = (TouchScrollView) findViewById(R.id.sv_3);
        scrollView4 = (TouchScrollView) findViewById(R.id.sv_4);

        editNameDialog = DialogUtils.createEditNameDialog(this);
        editNameSure = editNameDialog.findViewById(R.id.tv_sure);
        editNameCancel = editNameDialog.findViewById(R.id.tv_cancel);
        editNameText = (EditText) editNameDialog.findViewById(R.id.et_feedback);
        mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        jumpView = findViewById(R.id.iv_jump);
        loginItemView = findViewById(R.id.item_login);
        // The screen height is the threshold for the login item's y position: below it the form is
        // on screen.
        final int height = DeviceUtil.getDeviceHeight(this);
        scrollView4.setListener(new TouchScrollView.ScrollListener() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                // The back layers move faster than the one being dragged. For t = 100, sv_1 goes
                // to 130, sv_2 to 120 and sv_3 to 110; the casts truncate any fraction.
                scrollView1.scrollTo(0, (int) (1.3 * t));
                scrollView2.scrollTo(0, (int) (1.2 * t));
                scrollView3.scrollTo(0, (int) (1.1 * t));
                loginItemView.getLocationInWindow(loginViewXY);
                Log.d("显示", loginViewXY[1] + "");
                // If the form's top edge is above the bottom of the screen, the form is at least
                // partly visible, so the hint and the jump button are hidden. For example, with
                // height 1920, y = 1500 hides them and y = 2000 shows them.
                if (loginViewXY[1] < height) {
                    mShimmerViewContainer.setVisibility(View.GONE);
                    jumpView.setVisibility(View.GONE);
                } else {
                    mShimmerViewContainer.setVisibility(View.VISIBLE);
                    jumpView.setVisibility(View.VISIBLE);
                }
            }
        });
        mShimmerViewContainer.startShimmerAnimation();

        // The form fields must be found here, because init attaches its listeners to them right
        // after findViews returns.
        initLogin();

    }

    private void initLogin() {
        // Looks views up in whatever content view is current. init calls this again after swapping
        // the layout, so the form fields point at the views the user actually sees.
        forgetPassword = findViewById(R.id.tv_forget_pd);

        loadingDialog = DialogUtils.createLoadingDialog(this);

        phoneNumberEditText = (EditText) findViewById(R.id.et_login_phone);
        passwordEditText = (EditText) findViewById(R.id.et_login_password);
        cleanPhoneView = findViewById(R.id.iv_login_phone_clean);
        cleanPasswordView = findViewById(R.id.iv_login_password_clean);

        loginView = findViewById(R.id.tv_login);
        qqView = findViewById(R.id.iv_login_qq);
        siView = findViewById(R.id.iv_login_si);
        wxView = findViewById(R.id.iv_login_wx);
        registerView = findViewById(R.id.tv_register);
        readView = findViewById(R.id.tv_read);
    }

    @Override
    public void setAction() {

    }

    @Override
    public void init() {
        // A missing extra counts as false, which leads to the full intro flow.
        isLogin = getIntent().getBooleanExtra("LOGIN", false);
        if (isLogin) {
            LOGIN_STATE = 26;
            // When started for a result, only item_login is shown and the form fields are found
            // again in it. The scroll views and jumpView keep the objects found earlier by
            // findViews.
            setContentView(R.layout.item_login);
            initLogin();
        } else {
            LOGIN_STATE = 112;
        }

        handler = new HandlerUtil(this);
        // loginMap collects the third-party parameters across the OAuth, platform-info and
        // nickname steps until oauthLogin posts it.
        loginMap = new HashMap<>();

        // The clear button is visible only while the field has focus and is not empty; losing
        // focus always hides it.
        phoneNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneNumberEditText.getText().length() != 0) {
                        cleanPhoneView.setVisibility(View.VISIBLE);
                    } else {
                        cleanPhoneView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    cleanPhoneView.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordEditText.getText().length() != 0) {
                        cleanPasswordView.setVisibility(View.VISIBLE);
                    } else {
                        cleanPasswordView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    cleanPasswordView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Keeps the clear button in step with the text while typing. The field is read instead of
        // s, which holds the same content.
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneNumberEditText.getText().length() != 0) {
                    cleanPhoneView.setVisibility(View.VISIBLE);
                } else {
                    cleanPhoneView.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordEditText.getText().length() != 0) {
                    cleanPasswordView.setVisibility(View.VISIBLE);
                } else {
                    cleanPasswordView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Setting empty text fires the text watcher above, which hides the clear button again.
        cleanPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumberEditText.setText("");
            }
        });

        cleanPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
            }
        });

        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLogin();
            }
        });

        // If QQ is not installed, message 104 is posted; any exception from the install check or
        // from starting the QQ flow posts 101, the same code a QQ authorization failure uses.
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (!OauthUtil.shareAPI.isInstall(LoginActivity.this, SHARE_MEDIA.QQ)) {
                        HandlerUtil.sendMessage(104, null, handler);
                    } else {
                        oauthQq();
                    }
                } catch (Exception e) {
                    HandlerUtil.sendMessage(101, null, handler);
                }
            }
        });

        // Sina has no install check; an exception when starting the flow posts 102, the code also
        // used for Sina failures later in the chain.
        siView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    oauthSina();
                } catch (Exception e) {
                    HandlerUtil.sendMessage(102, null, handler);
                }
            }
        });

        // Works like the QQ button, with 105 when WeChat is missing and 103 for exceptions and
        // WeChat failures.
        wxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!OauthUtil.shareAPI.isInstall(LoginActivity.this, SHARE_MEDIA.WEIXIN)) {
                        HandlerUtil.sendMessage(105, null, handler);
                    } else {
                        oauthWx();
                    }
                } catch (Exception e) {
                    HandlerUtil.sendMessage(103, null, handler);
                }
            }
        });

        // Skips login: opens MainActivity and closes this screen without storing any user.
        readView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PhoneRegisterActivity.class);
                // The register screen gets 26 or 112 as its LOGIN extra; the result it returns is
                // handled in onActivityResult.
                intent.putExtra("LOGIN", LOGIN_STATE);
                startActivityForResult(intent, 26);
            }
        });

        jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits 200 ms, then scrolls to a y far beyond any content height to reach the end
                // of the scroll, where the login form sits.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView4.smoothScrollTo(0, 100000);
                    }
                }, 200);
            }
        });

        editNameSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null nickname shows a toast and leaves the dialog open. Otherwise
                // the nickname is added to loginMap, which still holds the earlier platform data,
                // and the same third-party login is sent again.
                if (!StringUtil.stringNotNullAndEmpty(editNameText.getText().toString())) {
                    Toast.makeText(LoginActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    loginMap.put("nickname", editNameText.getText().toString());
                    editNameDialog.dismiss();
                    oauthLogin();
                }
            }
        });

        editNameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname key is kept with an empty value rather than removed, so a later
                // post of loginMap still includes it.
                editNameText.setText("");
                loginMap.put("nickname", "");
                editNameDialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the third-party SDK so its OAuth callbacks can finish. The two
        // result-code checks below are separate ifs, each independent of this call.
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
        // 26 means a login finished for a caller that asked for a result, so the same code is
        // handed back. 112 means the full flow should go on to MainActivity.
        if (resultCode == 26) {
            setResult(26);
            finish();
        }
        if (resultCode == 112) {

            Intent intent = new Intent(LoginActivity.this,
                    MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //判断手机号码和密码长度是否符合要求
    private boolean bindVerify() {
        // Checks the phone number first, so only one toast appears per attempt. For example, a
        // valid number with the password "12345" fails on length and shows err_password.
        boolean result = false;
        String phoneString = phoneNumberEditText.getText().toString();
        if (!PhoneUtil.isMobileNumber(phoneString)) {
            Toast.makeText(LoginActivity.this, R.string.err_phone, Toast.LENGTH_SHORT).show();
        } else {
            String password = passwordEditText.getText().toString();
            if (password.length() < 6) {
                Toast.makeText(LoginActivity.this, R.string.err_password, Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    private void phoneLogin() {

        if (bindVerify()) {
            // The stored salt is put in front of the raw password before hashing. With salt "ab"
            // and password "secret1", the MD5 of "absecret1" is what gets sent.
            String salt = ShareDataDao.getSalt();
            String fusionString = salt + passwordEditText.getText().toString();
            String password = MD5Util.getMD5String(fusionString);
            // Message 2 is posted before the request. Message 3 is posted first in the response
            // callback, whatever the outcome.
            HandlerUtil.sendMessage(2, null, handler);

            HttpUtil.phoneLogin(phoneNumberEditText.getText().toString(), password, new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    HandlerUtil.sendMessage(3, null, handler);
                    try {
                        // A code of 0 means success, and data.user, data.token and data.bind are
                        // stored in that order. Any other code posts message 0 with the server's
                        // msg. Malformed JSON or a missing key throws and posts 100 instead.
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            User loginUser = JSON.parseObject(resultJson.getJSONObject("data").getString("user"), User.class);
                            UserDao.saveLoginUser(LoginActivity.this, loginUser);

                            String token = resultJson.getJSONObject("data").getString("token");
                            UserDao.saveToken(LoginActivity.this, token);
                            BindApi api = JSON.parseObject(resultJson.getJSONObject("data").getString("bind"), BindApi.class);
                            BindDao.saveBind(LoginActivity.this, api);

                            // A caller waiting for a result just gets 26. Otherwise, a user with
                            // an empty nickname is sent to EditUserActivity, with all activities
                            // except UserInitActivity closed.
                            if (isLogin) {
                                LoginActivity.this.setResult(26);
                                finish();
                            } else {
                                // A null user fails this check and goes to MainActivity, with all
                                // other activities except MainActivity closed.
                                if (loginUser != null && !StringUtil.stringNotNullAndEmpty(loginUser.getNickname())) {
                                    ActivityUtil.closeActivityExcept("UserInitActivity");
                                    Intent intent = new Intent(LoginActivity.this, EditUserActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    ActivityUtil.closeActivityExcept("MainActivity");
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else {
                            HandlerUtil.sendMessage(0, msg, handler);
                        }
                    } catch (Exception e) {
                        HandlerUtil.sendMessage(100, null, handler);
                    }
                }
            });
        }
    }

    /**
     * First step of the QQ chain: a successful authorization leads to getQqInfo and then
     * oauthLogin. Any result other than success or error is ignored.
     */
    private void oauthQq() {
        OauthUtil.oauthQq(this, loginMap, new OauthUtil.OauthRequest() {
            @Override
            public void OauthRequest(OauthUtil.OauthResult result, Map map) {
                if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
                    getQqInfo();
                } else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
                    HandlerUtil.sendMessage(101, null, handler);
                }
            }
        });
    }

    /**
     * The Sina chain has the same three steps as QQ, and every failure posts 102.
     */
    private void oauthSina() {
        OauthUtil.oauthSina(this, loginMap, new OauthUtil.OauthRequest() {
            @Override
            public void OauthRequest(OauthUtil.OauthResult result, Map map) {
                if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
                    getSinaInfo();
                } else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
                    HandlerUtil.sendMessage(102, null, handler);
                }
            }
        });
    }

    private void getSinaInfo() {
        // loginMap is passed along, and whatever it holds when the callback reports success is
        // what oauthLogin posts.
        OauthUtil.getSinaInfo(this, loginMap, new OauthUtil.PlatformInfoRequest() {
            @Override
            public void platformInfoRequest(OauthUtil.OauthResult result, Map map) {
                if (result == OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
                    oauthLogin();
                } else if (result == OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
                    HandlerUtil.sendMessage(102, null, handler);
                }
            }
        });
    }

    private void getQqInfo() {
        // On PLATFORM_INFO_SUCCESS the collected loginMap is posted; an info failure posts 101 and
        // the login stops.
        OauthUtil.getQqInfo(this, loginMap, new OauthUtil.PlatformInfoRequest() {
            @Override
            public void platformInfoRequest(OauthUtil.OauthResult result, Map map) {
                if (result == OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
                    oauthLogin();
                } else if (result == OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
                    HandlerUtil.sendMessage(101, null, handler);
                }
            }
        });
    }

    /**
     * Shared last step of all three platforms. It posts loginMap to Config.URL_OAUTH and stores
     * the same three parts of data as phoneLogin when the code is 0.
     */
    private void oauthLogin() {
        HTTPConfig.postAsync(Config.URL_OAUTH, loginMap, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                HandlerUtil.sendMessage(3, null, handler);
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        User loginUser = JSON.parseObject(resultJson.getJSONObject("data").getString("user"), User.class);
                        UserDao.saveLoginUser(LoginActivity.this, loginUser);

                        String token = resultJson.getJSONObject("data").getString("token");
                        UserDao.saveToken(LoginActivity.this, token);

                        BindApi api = JSON.parseObject(resultJson.getJSONObject("data").getString("bind"), BindApi.class);
                        BindDao.saveBind(LoginActivity.this, api);

                        // Unlike phoneLogin, there is no nickname check here. Without a waiting
                        // caller it opens MainActivity and closes the other activities; if that
                        // throws, the screen just finishes.
                        if (!isLogin) {
                            try {
                                ActivityUtil.closeActivityExcept("MainActivity");
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                finish();
                            }
                        } else {
                            LoginActivity.this.setResult(26);
                            finish();
                        }

                    } else if (code == 2) {
                        HandlerUtil.sendMessage(1, msg, handler);
                    } else {
                        HandlerUtil.sendMessage(0, msg, handler);
                    }
                } catch (Exception e) {
                    HandlerUtil.sendMessage(100, null, handler);
                }
            }
        });
    }

    /**
     * First step of the WeChat chain: authorization, then getWeixinInfo, then oauthLogin, with 103
     * for every error.
     */
    private void oauthWx() {
        OauthUtil.oauthWeixin(this, loginMap, new OauthUtil.OauthRequest() {
            @Override
            public void OauthRequest(OauthUtil.OauthResult result, Map map) {
                if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
                    getWeixinInfo();
                } else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
                    HandlerUtil.sendMessage(103, null, handler);
                }
            }
        });
    }

    private void getWeixinInfo() {
        // Works like the QQ and Sina info steps: success posts loginMap through oauthLogin, an
        // info error posts 103 and other results are ignored.
        OauthUtil.getWeixinInfo(this, loginMap, new OauthUtil.PlatformInfoRequest() {
            @Override
            public void platformInfoRequest(OauthUtil.OauthResult result, Map map) {
                if (result == OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
                    oauthLogin();
                } else if (result == OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
                    HandlerUtil.sendMessage(103, null, handler);
                }
            }
        });
    }
}
