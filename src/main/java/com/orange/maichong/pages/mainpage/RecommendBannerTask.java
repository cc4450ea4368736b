/*
 * Timer task that advances the recommend header banner by one page. It does so only while this
 * fragment is MainActivity's current, visible fragment and the recommend tab (index 0) is
 * selected.
 */
package com.orange.maichong.pages.mainpage;

import java.util.TimerTask;

class RecommendBannerTask extends TimerTask {
    final RecommendFragment fragment;

    RecommendBannerTask(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        MainActivity activity = (MainActivity) fragment.getActivity();
        if (activity != null && activity.currentFragment == fragment) {
            //只有推荐页可以有banner自动循环
            if (fragment.isVisible()) {
                if (fragment.headerPager != null && fragment.getActivity() != null
                        && fragment.binding.viewPager.getCurrentItem() == 0) {
                    // run executes on the Timer's thread, so the page change is posted to the UI
                    // thread.
                    activity.runOnUiThread(this::advanceBanner);
                }
            }
        }
    }

    final void advanceBanner() {
        fragment.headerPager.setCurrentItem(fragment.headerPager.getCurrentItem() + 1);
    }
}
