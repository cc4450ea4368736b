package com.orange.maichong.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.avos.avoscloud.AVAnalytics;
import com.orange.maichong.util.FileUtils;

public abstract class BaseFragment extends Fragment {

    public abstract void initView();

    public abstract void initData();

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        FileUtils.init(r().getApplication());
    }

    @Override
    public void L() {
        super.L();
        com.umeng.a.c_2.a(getClass().getName());
        AVAnalytics.onFragmentStart(getClass().getName());
    }

    @Override
    public void M() {
        super.M();
        com.umeng.a.c_2.b(getClass().getName());
        AVAnalytics.onFragmentEnd(getClass().getName());
    }
}
