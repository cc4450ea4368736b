/*
 * Screen for binding a phone number with an SMS code and a password. Every edit to any of the
 * three fields hands all three current values to the presenter's onInputChanged, and the two
 * buttons route to sendCode and submit. When the presenter reports a sent code through onCodeSent,
 * a Timer drives a 60-second countdown on the send button and blocks repeat sends until it ends.
 * The presenter is built in initListener and started on each onResume, so onCreate must run first.
 */
package com.orange.maichong.pages.bindphonepage;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.BindPhoneActivityBinding;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.ToolbarUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, BindPhoneContract.View {

    private BindPhoneContract.Presenter presenter;
    BindPhoneActivityBinding binding;
    private Dialog loadingDialog;
    /**
     * True from startCountdown until the countdown reaches 0; onClick drops send-code taps while
     * it is set.
     */
    boolean sending = false;
    /**
     * Seconds left on the send button; it is reset to 60 on reaching 0, so the next send starts a
     * full countdown again.
     */
    int countdown = 60;
    /**
     * A new Timer is made for each countdown, because tick cancels the old one and a cancelled
     * Timer cannot be reused.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bind_phone);
        binding.setClick(this);
        initView();
        initData();
        initListener();
    }

    @Override
    public void setPresenter(BindPhoneContract.Presenter presenter) {

    }

    @Override
    public void initView() {
        // Created here, before any listener can call showLoading.
        loadingDialog = DialogUtils.createLoadingDialog((Context) this);
    }


    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar,this);
    }

    @Override
    public void initListener() {
        // The presenter is built here rather than through setPresenter, which does nothing.
        presenter = new BindPhonePresenterImpl(this);
        binding.etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE rather than GONE keeps the clear icon's space, so the layout does not
                // shift while typing.
                if (editable != null && editable.length() > 0) {
                    binding.clearPassword.setVisibility(View.VISIBLE);
                } else {
                    binding.clearPassword.setVisibility(View.INVISIBLE);
                }
                // Each watcher sends all three fields, so the presenter always judges the whole
                // form and never one field on its own.
                presenter.onInputChanged(binding.etPhone.getText().toString(), binding.etCode.getText().toString(), binding.etPassword.getText().toString());
            }
        });
        binding.etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.length() > 0) {
                    binding.clearCode.setVisibility(View.VISIBLE);
                } else {
                    binding.clearCode.setVisibility(View.INVISIBLE);
                }
                presenter.onInputChanged(binding.etPhone.getText().toString(), binding.etCode.getText().toString(), binding.etPassword.getText().toString());
            }
        });
        binding.etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.onInputChanged(binding.etPhone.getText().toString(), binding.etCode.getText().toString(), binding.etPassword.getText().toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume, not only on the first launch.
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks once the activity is destroyed; the timer is null if no code was
        // ever sent.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void startCountdown() {
        sending = true;
        timer = new Timer();
        // First run after 1 s, then once every second.
        timer.schedule(createCountdownTask(), 1000, 1000);
    }

    private TimerTask createCountdownTask() {

        return new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view updates and counter
                // changes are posted to the UI thread.
                runOnUiThread(() -> tick());
            }

            final void tick() {
                // Trace: onCodeSent shows 60, tick 1 shows 60 again, and tick 60 shows 1, leaving
                // the counter at 0. Tick 61 then restores the button, so sending stays blocked for
                // about 61 seconds.
                if (countdown == 0) {
                    countdown = 60;
                    sending = false;
                    timer.cancel();
                    binding.tvSendSns.setBackgroundResource(R.drawable.shape_send_sns);
                    binding.tvSendSns.setTextColor(getResources().getColor(R.color.white));
                    binding.tvSendSns.setText("获取验证码");
                } else {
                    binding.tvSendSns.setText("已发送(" + countdown + ")S");
                    countdown--;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_send_sns:
                // Blocks a new request while a countdown is running.
                if(sending){
                    return;
                }
                presenter.sendCode(binding.etPhone.getText().toString());
                break;
            case R.id.tv_complete:
                presenter.submit(binding.etPhone.getText().toString(), binding.etCode.getText().toString(), binding.etPassword.getText().toString());
                break;
        }
    }


    @Override
    public void setPhoneText(String phone) {
        binding.etPhone.setText(phone);
    }
    @Override
    public void setLogoAlpha(float alpha) {
        binding.logo.setAlpha(alpha);
    }
    @Override
    public void showLoading(boolean show) {
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCodeSent() {
        // Shows the full 60 before the first tick, which comes one second later.
        binding.tvSendSns.setText("已发送(" + countdown + ")S");
        binding.tvSendSns.setBackgroundResource(R.drawable.shape_received_sns);
        binding.tvSendSns.setTextColor(getResources().getColor(R.color.sns_color));
        startCountdown();
    }



}
