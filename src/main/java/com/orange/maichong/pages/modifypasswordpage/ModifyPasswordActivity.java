/*
 * Screen for changing the password with a phone number, an SMS code and a new password. Every edit
 * to the three fields sends all three current values to presenter.checkInput. The presenter drives
 * the screen back through ModifyPasswordView callbacks such as setContentAlpha, showLoading and
 * onSmsSent. Once the SMS is sent, a Timer runs CountdownTask every second to show a 60-second
 * wait on the send button. The countdown fields are package-private so that task can read and
 * reset them.
 */
package com.orange.maichong.pages.modifypasswordpage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.orange.maichong.R;
import com.orange.maichong.base.StartActivity;
import com.orange.maichong.databinding.ModifyPasswordBinding;
import com.orange.maichong.util.PreferenceUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.ToolbarUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ModifyPasswordActivity extends StartActivity implements View.OnClickListener, ModifyPasswordContract.ModifyPasswordView {

    /**
     * countingDown is true from onSmsSent until CountdownTask reaches 0, and blocks further
     * sendSms taps; countdownSeconds runs from 60 down to 0.
     */
    boolean countingDown = false;
    int countdownSeconds = 60;
    ModifyPasswordBinding binding;
    Timer countdownTimer;
    private Dialog loadingDialog;

    private ModifyPasswordContract.ModifyPasswordPresenter presenter;

    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((ModifyPasswordContract.ModifyPasswordPresenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_modify_password);
        binding.setClick(this);
        // initView creates the loading dialog before initListener creates the presenter that may
        // ask to show it.
        initView();
        initData();
        initListener();
    }

    public void setPresenter(ModifyPasswordContract.ModifyPasswordPresenter presenter) {

    }

    @Override
    public void initView() {
        loadingDialog = DialogUtils.createLoadingDialog((Context) this);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        // The presenter must exist before the watchers below are added, because each one calls it.
        presenter = new ModifyPasswordPresenterImpl(this);
        String phone = PreferenceUtil.get(this, "phone");
        // The saved phone is filled in before the watchers are attached, so this fills in no
        // checkInput call; setSelection puts the cursor at the end and is skipped when nothing is
        // saved.
        binding.etPhone.setText(phone);
        if (phone != null) {
            binding.etPhone.setSelection(phone.length());
        }
        binding.etSnsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.length() > 0) {
                    binding.ivSnsClean.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the clear icon's space, so the layout does
                    // not shift while typing.
                    binding.ivSnsClean.setVisibility(View.INVISIBLE);
                }
                presenter.checkInput(binding.etPhone.getText().toString(), binding.etPassword.getText().toString(), binding.etSnsCode.getText().toString());
            }
        });

        binding.etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.length() > 0) {
                    binding.ivLoginPasswordClean.setVisibility(View.VISIBLE);
                } else {
                    binding.ivLoginPasswordClean.setVisibility(View.INVISIBLE);
                }
                presenter.checkInput(binding.etPhone.getText().toString(), binding.etPassword.getText().toString(), binding.etSnsCode.getText().toString());
            }
        });

        binding.etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.checkInput(binding.etPhone.getText().toString(), binding.etPassword.getText().toString(), binding.etSnsCode.getText().toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching views after the screen is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    private void startCountdown() {
        countingDown = true;
        countdownTimer = new Timer();
        // First tick after one second, then one every second on the Timer's own thread.
        countdownTimer.schedule(createCountdownTask(), 1000, 1000);
    }

    private TimerTask createCountdownTask() {
        return new CountdownTask(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the request, the result code is passed on and this screen closes.
        setResult(resultCode);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_sns:
                // countingDown turns true only in onSmsSent, so taps before the presenter reports
                // a sent SMS each call sendSms again.
                if (!countingDown) {
                    presenter.sendSms(binding.etPhone.getText().toString());
                }
                break;
            case R.id.iv_sns_clean:
                binding.etSnsCode.setText("");
                break;
            case R.id.iv_login_password_clean:
                binding.etPassword.setText("");
                break;
            case R.id.tv_complete:
                presenter.modifyPassword(binding.etPhone.getText().toString(), binding.etPassword.getText().toString(), binding.etSnsCode.getText().toString());
                break;
        }
    }

    @Override
    public void setPhone(String account) {
        binding.etPhone.setText(account);
    }

    @Override
    public void setContentAlpha(float alpha) {
        binding.tvComplete.setAlpha(alpha);
    }

    @Override
    public void showLoading(boolean bool) {
        if (bool) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the presenter already exists because onCreate created it.
        presenter.start();
    }

    @Override
    public void onSmsSent() {
        // Switches the button to the "sent" style with the full count; CountdownTask restores
        // shape_send_sns and white text when it reaches 0.
        binding.tvSendSns.setText("已发送(" + countdownSeconds + ")S");
        binding.tvSendSns.setBackgroundResource(R.drawable.shape_received_sns);
        binding.tvSendSns.setTextColor(getResources().getColor(R.color.sns_color));
        startCountdown();
    }
}
