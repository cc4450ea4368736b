/*
 * Shows a read-only screen whose layout is bound to the "body" string extra and whose toolbar is
 * set up for this activity; the base-class lifecycle hooks are left empty.
 */
package com.orange.maichong.pages.rejectreasonpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.ActivityRejectReasonBinding;
import com.orange.maichong.util.ToolbarUtils;

public class RejectReasonActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRejectReasonBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_reject_reason);
        // A missing "body" extra binds null.
        binding.setBody(getIntent().getStringExtra("body"));
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }
}
