/*
 * Shows which of four sign-in methods (phone, QQ, Sina, WeChat) are bound to the current account
 * and lets the user bind or unbind them. The bind state is a BindApi loaded through BindDao, where
 * a flag of 1 means bound, and setAccount draws the icons from it. Tapping an unbound social icon
 * runs an authorization step, then a platform info step, then bindAccount; tapping a bound one
 * stores the platform in loginMap and opens a confirmation dialog whose confirm button calls
 * unBindAccount. Every callback reports back through MyHandler as an integer message code, and the
 * handler holds the activity only weakly.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import bean.BindApi;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import config.Config;

import db.BindDao;
import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utils.AccountUtil;
import utils.ActivityUtil;
import utils.ClickUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.MeizuUtil;
import utils.OauthUtil;
import utils.ToastUtil;

/**
 * 账号设置
 * 
 */
public class AccountEditActivity extends BaseActivity {
	
	/** 解绑确认对话框. */
	private Dialog dialog;
	
	/** The handler. */
	private HandlerUtil handler;
	
	/** The login map. */
	private HashMap<String, Object> loginMap;
	
	/** The bind api. */
	private BindApi bindApi;
	
	/** The cancellation view. */
	private View left, cancellationView;
	
	/** The si view. */
	private ImageView siView;
	
	/** The qq view. */
	private ImageView qqView;
	
	/** The wx view. */
	private ImageView wxView;
	
	/** The phone view. */
	private ImageView phoneView;
	
	/** The loading dialog. */
	Dialog loadingDialog;
	
	private View unbindSure,unbindCancel;

	/**
	 * The order matters: findViews must fill the views and dialogs before setAction and init
	 * attach listeners, and init loads bindApi before setAccount reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_account);
		findViews();
		setAction();
		init();
		setAccount();
	}

	/* (non-Javadoc)
	 * @see activity.BaseActivity#findViews()
	 */
	@Override
	public void findViews() {
		// The unbind dialog is created before unbindSure and unbindCancel, because those two views
		// are looked up inside it.
		dialog = DialogUtil.createUnbindDialog(this);
		left = findViewById(R.id.iv_account_left);
		cancellationView = findViewById(R.id.tv_account_cancellation);
		siView = (ImageView) findViewById(R.id.iv_account_si);
		qqView = (ImageView) findViewById(R.id.iv_account_qq);
		wxView = (ImageView) findViewById(R.id.iv_account_wx);
		phoneView = (ImageView) findViewById(R.id.iv_account_phone);
		loadingDialog = DialogUtil.createLoadingDialog(this);
		unbindSure = dialog.findViewById(R.id.tv_unbind_sure);
		unbindCancel = dialog.findViewById(R.id.tv_unbind_cancel);
	}

	/* (non-Javadoc)
	 * @see activity.BaseActivity#setAction()
	 */
	@Override
	public void setAction() {
		ClickUtil.finishActivity(left, this);
		// When MeizuUtil.hasSmartBar is true, the back arrow is hidden; an INVISIBLE view keeps
		// its layout space but receives no taps.
		if (MeizuUtil.hasSmartBar) {
			left.setVisibility(View.INVISIBLE);
		}
	}

