/*
 * Base for screens that need the application initialised before use: creation calls
 * BaseApplication.appInit, then sets the theme and runs ActivityHelper.init, while resume and
 * pause report to Umeng and AVAnalytics.
 */
package com.orange.maichong.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.avos.avoscloud.AVAnalytics;
import com.orange.maichong.R;
import com.orange.maichong.util.ActivityHelper;
import com.orange.maichong.widget.ResultNotifier;
import com.umeng.analytics.MobclickAgent;

/**
 * Same lifecycle as BaseActivity, plus appInit on every creation. Results are not passed to
 * OauthUtil.shareAPI here.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    int refreshCode;

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast on the next line requires the application object to be a BaseApplication, and
        // appInit is called again on every activity creation.
        super.onCreate(savedInstanceState);
        ((BaseApplication) getApplication()).appInit();
        setTheme(R.style.NormalTheme);
        ActivityHelper.init(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart(getLocalClassName());
        MobclickAgent.onResume(this);
        AVAnalytics.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
        AVAnalytics.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ResultNotifier fires for result code 26 or whenever it reports a pending result, so a
        // pending notification is delivered on any returning activity result.
        if(resultCode == 26 || ResultNotifier.hasPending()){
            ResultNotifier.notifyResult();
        }
    }
}
