package com.orange.maichong.pages.agreementpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.orange.maichong.R;
import com.orange.maichong.base.StartActivity;
import com.orange.maichong.databinding.ActivityAgreementBinding;
import com.orange.maichong.util.FileUtils;
import com.orange.maichong.util.ToolbarUtils;

import d.d_2;
import d.i.c_2;

/**
 * Shows the usage agreement text read from the UseAgreement.txt asset.
 */
public class AgreementActivity extends StartActivity {

    private ActivityAgreementBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_agreement);
        initView();
        initData();
        initListener();
    }


    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setupToolbar(binding.toolbar, AgreementActivity.this);

    }

    @Override
    public void initListener() {
        // readAsset runs immediately, as an argument, before the chain is built. The resulting
        // string reaches showAgreementText through g.
        d_2.a(FileUtils.readAsset(this, "UseAgreement.txt"))
                .a(c_2.e())
                .a(d.a.b.a_2.a())
                .g(this::showAgreementText);

    }

    private void showAgreementText(String content) {
        binding.setContent(content);
    }
}
