/*
 * Base for screens that set the app theme and run ActivityHelper.init on creation, report each
 * page to Umeng and AVAnalytics on resume and pause, and pass activity results to
 * OauthUtil.shareAPI. Subclasses must implement initView, initData and initListener, though
 * nothing here calls them.
 */
package com.orange.maichong.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.avos.avoscloud.AVAnalytics;
import com.orange.maichong.R;
import com.orange.maichong.util.ActivityHelper;
import utils.OauthUtil;
import com.orange.maichong.widget.ResultNotifier;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {
	public int refreshCode;

	public abstract void initView();

	public abstract void initData();

	public abstract void initListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTheme runs here, so it comes before whatever a subclass does after calling
		// super.onCreate.
		setTheme(R.style.NormalTheme);
		ActivityHelper.init(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same local class name, so each page is
		// tracked under its own class.
		MobclickAgent.onPageStart(getLocalClassName());
		MobclickAgent.onResume(this);
		AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to OauthUtil.shareAPI first. Result code 26 additionally
		// triggers ResultNotifier.
		OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 26) {
			ResultNotifier.notifyResult();
		}
	}
}
