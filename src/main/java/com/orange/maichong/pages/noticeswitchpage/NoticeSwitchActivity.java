/*
 * Shows one switch per notification type and keeps each in step with a stored cancel flag in
 * CancelNoticeDao. onCreate binds the layout and sets up the toolbar. initListener then seeds
 * every switch with the inverse of its stored flag and attaches one shared listener to all six
 * switches. Each toggle goes through handleSwitchChanged, which picks the matching DAO setter by
 * view id and stores the inverse of the new checked state.
 */
package com.orange.maichong.pages.noticeswitchpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.NoticeSwitchBinding;
import db.CancelNoticeDao;
import com.orange.maichong.util.ToolbarUtils;

public class NoticeSwitchActivity extends BaseActivity{
    private NoticeSwitchBinding binding;
    /**
     * One listener instance serves all six switches; the view passed in is what tells them apart.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            handleSwitchChanged(buttonView,isChecked);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding= DataBindingUtil.setContentView(this,R.layout.activity_notice_edit);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar,this);
    }

    @Override
    public void initListener() {
        // the stored flags mean "muted", so the switches show the inverse
        binding.setPraiseOn(!CancelNoticeDao.isCancelPraise(this));
        binding.setContributeOn(!CancelNoticeDao.isCancelContribute(this));
        binding.setCommentOn(!CancelNoticeDao.isCancelComment(this));
        // The follow switch is backed by the mark flag and the subscribe switch by the message
        // flag, the same pairs handleSwitchChanged writes to.
        binding.setFollowOn(!CancelNoticeDao.isCancelMark(this));
        binding.setOtherOn(!CancelNoticeDao.isCancelEveryday(this));
        binding.setSubscribeOn(!CancelNoticeDao.isCancelMessage(this));

        binding.sbOther.setOnCheckedChangeListener(checkListener);
        binding.sbContribute.setOnCheckedChangeListener(checkListener);
        binding.sbFollow.setOnCheckedChangeListener(checkListener);
        binding.sbComment.setOnCheckedChangeListener(checkListener);
        binding.sbPraise.setOnCheckedChangeListener(checkListener);
        binding.sbMagazineSubscribe.setOnCheckedChangeListener(checkListener);
    }

    /**
     * Stores !isChecked, so turning a switch on clears its cancel flag: checking sb_praise calls
     * cancelPraise(this, false).
     */
    private void handleSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sb_praise:
                CancelNoticeDao.cancelPraise(this, !isChecked);
                break;
            case R.id.sb_contribute:
                CancelNoticeDao.cancelContribute(this, !isChecked);
                break;
            case R.id.sb_comment:
                CancelNoticeDao.cancelComment(this, !isChecked);
                break;
            case R.id.sb_follow:
                CancelNoticeDao.cancelMark(this, !isChecked);
                break;
            case R.id.sb_magazine_subscribe:
                CancelNoticeDao.cancelMessage(this, !isChecked);
                break;
            // Reached by sbOther, the only registered switch without its own case, so that switch
            // controls the everyday flag.
            default:
                CancelNoticeDao.cancelEveryday(this, !isChecked);
                break;
        }
    }
}
