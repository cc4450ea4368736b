/*
 * Displays the user's account bindings and routes each bind row's click to the matching presenter
 * call. The presenter is created in initListener, restarted on every onResume, and answers through
 * showBindState and showDialog. An unbind confirmation dialog is built once in initView and reused
 * for every showDialog. Its sure button dismisses it and asks the presenter to unbind, while its
 * cancel button only dismisses it. initView must run before initListener because the listeners go
 * on the buttons that initView looks up.
 */
package com.orange.maichong.pages.accounteditpage;

import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.BindApi;
import com.orange.maichong.databinding.ActivityEditAccountBinding;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.PreferenceUtil;
import com.orange.maichong.util.ToolbarUtils;

public class AccountEditActivity extends BaseActivity implements View.OnClickListener, AccountEditContract.AccountEditView {

    private AccountEditPresenter presenter;
    private ActivityEditAccountBinding binding;
    private Dialog dialog;
    private View sureButton, cancelButton;

    @Override
    public void onDataReceived(Object data) {
        showAccountInfo((AccountEditContract.AccountEditInfo) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_account);
        binding.setClick(this);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, AccountEditActivity.this);
    }

    @Override
    public void initView() {
        dialog = DialogUtils.createUnbindDialog(this);
        sureButton = dialog.findViewById(R.id.tv_unbind_sure);
        cancelButton = dialog.findViewById(R.id.tv_unbind_cancel);
    }

    @Override
    public void initListener() {
        presenter = new AccountEditPresenter(AccountEditActivity.this);
        sureButton.setOnClickListener(this::onConfirmUnbind);
        cancelButton.setOnClickListener(this::onCancelUnbind);
    }

    private void onConfirmUnbind(View v) {
        // Closing the dialog before calling unbind means it is gone regardless of how the
        // presenter then responds.
        dialog.dismiss();
        presenter.unbind();
    }

    private void onCancelUnbind(View v) {
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    public void showAccountInfo(AccountEditContract.AccountEditInfo info) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 226 calls onBindResult; any other result, including a cancelled one, is
        // ignored.
        if (resultCode == 226) {
            presenter.onBindResult();
        }
    }

    @Override
    public void showDialog() {
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-showing dialog before destruction keeps its window from leaking past
        // the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void showBindState(BindApi info) {
        binding.setBindApi(info);
        // The stored login type chooses the icon: 1 to 4 select the phone, QQ, Weixin and Weibo
        // drawables. A missing value becomes 0, which matches no case and leaves the image as the
        // layout set it. A stored value that is not a number makes parseInt throw.
        String loginType = PreferenceUtil.get(this, "login_type");
        switch (Integer.parseInt(loginType == null ? "0" : loginType)) {
            case 1:
                binding.ivLoginType.setImageResource(R.drawable.account_phone_bind);
                break;
            case 2:
                binding.ivLoginType.setImageResource(R.drawable.account_qq_bind);
                break;
            case 3:
                binding.ivLoginType.setImageResource(R.drawable.account_weixin_bind);
                break;
            case 4:
                binding.ivLoginType.setImageResource(R.drawable.account_weibo_bind);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than these four rows are ignored.
        switch (view.getId()) {
            case R.id.ll_account_phone://绑定手机
                presenter.bindPhone();
                break;
            case R.id.ll_account_weixin:
                presenter.bindWeixin();
                break;
            case R.id.ll_account_qq:
                presenter.bindQq();
                break;
            case R.id.ll_account_weibo:
                presenter.bindWeibo();
                break;
        }
    }

}
