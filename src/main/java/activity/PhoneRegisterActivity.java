/*
 * Registers an account with a phone number, an SMS code and a password. sendSms checks the number
 * and requests a code; on success a Timer posts a tick every second that drives a 120-step
 * countdown, locking the phone field and blocking resends. bindPhone validates all three fields,
 * hashes the salted password and registers. On success it saves the returned user, token and bind
 * data, then either finishes or opens UserInitActivity when the nickname is empty. All UI work
 * from HTTP callbacks and timer ticks passes through MyHandler using numeric message codes.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.BindApi;
import bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;

import db.BindDao;
import db.ShareDataDao;
import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.MD5Util;
import utils.MeizuUtil;
import utils.PhoneUtil;
import utils.ToastUtil;

/**
 * 手机注册
 */


public class PhoneRegisterActivity extends StartActivity {

    private EditText phoneEditText;

    private TextView register;
    private TextView sendSnsTextView;

    private Dialog loadingDialog;

    private EditText codeEditText;
    private EditText passwordEditText;

    private View backView;

    /**
     * Created only after a successful code request. It is cancelled when the countdown reaches
     * zero and in onDestroy.
     */
    private Timer timer;

    /**
     * Read from the "LOGIN" extra (default 0). It is used as this screen's result code and
     * forwarded to UserInitActivity.
     */
    private int loginState;

    // 验证码倒计时中，不可重新发送
    private boolean codeBoolean = false;

    /**
     * Seconds still shown on the resend button; it drops by one per tick and goes back to 120 when
     * it reaches 0.
     */
    private int refreshTime = 120 ;

    private MyHandler handler = new MyHandler(this);

