package com.orange.maichong.pages.mainpage;

import android.app.Activity;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask{
    final FindFragment findFragment;

    AutoScrollTask(FindFragment findFragment) {
        this.findFragment = findFragment;
    }

    @Override
    public void run() {
        // Runs on the timer thread. The page change is posted to the UI thread, and skipped while
        // getActivity() is null.
        Activity activity = findFragment.getActivity();
        if (findFragment.binding.vpHeader != null && activity != null) {
            activity.runOnUiThread(this::advanceBanner);
        }
    }

    final void advanceBanner() {
        // Moves exactly one page forward from the current position.
        findFragment.binding.vpHeader.setCurrentItem(findFragment.binding.vpHeader.getCurrentItem() + 1);
    }
}
