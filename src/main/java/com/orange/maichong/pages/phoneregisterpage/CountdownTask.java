/*
 * Runs the resend-code countdown on the registration screen. The Timer thread calls run, which
 * moves the work to the UI thread. tick then reads and writes the activity's secondsLeft, sending
 * and countdownTimer fields directly, so those fields are state shared by both classes.
 */
package com.orange.maichong.pages.phoneregisterpage;

import com.orange.maichong.R;

import java.util.TimerTask;

//计时器任务。package-private
class CountdownTask extends TimerTask {
    final PhoneRegisterActivity activity;
    CountdownTask(PhoneRegisterActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        //timer不在uithread，通过activity.runOnUiThread(runnable)在uithread中执行
        activity.runOnUiThread(() -> tick());
    }
    /*
    * 每秒钟更新按钮上的字符
    * 当倒计时归零时，按钮恢复原样
    * */
    final void tick() {
        // Starting from 60, the ticks show 60 down to 1 over sixty seconds; the sixty-first tick
        // finds zero, restores 60 and clears sending so the button can request a new code.
        if (activity.secondsLeft == 0) {
            activity.secondsLeft = 60;
            activity.sending = false;
            activity.countdownTimer.cancel(); //停止计时器，释放资源
            activity.binding.sendSnsText.setBackgroundResource(R.drawable.shape_send_sns);
            activity.binding.sendSnsText.setTextColor(activity.getResources().getColor(R.color.white));
            activity.binding.sendSnsText.setText("获取验证码");
        } else {
            activity.binding.sendSnsText.setText("已发送(" + activity.secondsLeft + ")S");
            activity.secondsLeft--;
        }
    }
}
