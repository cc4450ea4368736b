/*
 * Base activity that applies NormalTheme and a white status bar with dark text on creation, and
 * reports session and page timing to Umeng and LeanCloud on resume and pause. Subclasses must
 * supply initView, initData and initListener, which this class itself never calls.
 */
package com.orange.maichong.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.avos.avoscloud.AVAnalytics;
import com.orange.maichong.R;
import com.orange.maichong.util.ActivityHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class StartActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.NormalTheme);
        ActivityHelper.setStatusBarColor(this, R.color.white);
        ActivityHelper.setStatusBarTextDark(this);
    }

    public abstract void initView();

    public abstract void initData();


    public abstract void initListener();


    @Override
    public void onResume() {
        super.onResume();
        // Page timing is named by the class name relative to the package.
        MobclickAgent.onPageStart(getLocalClassName()); //统计时长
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


}
