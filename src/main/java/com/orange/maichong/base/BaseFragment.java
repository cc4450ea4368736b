/*
 * Base fragment that initialises FileUtil with the application on creation and brackets each
 * resume–pause span with page start and end events for Umeng and LeanCloud analytics, named by the
 * concrete subclass.
 */
package com.orange.maichong.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.avos.avoscloud.AVAnalytics;
import utils.FileUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is attached by onCreate, so the application is available here.
        FileUtil.init(getActivity().getApplication());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        AVAnalytics.onFragmentStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        AVAnalytics.onFragmentEnd(getClass().getName());
    }
}
