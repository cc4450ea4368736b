package com.orange.maichong.pages.subscribemagazinedetailpage;

import com.orange.maichong.R;
import com.orange.maichong.pages.subscribeuserdetailpage.SubscribeUserActivity;

/**
 * The magazines of one 关注 feed row (extra "users"); a tap opens one.
 */
public class SubscribeMagazinesActivity extends SubscribeUserActivity {

    @Override
    protected int titleRes() {
        return R.string.subscribe_magazines;
    }
}
