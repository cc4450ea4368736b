/*
 * Registration screen where the user enters a phone number, password, SMS code and an extra field,
 * acting as the view for a PhoneRegisterPresenter created in initListener. Every text change
 * passes the phone, password and code to presenter.checkInput. Clicks send code requests and
 * registration to the presenter, which answers through setLoading, setContentAlpha, setPhone and
 * onCodeSent. After onCodeSent, a Timer runs CountdownTask once per second, which edits
 * secondsLeft, sending and the send button through package-private fields; onDestroy cancels that
 * timer.
 */
package com.orange.maichong.pages.phoneregisterpage;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.orange.maichong.R;
import com.orange.maichong.base.StartActivity;
import com.orange.maichong.databinding.PhoneRegisterBinding;
import com.orange.maichong.util.PreferenceUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.ToolbarUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneRegisterActivity extends StartActivity implements View.OnClickListener,RegisterContract.RegisterView {
    PhoneRegisterBinding binding;
    /**
     * A new Timer is created for each countdown in startCountdown; CountdownTask cancels it at
     * zero and onDestroy cancels it if it exists.
     */
    Timer countdownTimer;
    /**
     * True from startCountdown until CountdownTask resets it; while true, taps on the send button
     * request no new code.
     */
    boolean sending = false;
    /**
     * The number shown on the send button; CountdownTask shows it and then decrements it on each
     * tick, and sets it back to 60 at zero.
     */
    int secondsLeft = 60;

    private RegisterContract.RegisterPresenter presenter;

    private Dialog loadingDialog;
    @Override
    public void setPresenter(RegisterContract.RegisterPresenter presenter) {
        //presenter在initListener中创建
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_register);
        binding.setClick(this);
        // The binding must exist before these three calls use it, and initListener must create the
        // presenter before onResume calls presenter.start.
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        loadingDialog = DialogUtils.createLoadingDialog((Context) this);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar,this);
    }

    @Override
    public void initListener() {
        presenter=new PhoneRegisterPresenter(this);
        //从缓存中取
        String phone = PreferenceUtil.get(this, "phone");
        binding.phoneInput.setText(phone);
        // Places the cursor after the prefilled number; skipped for null or empty so setSelection
        // gets a valid length.
        if (phone != null && phone.length() > 0) {
            binding.phoneInput.setSelection(phone.length());
        }

        binding.snsCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the clear icon's space, so the layout does not
                // shift as the field empties.
                if (s != null && s.length() > 0) {
                    binding.snsClean.setVisibility(View.VISIBLE);
                } else {
                    binding.snsClean.setVisibility(View.INVISIBLE);
                }
                presenter.checkInput(binding.phoneInput.getText().toString(), binding.passwordInput.getText().toString(), binding.snsCodeInput.getText().toString());
            }
        });

        binding.extraInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    binding.extraClean.setVisibility(View.VISIBLE);
                } else {
                    binding.extraClean.setVisibility(View.INVISIBLE);
                }
                // extraInput is not passed to checkInput, so typing here only toggles its clear
                // icon and re-runs the same three-field check.
                presenter.checkInput(binding.phoneInput.getText().toString(), binding.passwordInput.getText().toString(), binding.snsCodeInput.getText().toString());
            }
        });

        binding.passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    binding.passwordClean.setVisibility(View.VISIBLE);
                } else {
                    binding.passwordClean.setVisibility(View.INVISIBLE);
                }
                presenter.checkInput(binding.phoneInput.getText().toString(), binding.passwordInput.getText().toString(), binding.snsCodeInput.getText().toString());
            }
        });

        // Unlike the other fields, the phone field has no clear icon to toggle; it only re-runs
        // the check.
        binding.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.checkInput(binding.phoneInput.getText().toString(), binding.passwordInput.getText().toString(), binding.snsCodeInput.getText().toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks that would otherwise keep touching the binding of a
        // destroyed activity.
        if(countdownTimer!=null){countdownTimer.cancel();}
        super.onDestroy();

    }

    /**
     * 启动倒计时功能
     */
    private void startCountdown(){
        // sending is set before the timer is scheduled, so the send button is blocked from the
        // moment the countdown begins.
        sending=true;
        countdownTimer=new Timer();
        TimerTask timerTask= createCountdownTask();
        // The first tick comes after a 1000 ms delay because onCodeSent has already drawn the
        // starting text; ticks then repeat every 1000 ms.
        countdownTimer.schedule(timerTask,1000,1000);
    }
    /**
     * 返回一个timer任务
     */
    private TimerTask createCountdownTask(){
        // The task keeps this activity so it can reach the shared countdown fields and the
        // binding.
        return new CountdownTask(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_sns_text:
                // While a countdown runs, taps on the send button are ignored.
                if (!sending) {
                    presenter.sendCode(binding.phoneInput.getText().toString());
                }
                break;
            case R.id.sns_clean:
                binding.snsCodeInput.setText("");
                break;
            case R.id.password_clean:
                binding.passwordInput.setText("");
                break;
            case R.id.complete_view:
                // Only registration passes the extra field; the input check uses the other three
                // fields.
                presenter.register(binding.phoneInput.getText().toString(), binding.passwordInput.getText().toString(), binding.snsCodeInput.getText().toString(),
                        binding.extraInput.getText().toString());
                break;
        }
    }

    @Override
    public void setPhone(String info) {
        binding.phoneInput.setText(info);
    }
    @Override
    public void setContentAlpha(float alpha) {
        // Lets the presenter dim or restore the complete button, for example after checkInput.
        binding.completeView.setAlpha(alpha);
    }
    @Override
    public void setLoading(boolean isLoading) {
        // loadingDialog is created in initView, so this only works after onCreate has run.
        if(isLoading){
            loadingDialog.show();
        }else{
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCodeSent() {
        //先同步更新显示，再启动定时器
        binding.sendSnsText.setText("已发送(" + secondsLeft + ")S");
        // Switches to the received style; CountdownTask restores shape_send_sns and white text
        // when it reaches zero.
        binding.sendSnsText.setBackgroundResource(R.drawable.shape_received_sns);
        binding.sendSnsText.setTextColor(getResources().getColor(R.color.sns_color));
        startCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including the first one after onCreate, when the presenter already
        // exists.
        presenter.start();
    }

}
