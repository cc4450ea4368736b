package com.orange.maichong.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.avos.avoscloud.AVAnalytics;
import com.orange.maichong.R;
import com.orange.maichong.util.ActivityHelper;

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
        com.umeng.a.c_2.a(getLocalClassName()); //统计时长
        com.umeng.a.c_2.b(this);
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.c_2.b(getLocalClassName());
        com.umeng.a.c_2.a(this);
        AVAnalytics.onPause(this);
    }


}
