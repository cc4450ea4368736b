/*
 * Binds a phone number to the logged-in account. The screen checks the phone, a 4-character code
 * and the password locally, asks the server for an SMS code, then submits the bind. Network
 * callbacks never touch views directly; they post numbered messages to MyHandler. In MyHandler, 0
 * starts the resend countdown, 1 ticks it, 2 and 4 show errors, and 3 closes the screen with
 * result 25. Shared fields such as time, codeBoolean and timer are read and written only inside
 * those messages or the click path.
 */
package activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.BindApi;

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
import utils.PhoneUtil;
import utils.ToastUtil;

public class BindPhoneActivity extends BaseActivity {

    private EditText phoneEditText;
    private EditText codeEditText;
    private TextView register;
    private TextView getCodeTextView;
    /**
     * Keeps the original label of the get-code view so the countdown can put it back when it ends.
     */
    private CharSequence getCodeText;
    private View backView;
    private Dialog loadingDialog;
    private Timer timer;
    private String token;
    /**
     * True while the countdown runs; clicks on the get-code view are ignored until it is cleared.
     */
    private boolean codeBoolean = false;// 获取验证码计时中判断
    /**
     * Seconds left before another code may be requested; each tick message lowers it by one, and
     * it is reset to 120 when it reaches 0.
     */
    private int time = 120;// 获取验证码限制时间
    /**
     * Created with the activity, so it handles messages on the looper of the thread that built the
     * activity.
     */
    private MyHandler handler = new MyHandler(this);
    private EditText passwordEditText;
    private BindApi bindApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Must run before setAction and init, which use register, getCodeTextView and
        // loadingDialog.
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        phoneEditText = (EditText) findViewById(R.id.et_register_phone);
        register = (TextView) findViewById(R.id.tv_register);
        getCodeTextView = (TextView) findViewById(R.id.tv_register_get_code);
        getCodeText = getCodeTextView.getText();
        loadingDialog = DialogUtil.createLoadingDialog(this);
        codeEditText = (EditText) findViewById(R.id.et_register_code);
        passwordEditText = (EditText) findViewById(R.id.et_register_pw);
    }

    @Override
    public void setAction() {
        backView = findViewById(R.id.iv_register_back);
        ClickUtil.finishActivity(backView, this);
    }

    @Override
    public void init() {
        register.setText(getResources().getString(R.string.bind_phone));
        // The token is read once here and is sent only with the SMS request, not with the bind
        // request.
        token = UserDao.getToken(this);
        // 获取短信
        getCodeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!codeBoolean) {
                    sendSms();
                }
            }
        });
        // 绑定手机
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    /**
     * 绑定手机
     */
    private void bindPhone() {
        if (bindVerify()) {
            // The salt is put before the plain password before hashing, e.g. salt "ab" and
            // password "123456" hash the string "ab123456".
            String passwordString = MD5Util.getMD5String(ShareDataDao.getSalt() + passwordEditText.getText().toString());
            loadingDialog.show();
            HttpUtil.bindPhone(phoneEditText.getText().toString(), codeEditText.getText().toString(), passwordString, new HttpUtil.HttpRespond() {

                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    // The dialog is dismissed before parsing, so it closes even when the reply is
                    // not valid JSON.
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        // Only code 0 counts as success: the data object is parsed into BindApi
                        // and saved before message 3 closes the screen.
                        if (code == 0) {
                            bindApi = JSON.parseObject(resultJson.getString("data"), BindApi.class);
                            BindDao.saveBind(BindPhoneActivity.this, bindApi);
                            sendMessage(3, null);
                        } else {
                            sendMessage(4, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(4, getResources().getString(R.string.connect_err));
                    }
                }

            });

        }
    }

    /**
     * 绑定验证
     */
    private boolean bindVerify() {
        // The checks run in order (phone, code, password); the first failure shows its own toast
        // and stops.
        String phoneString = phoneEditText.getText().toString();
        if (!PhoneUtil.isMobileNumber(phoneString)) {
            Toast.makeText(this, R.string.err_phone, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            String code = codeEditText.getText().toString();
            // Only the length is checked, so any 4 characters pass, digits or not.
            if (code.length() != 4) {
                Toast.makeText(this, R.string.err_code, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                String password = passwordEditText.getText().toString();
                if (password.length() < 6) {
                    Toast.makeText(this, R.string.err_password, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取验证码
     */
    private void sendSms() {
        String phoneString = phoneEditText.getText().toString();
        if (!PhoneUtil.isMobileNumber(phoneString)) {
            Toast.makeText(this, R.string.err_phone, Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.show();
            HttpUtil.getSMS(token, phoneString, new HttpUtil.HttpRespond() {

                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            // The countdown is started through message 0 rather than directly, so
                            // the Timer and the flag are set by the handler.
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

    /**
     * Packs a message code and an optional string payload for MyHandler; handleMessage casts the
     * payload to String.
     */
    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    private void updateTime() {
        codeBoolean = true;
        timer = new Timer();
        // The first tick comes after one second and then one every second. The task only posts
        // message 1, because TimerTask runs on the Timer's own thread.
        timer.schedule(timerTask(), 1000, 1000);
    }

    private TimerTask timerTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        return task;
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    private static class MyHandler extends Handler {

        WeakReference<BindPhoneActivity> mActivity;

        MyHandler(BindPhoneActivity activity) {
            mActivity = new WeakReference<BindPhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // If the activity has been collected, this is null; the NullPointerException that
                // follows is swallowed by the empty catch.
                BindPhoneActivity activity = mActivity.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:// 计时
                        activity.updateTime();
                        break;
                    case 1:
                        // Trace: the first tick shows 120, then 119, and so on down to 1. The next
                        // tick finds 0, so it cancels the timer, restores the label and re-enables
                        // requests, about 121 seconds after the start.
                        if (activity.time == 0) {
                            activity.time = 120;
                            activity.codeBoolean = false;
                            activity.timer.cancel();
                            activity.getCodeTextView.setText(activity.getCodeText);
                        } else {
                            activity.getCodeTextView.setText(activity.getResources().getString(R.string.send_sms_again_left) + activity.time + activity.getResources().getString(R.string.send_sms_again_right));
                            activity.time--;
                        }
                        break;

                    case 2:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 3:
                        // Result code 25 tells the calling screen that the bind succeeded and was
                        // saved.
                        activity.setResult(25);
                        activity.finish();
                        break;
                    case 4:
                        // Uses mActivity.get() again instead of activity; both give the same
                        // reference at this point.
                        Toast.makeText(mActivity.get(), msgString, Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        // Puts the string payload into the phone field.
                        activity.phoneEditText.setText(msgString);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }
}
