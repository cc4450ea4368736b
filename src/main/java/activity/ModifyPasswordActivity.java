package activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.garlalor.R;

import db.ShareDataDao;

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

/**
 * 修改密码--仅修改密码
 */
public class ModifyPasswordActivity extends StartActivity {
	private EditText phoneEditText;

	private TextView register;
	// 倒计时进行中时，不允许再次获取验证码
	private boolean codeBoolean = false;
	private TextView getCodeTextView;
	private CharSequence getCodeText;
	private int time = 120;
	private Timer timer;
	private View backView;
	private Dialog loadingDialog;
	private EditText codeEditText, passwordEditText;
	private MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findViews();
		setAction();
		init();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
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
		((TextView) findViewById(R.id.tv_title)).setText("修改密码");
	}

	@Override
	public void setAction() {
		backView = findViewById(R.id.iv_register_back);
		ClickUtil.finishActivity(backView, this);
		if (MeizuUtil.hasSmartBar) {
			backView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void init() {
		register.setText(getResources().getString(R.string.modifyPassword));
		getCodeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!codeBoolean) {
					sendSms();
				}
			}
		});
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});
	}

	private void modifyPassword() {
		if (bindVerify()) {
			String passwordString = MD5Util.getMD5String(ShareDataDao.getSalt() + passwordEditText.getText().toString());
			loadingDialog.show();
			HttpUtil.modifyPassword(phoneEditText.getText().toString(), codeEditText.getText().toString(),
					passwordString, new HttpUtil.HttpRespond() {

						@Override
						public void respond(HTTPConfig.HttpResult result, String resultString) {
							loadingDialog.dismiss();
							try {
								JSONObject resultJson = new JSONObject(resultString);
								int code = resultJson.getInt("code");
								String msg = resultJson.getString("msg");
								if (code == 0) {
									sendMessage(3, getResources().getString(R.string.suc_modify_password));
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

	private boolean bindVerify() {
		String phoneString = phoneEditText.getText().toString();
		if (!PhoneUtil.isMobileNumber(phoneString)) {
			Toast.makeText(this, R.string.err_phone, Toast.LENGTH_SHORT).show();
			return false;
		}
		String code = codeEditText.getText().toString();
		if (code.length() != 4) {
			Toast.makeText(this, R.string.err_code, Toast.LENGTH_SHORT).show();
			return false;
		}
		String password = passwordEditText.getText().toString();
		if (password.length() < 6) {
			Toast.makeText(this, R.string.err_password, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void sendSms() {
		String phoneString = phoneEditText.getText().toString();
		if (PhoneUtil.isMobileNumber(phoneString)) {
			loadingDialog.show();
			HttpUtil.getSMS("", phoneString, new HttpUtil.HttpRespond() {

				@Override
				public void respond(HTTPConfig.HttpResult result, String resultString) {
					loadingDialog.dismiss();
					try {
						JSONObject resultJson = new JSONObject(resultString);
						int code = resultJson.getInt("code");
						String msg = resultJson.getString("msg");
						if (code == 0) {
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
		} else {
			Toast.makeText(this, R.string.err_phone, Toast.LENGTH_SHORT).show();
		}
	}

	private void sendMessage(int what, Object o) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = o;
		handler.sendMessage(message);
	}

	private void updateTime() {
		codeBoolean = true;
		timer = new Timer();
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

	private static class MyHandler extends Handler {
		WeakReference<ModifyPasswordActivity> mActivity;

		MyHandler(ModifyPasswordActivity activity) {
			mActivity = new WeakReference<ModifyPasswordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				ModifyPasswordActivity activity = mActivity.get();
				String msgString = (String) msg.obj;
				switch (msg.what) {
				case 0:
					activity.phoneEditText.setEnabled(false);
					activity.updateTime();
					break;
				case 1:
					if (activity.time == 0) {
						activity.time = 120;
						activity.codeBoolean = false;
						activity.timer.cancel();
						activity.getCodeTextView.setText(activity.getCodeText);
						activity.phoneEditText.setEnabled(true);
						return;
					}
					activity.getCodeTextView.setText(activity.getResources().getString(R.string.send_sms_again_left)
							+ activity.time + activity.getResources().getString(R.string.send_sms_again_right));
					activity.time--;
					break;
				case 2:
					Toast.makeText(mActivity.get(), msgString, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(mActivity.get(), msgString, Toast.LENGTH_SHORT).show();
					activity.finish();
					break;
				case 4:
					Toast.makeText(mActivity.get(), msgString, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}
}
