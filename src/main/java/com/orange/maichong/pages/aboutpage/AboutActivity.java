/*
 * Shows the about screen. onCreate binds the layout with this activity as its click handler, sets
 * up the toolbar and creates the presenter with the activity and binding. Each onResume then calls
 * the presenter's start, and the beginner-guide and give-score rows forward to the presenter.
 */
package com.orange.maichong.pages.aboutpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.ActivityAboutBinding;
import com.orange.maichong.util.ToolbarUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener, AboutContract.AboutView {

    private AboutContract.AboutInfo presenter;
    private ActivityAboutBinding binding;

    @Override
    public void onDataReceived(Object data) {
        showAboutInfo((AboutContract.AboutInfo) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_about);
        binding.setClick(this);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, AboutActivity.this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        // This must run in onCreate before the first onResume, which calls start on this field.
        presenter = new AboutPresenter(AboutActivity.this, binding);

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    public void showAboutInfo(AboutContract.AboutInfo info) {
    }

    @Override
    public void onClick(View view) {
        // Exceptions from either presenter call are printed and swallowed, so the activity keeps
        // running.
        try {
            switch (view.getId()) {
                case R.id.tv_beginner_guide:
                    presenter.openBeginnerGuide();
                    break;
                case R.id.tv_give_score:
                    presenter.giveScore();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