    private View smView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViews();
        setAction();
        init();


    }

    @Override
    public void findViews() {

        phoneEditText = (EditText) findViewById(R.id.et_register_phone);

        register = (TextView) findViewById(R.id.tv_register);
        sendSnsTextView = (TextView) findViewById(R.id.tv_register_get_code);
        loadingDialog = DialogUtil.createLoadingDialog(PhoneRegisterActivity.this);

        codeEditText = (EditText) findViewById(R.id.et_register_code);
        passwordEditText = (EditText) findViewById(R.id.et_register_pw);

        smView = findViewById(R.id.tv_register_sm);


    }

    @Override
    public void setAction() {

        // Looked up in setAction rather than findViews, so it must run before ClickUtil uses it.
        backView = findViewById(R.id.iv_register_back);

        ClickUtil.finishActivity(backView, this);

        if (MeizuUtil.hasSmartBar) {
            backView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {

        Intent intent = getIntent();
        loginState = intent.getIntExtra("LOGIN", 0);

        sendSnsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks during a countdown are ignored, so a second code cannot be requested
                // early.
                if (!codeBoolean)
                    sendSms();

            }
        });


        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bindPhone();
            }
        });


        smView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneRegisterActivity.this, AgreementActivity.class);
                startActivity(intent);
            }
        });

    }

    private void bindPhone() {

        if (bindVerify()) {

            // The hash covers the salt followed by the plain password. With salt "s" and password
            // "secret1", the hashed string is "ssecret1".
            String passwordString = MD5Util.getMD5String(ShareDataDao.getSalt()
                    + passwordEditText.getText().toString());

            loadingDialog.show();
            HttpUtil.register(phoneEditText.getText().toString(),
                    codeEditText.getText().toString(), passwordString, new
                            HttpUtil
                                    .HttpRespond() {
                                @Override
                                public void respond(HTTPConfig.HttpResult result, String resultString) {

                                    loadingDialog.dismiss();

                                    try {

                                        JSONObject resultJson = new JSONObject(resultString);
                                        // json解析
                                        int code = resultJson.getInt("code");
                                        String msg = resultJson.getString("msg");

                                        // data.user, data.token and data.bind are all read. A
                                        // missing key throws, which ends up in the catch and
                                        // queues message 4 with connect_err.
                                        if (code == 0) {


                                            User loginUser = JSON.parseObject(resultJson.getJSONObject("data").getString("user"), User
                                                    .class);
                                            // 保存登陆信息
                                            UserDao.saveLoginUser(PhoneRegisterActivity.this, loginUser);

                                            String token = resultJson.getJSONObject("data").getString("token");
                                            UserDao.saveToken(PhoneRegisterActivity.this, token);


                                            BindApi api = JSON.parseObject(resultJson.getJSONObject("data").getString("bind"),
                                                    BindApi.class);

                                            // The user, token and bind data are all saved before
                                            // the screen decides where to go next.
                                            BindDao.saveBind(PhoneRegisterActivity.this, api);


                                            // A null or empty nickname sends the user to
                                            // UserInitActivity (message 3); otherwise the screen
                                            // finishes (message 5).
                                            if (loginUser.getNickname() != null && !loginUser.getNickname().equals("")) {
                                                // 直接回到界面
                                                sendMessage(5, getResources().getString(R.string.suc_bind_phone));
                                            } else {
                                                // 需要跳转用户信息界面
                                                sendMessage(3, getResources().getString(R.string.suc_bind_phone));
                                            }


                                        } else {

                                            sendMessage(4, msg);
                                        }

                                    } catch (Exception e) {
                                        sendMessage(4, getResources().getString(R.string.connect_err));
                                    }
                                }
                            });


        }

    }

    /**
     * Checks run in order, and only the first failure shows its toast. The phone must pass
     * isMobileNumber, the code must be exactly 4 characters, and the password must be at least 6
     * characters.
     */
    private boolean bindVerify() {


        String phoneString = phoneEditText.getText().toString();

        if (!PhoneUtil.isMobileNumber(phoneString)) {
            Toast.makeText(PhoneRegisterActivity.this, R.string.err_phone, Toast.LENGTH_SHORT).show();
        } else {

            String code = codeEditText.getText().toString();

            if (code.length() != 4) {
                Toast.makeText(PhoneRegisterActivity.this, R.string.err_code, Toast.LENGTH_SHORT).show();
            } else {

                String password = passwordEditText.getText().toString();
                if (password.length() < 6) {
                    Toast.makeText(PhoneRegisterActivity.this, R.string.err_password, Toast.LENGTH_SHORT).show();
                } else {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 发信息
     */
    private void sendSms() {

        // Only the phone number is checked here; the code and password fields are not needed to
        // request a code.
        String phoneString = phoneEditText.getText().toString();

        if (!PhoneUtil.isMobileNumber(phoneString)) {
            Toast.makeText(PhoneRegisterActivity.this, R.string.err_phone, Toast.LENGTH_SHORT).show();
        } else {

            loadingDialog.show();
            HttpUtil.getSMS("", phoneString, new HttpUtil
                    .HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {

                    loadingDialog.dismiss();

                    try {

                        JSONObject resultJson = new JSONObject(resultString);    //json解析
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");

                        if (code == 0) {
                            // Message 0 locks the phone field and starts the countdown; failures
                            // and parse errors go to message 2 as error toasts.
                            handler.sendEmptyMessage(0);
                        } else {
                            sendMessage(2, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(2, getResources().getString(R.string.connect_err));
                    }

                }
            });
        }
    }

    private void sendMessage(int what, Object o) {

        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Holds the activity weakly. If it has been collected, get() yields null and the exception is
     * swallowed by the empty catch.
     */
    private static class MyHandler extends Handler {

        WeakReference<PhoneRegisterActivity> mActivity;

        MyHandler(PhoneRegisterActivity activity) {
            mActivity = new WeakReference<PhoneRegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {


            try {
                PhoneRegisterActivity activity = mActivity.get();

                String msgString = (String) msg.obj;
                Intent intent;

                switch (msg.what) {

                    case 0:
                        // 获取验证码
                        // 不可修改手机号码
                        activity.phoneEditText.setEnabled(false);
                        activity.updateTime();
                        break;

                    // Trace: starting at 120, ticks show 120, 119 … 1 while counting down. On the
                    // 121st tick refreshTime is 0, so it resets, stops the timer, and re-enables
                    // resending and the phone field.
                    case 1:

                        if (activity.refreshTime == 0) {
                            activity.refreshTime = 120;
                            activity.codeBoolean = false;
                            activity.timer.cancel();
                            activity.sendSnsTextView.setText("重新发送");
                            activity.phoneEditText.setEnabled(true);
                        } else {
                            activity.sendSnsTextView.setText(activity.getResources().getString(R.string.send_sms_again_left)
                                    + activity.refreshTime + activity.getResources().getString(R.string.send_sms_again_right));
                            activity.refreshTime--;
                        }
                        break;

                    case 2:
                        ToastUtil.getToastError(msgString, activity);
                        break;


                    // Opens the profile setup screen with request code 26; onActivityResult then
                    // passes its result up to this screen's caller.
                    case 3:

                        intent = new Intent(activity, UserInitActivity.class);
                        intent.putExtra("f", true);
                        intent.putExtra("LOGIN", activity.loginState);
                        activity.startActivityForResult(intent, 26);
                        break;

                    case 4:
                        ToastUtil.getToastError(msgString, activity);
                        break;

                    // The user already has a nickname, so the screen closes and reports loginState
                    // to the caller.
                    case 5:

                        activity.setResult(activity.loginState);
                        activity.finish();
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {

        // The timer is null when no code was ever requested successfully.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * 发送验证码更改按钮字样
     */
    private void updateTime() {

        // The flag is set before the timer starts, so the click guard in init blocks resends right
        // away.
        codeBoolean = true;
        timer = new Timer();
        // The first tick fires after one second and then every second after that. The TimerTask
        // runs on the Timer's own thread, so it only posts message 1 and the UI changes happen in
        // the handler.
        timer.schedule(timerTask(), 1000, 1000);

    }

    private TimerTask timerTask() {
        return new TimerTask() {

            @Override
            public void run() {

                handler.sendEmptyMessage(1);

            }
        };
    }

    /**
     * The request code is not checked; whatever result arrives is passed to the caller and this
     * screen finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode);
        finish();
    }
}
