/*
 * Shows the usage agreement read from the UseAgreement.txt asset. onCreate binds the layout and
 * sets up the toolbar. initListener then loads the text off the main thread and stores it in the
 * binding's content variable.
 */
package com.orange.maichong.pages.agreementpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.orange.maichong.R;
import com.orange.maichong.base.StartActivity;
import com.orange.maichong.databinding.ActivityAgreementBinding;
import com.orange.maichong.util.StringUtils;
import com.orange.maichong.util.ToolbarUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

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
        ToolbarUtils.setup(binding.toolbar, AgreementActivity.this);

    }

    /**
     * Wrapping in defer matters: Observable.just alone would call readAsset right away on the main
     * thread while the chain is built, before subscribeOn could move the work.
     */
    @Override
    public void initListener() {
        // readAsset runs on the io scheduler when the chain is subscribed. The resulting
        // string reaches showAgreementText through subscribe.
        Observable.defer(() -> Observable.just(StringUtils.readAsset(this, "UseAgreement.txt")))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAgreementText);

    }

    /**
     * This runs on the main thread because of observeOn.
     */
    private void showAgreementText(String content) {
        binding.setContent(content);
    }
}