	/* (non-Javadoc)
	 * @see activity.BaseActivity#init()
	 */
	@Override
	public void init() {
		
		// The handler is created first because each listener and network callback below reports to
		// it.
		handler = new MyHandler(this);
		// bindApi can be null here, and every icon listener and setAccount then return without
		// doing anything.
		bindApi = BindDao.getBindApi(this);
		// One map is shared by the authorization, bind and unbind requests; this activity only
		// adds keys ("platform", "token"), so later requests also carry keys left by earlier ones.
		loginMap = new HashMap<String, Object>();
		cancellationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs out, calls ActivityUtil.closeActivity, opens LoginActivity and finishes
				// this screen, in that order.
				AccountUtil.logout(AccountEditActivity.this);
				ActivityUtil.closeActivity();
				Intent intent = new Intent(AccountEditActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		siView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bindApi==null) {
					return;
				}
				// Any flag other than 1 counts as unbound and starts Sina authorization, with no
				// check that a client app is installed; an exception while starting sends 101.
				if (bindApi.getSina() != 1) {
					try {
						oauthSina();
					} catch (Exception e) {
						HandlerUtil.sendMessage(101, null, handler);
					}
				}else {
					// A bound platform is not rebound: its name is stored for unBindAccount to
					// send, and the user confirms through the dialog.
					loginMap.put("platform", "sina");
					dialog.show();
				}
			}
		});
		qqView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bindApi==null) {
					return;
				}
				if (bindApi.getQq() != 1) {
					try {
						// QQ checks for an installed client first and sends 104 instead of
						// starting authorization when there is none.
						if (!OauthUtil.shareAPI.isInstall(AccountEditActivity.this, SHARE_MEDIA.QQ)) {
							HandlerUtil.sendMessage(104, null, handler);
						}else {
							oauthQq();
						}
					} catch (Exception e) {
						HandlerUtil.sendMessage(101, null, handler);
					}
				}else {
					loginMap.put("platform", "qq");
					dialog.show();
				}
			}
		});
		wxView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bindApi == null) {
					return;
				}
				if (bindApi.getWechat()!= 1) {
					try {
						if (!OauthUtil.shareAPI.isInstall(AccountEditActivity.this, SHARE_MEDIA.WEIXIN)) {
							// WeChat uses its own codes: 105 when the client is missing and 103 on
							// an exception, where QQ uses 104 and 101.
							HandlerUtil.sendMessage(105, null, handler);
						}else {
							oauthWx();
						}
					} catch (Exception e) {
						HandlerUtil.sendMessage(103, null, handler);
					}
				}else {
					loginMap.put("platform", "wechat");
					dialog.show();
				}
			}
			
		});
		phoneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bindApi == null) {
					return;
				}
				// Phone has no unbind path; an unbound phone opens BindPhoneActivity with request
				// code 25, and a bound one ignores the tap.
				if (bindApi.getPhone() != 1) {
					Intent intent = new Intent(AccountEditActivity.this,BindPhoneActivity.class);
					startActivityForResult(intent, 25);
				}
			}
		});
		unbindSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request starts, so a slow response does not
				// leave it on screen.
				dialog.dismiss();
				unBindAccount();
			}
		});
		unbindCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Sets the account.
	 */
	void setAccount() {
		// Each platform gets its "_bind" icon only when its flag equals exactly 1; for example,
		// phone=1 and qq=0 gives phone_bind and q_q.
		if (bindApi == null) {
			return;
		}
		if (bindApi.getPhone() == 1) {
			phoneView.setImageResource(R.mipmap.phone_bind);
		}else {
			phoneView.setImageResource(R.mipmap.phone);
		}
		if (bindApi.getQq() == 1) {
			qqView.setImageResource(R.mipmap.qq_bind);
		}else {
			qqView.setImageResource(R.mipmap.q_q);
		}
		if (bindApi.getSina() == 1) {
			siView.setImageResource(R.mipmap.weibo_bind);
		}else {
			siView.setImageResource(R.mipmap.weibo);
		}
		if (bindApi.getWechat() == 1) {
			wxView.setImageResource(R.mipmap.weixin_bind);
		}else {
			wxView.setImageResource(R.mipmap.weixin);
		}
	}

	/**
	 * Oauthqq.
	 */
	private void oauthQq() {
		// Only OAUTH_SUCCESS, which moves on to getQqInfo, and OAUTH_ERROR, which sends 101, are
		// handled; any other result leaves the screen as it is.
		OauthUtil.oauthQq(this, loginMap, new OauthUtil.OauthRequest() {

			@Override
			public void OauthRequest(OauthUtil.OauthResult result, Map map) {
				if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
					getQqInfo();
				}else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
					HandlerUtil.sendMessage(101, null, handler);
				}
			}
		});
	}

	/**
	 * Oauthsina.
	 */
	private void oauthSina() {
		// Sina failures at both the authorization and the info step send 102, while its tap
		// handler sends 101 when starting throws.
		OauthUtil.oauthSina(this, loginMap, new OauthUtil.OauthRequest() {

			@Override
			public void OauthRequest(OauthUtil.OauthResult result, Map map) {
				if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
					getSinaInfo();
				}else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
					HandlerUtil.sendMessage(102, null, handler);
				}
			}
		});
	}

	/**
	 * Gets the sina info.
	 */
	private void getSinaInfo() {
		// The info step runs only after authorization succeeds, and only PLATFORM_INFO_SUCCESS
		// leads on to bindAccount.
		OauthUtil.getSinaInfo(this, loginMap, new OauthUtil.PlatformInfoRequest() {

			@Override
			public void platformInfoRequest(OauthUtil.OauthResult result, Map map) {
				if (result==OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
					bindAccount();
				}else if (result==OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
					HandlerUtil.sendMessage(102, null, handler);
				}
			}
		});
	}

	/**
	 * Gets the qq info.
	 */
	private void getQqInfo() {
		OauthUtil.getQqInfo(this, loginMap, new OauthUtil.PlatformInfoRequest() {

			@Override
			public void platformInfoRequest(OauthUtil.OauthResult result, Map map) {
				if (result==OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
					bindAccount();
				}else if (result==OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
					HandlerUtil.sendMessage(101, null, handler);
				}
			}
		});
	}

	/**
	 * Unbind account.
	 */
	private void unBindAccount() {
		// The token is written into the shared map right before each request, so it reflects
		// UserDao.TOKEN at send time.
		loginMap.put("token", UserDao.TOKEN);
		HTTPConfig.postAsync(Config.URL_OAUTH_UNBIND, loginMap,
				new HTTPConfig.HttpResultListener() {

					@Override
					public void onHttpResult(HTTPConfig.HttpResult result,
							String resultString) {
						// 3 is sent before parsing, so it goes out for every response, including
						// failures and unparsable bodies.
						HandlerUtil.sendMessage(3, null, handler);
						try {
							JSONObject resultJson = new JSONObject(resultString);
							int code = resultJson.getInt("code");
							String msg = resultJson.getString("msg");
							// Code 0 replaces bindApi with the returned "data", persists it and
							// redraws the icons. Other codes pass the server "msg" with what 0. Any
							// parse error sends 100.
							if (code == 0) {
								bindApi = JSON.parseObject(resultJson.getString("data"), BindApi.class);
								BindDao.saveBind(AccountEditActivity.this, bindApi);
								HandlerUtil.sendMessage(1, null, handler);
							}else {
								HandlerUtil.sendMessage(0, msg, handler);
							}
						} catch (Exception e) {
							HandlerUtil.sendMessage(100, null, handler);
						}
					}
				});
	}
	
	/**
	 * Bind account.
	 */
	private void bindAccount(){
		// 4 is sent before the request starts; the response handler then sends 3 first.
		HandlerUtil.sendMessage(4, null, handler);
		loginMap.put("token", UserDao.TOKEN);
		// The response is handled exactly as in unBindAccount: code 0 replaces, saves and redraws
		// bindApi, other codes show the server message, and a parse failure sends 100.
		HTTPConfig.postAsync(Config.URL_OAUTH_BIND, loginMap, new HTTPConfig.HttpResultListener() {
			
			@Override
			public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
				HandlerUtil.sendMessage(3, null, handler);
				try {
					JSONObject resultJson = new JSONObject(resultString);
					int code = resultJson.getInt("code");
					String msg = resultJson.getString("msg");
					if (code==0) {
						bindApi = JSON.parseObject(resultJson.getString("data"), BindApi.class);
						BindDao.saveBind(AccountEditActivity.this, bindApi);
						HandlerUtil.sendMessage(1, null, handler);
					}else {
						HandlerUtil.sendMessage(0, msg, handler);
					}
				} catch (Exception e) {
					HandlerUtil.sendMessage(100, null, handler);
				}
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is first passed to OauthUtil.shareAPI, since the authorization screens also
		// return through this method.
		OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 25 reloads the saved binding and redraws the icons; the request
		// code is not checked.
		if (resultCode == 25) {
			bindApi = BindDao.getBindApi(this);
			setAccount();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The unbind dialog is dismissed before the activity is torn down so that no window
		// outlives it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Oauthwx.
	 */
	private void oauthWx(){
		// WeChat follows the same two steps as QQ and Sina: success continues to getWeixinInfo,
		// and an error sends 103.
		OauthUtil.oauthWeixin(this, loginMap, new OauthUtil.OauthRequest() {
			
			@Override
			public void OauthRequest(OauthUtil.OauthResult result, Map map) {
				if (result == OauthUtil.OauthResult.OAUTH_SUCCESS) {
					getWeixinInfo();
				}else if (result == OauthUtil.OauthResult.OAUTH_ERROR) {
					HandlerUtil.sendMessage(103, null, handler);
				}
			}
		});
	}
	
	/**
	 * Gets the weixin info.
	 */
	private void getWeixinInfo(){
		// A successful info step continues into the shared bindAccount request; an error sends
		// 103.
		OauthUtil.getWeixinInfo(this, loginMap, new OauthUtil.PlatformInfoRequest() {
			
			@Override
			public void platformInfoRequest(OauthUtil.OauthResult result, Map map) {
				if (result==OauthUtil.OauthResult.PLATFORM_INFO_SUCCESS) {
					bindAccount();
				}else if (result==OauthUtil.OauthResult.PLATFORM_INFO_ERROR) {
					HandlerUtil.sendMessage(103, null, handler);
				}
			}
		});
		
	}
	
	/**
	 * The Class MyHandler.
	 */
	private static class MyHandler extends HandlerUtil{
		
		/** The m activity. */
		WeakReference<AccountEditActivity> mActivity;
		
		/**
		 * Instantiates a new my handler.
		 *
		 * @param activity the activity
		 */
		MyHandler(AccountEditActivity activity) {
			// The activity also goes to HandlerUtil, which handles the codes this subclass does
			// not.
			super(activity);
			mActivity = new WeakReference<AccountEditActivity>(activity);
		}

		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			try {
				// After the activity has been collected, get returns null and the calls below
				// throw, which the surrounding catch absorbs.
				AccountEditActivity activity = mActivity.get();
				String msgString = (String) msg.obj;
				// 0 shows an error toast and 2 a success toast, both using msg.obj. 1 redraws the
				// icons, 3 hides loading and 4 shows it. Other codes, such as the 100 to 105
				// failure toasts, go to HandlerUtil.
				switch (msg.what) {
				case 0:
					ToastUtil.getToastError(msgString, activity);
					break;
				case 1:
					activity.setAccount();
					break;
				case 2:
					ToastUtil.getToastSuccess(msgString, activity);
					break;
				case 3:
					
					// Code 3 arrives for every bind or unbind response, so the loading dialog
					// shown by code 4 is closed whatever the result.
					activity.loadingDialog.dismiss();
					break;
				case 4:
					activity.loadingDialog.show();
					break;
				default:
					super.handleMessage(msg);
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	

}
