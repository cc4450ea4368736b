/*
 * TimerTask that ModifyPasswordActivity's countdownTimer runs each second. Each run moves to the
 * UI thread and updates the send-code button through the activity's shared countdownSeconds,
 * countingDown, countdownTimer and binding fields.
 */
package com.orange.maichong.pages.modifypasswordpage;

import com.orange.maichong.R;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final ModifyPasswordActivity activity;

    CountdownTask(ModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> tick());
    }

    /**
     * Shows the count, then decrements it, so the first tick repeats onSmsSent's 60. At 0 it
     * resets to 60, clears countingDown, cancels the timer and restores the button.
     */
    final void tick() {
        if (activity.countdownSeconds == 0) {
            activity.countdownSeconds = 60;
            activity.countingDown = false;
            activity.countdownTimer.cancel();
            activity.binding.tvSendSns.setBackgroundResource(R.drawable.shape_send_sns);
            activity.binding.tvSendSns.setTextColor(activity.getResources().getColor(R.color.white));
            activity.binding.tvSendSns.setText("获取验证码");
        } else {
            activity.binding.tvSendSns.setText("已发送(" + activity.countdownSeconds + ")S");
            activity.countdownSeconds--;
        }
    }
}
