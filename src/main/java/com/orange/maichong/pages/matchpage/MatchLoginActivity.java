/*
 * Sends the user on to choose a new contest entry, logging in first when needed. takePart runs
 * once when the screen opens and again on each button press.
 */
package com.orange.maichong.pages.matchpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.ActivityMatchLoginBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.LoginDialog;

/**
 * Taking part in the contest: a logged-in user goes straight on to a new entry; anyone else logs
 * in first (the button asks again if the login was left).
 */
public class MatchLoginActivity extends BaseActivity implements View.OnClickListener {

    private ActivityMatchLoginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_match_login);
        binding.setClick(this);
        initView();
        initData();
        initListener();
        // Runs after the toolbar is set up, so a logged-in user moves on at once.
        takePart();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onClick(View v) {
        takePart();
    }

    private void takePart() {
        if (UserSession.isLogin()) {
            startEntry();
        } else {
            // startEntry is passed as the callback, so the entry screen follows the login.
            LoginDialog.show(this, this::startEntry);
        }
    }

    final void startEntry() {
        startActivity(new Intent(this, MatchSelectActivity.class));
        // This screen closes, so going back from the entry screen skips it.
        finish();
    }
}
