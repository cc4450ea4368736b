/*
 * Shows one switch per notification category and keeps each in step with a stored "cancel" flag in
 * CancelNoticeDao. On open, each switch is set to the inverse of its flag. Any later toggle writes
 * the inverse of the new state back, so "on" means the category is not cancelled.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.orange.garlalor.R;

import db.CancelNoticeDao;

import utils.ClickUtil;

import widget.SwitchButton;

/**
 * 自定义通知页面
 */
public class NoticeEditActivity extends BaseActivity {

	private View left;

	private SwitchButton dynamicSb;

	private SwitchButton praiseSb;

	private SwitchButton reprintSb;

	private SwitchButton contributeSb;

	private SwitchButton markSb;

	private SwitchButton commentSb;

	private SwitchButton noticeSb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_edit);
		findViews();
		setAction();
		init();
	}

	@Override
	public void findViews() {
		left = findViewById(R.id.iv_option_left);
		dynamicSb = (SwitchButton) findViewById(R.id.sb_dynamic);
		praiseSb = (SwitchButton) findViewById(R.id.sb_praise);
		reprintSb = (SwitchButton) findViewById(R.id.sb_reprint);
		contributeSb = (SwitchButton) findViewById(R.id.sb_contribute);
		markSb = (SwitchButton) findViewById(R.id.sb_mark);
		commentSb = (SwitchButton) findViewById(R.id.sb_comment);
		noticeSb = (SwitchButton) findViewById(R.id.sb_notice);
	}

	@Override
	public void setAction() {
		ClickUtil.finishActivity(left, this);
	}

	@Override
	public void init() {
		// A switch is on when its cancel flag is false. For example, isCancelPraise returning true
		// leaves praiseSb off.
		noticeSb.setChecked(!CancelNoticeDao.isCancelMessage(this));
		praiseSb.setChecked(!CancelNoticeDao.isCancelPraise(this));
		// The reprint switch is backed by the "everyday" flag.
		reprintSb.setChecked(!CancelNoticeDao.isCancelEveryday(this));
		contributeSb.setChecked(!CancelNoticeDao.isCancelContribute(this));
		commentSb.setChecked(!CancelNoticeDao.isCancelComment(this));
		markSb.setChecked(!CancelNoticeDao.isCancelMark(this));

		// Listeners are attached only after the initial setChecked calls, so loading the stored
		// state does not write it straight back.
		dynamicSb.setOnCheckedChangeListener(listener);
		praiseSb.setOnCheckedChangeListener(listener);
		reprintSb.setOnCheckedChangeListener(listener);
		contributeSb.setOnCheckedChangeListener(listener);
		markSb.setOnCheckedChangeListener(listener);
		commentSb.setOnCheckedChangeListener(listener);
		noticeSb.setOnCheckedChangeListener(listener);
	}

	/**
	 * Chooses the flag by view id and stores cancel = !isChecked. Ids with no matching case fall
	 * through to default and change nothing.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.sb_praise:
					if (isChecked) {
						CancelNoticeDao.cancelPraise(NoticeEditActivity.this, false);
					} else {
						CancelNoticeDao.cancelPraise(NoticeEditActivity.this, true);
					}
					break;
				case R.id.sb_contribute:
					if (isChecked) {
						CancelNoticeDao.cancelContribute(NoticeEditActivity.this, false);
					} else {
						CancelNoticeDao.cancelContribute(NoticeEditActivity.this, true);
					}
					break;

				case R.id.sb_mark:
					if (isChecked) {
						CancelNoticeDao.cancelMark(NoticeEditActivity.this, false);
					} else {
						CancelNoticeDao.cancelMark(NoticeEditActivity.this, true);
					}
					break;

				case R.id.sb_comment:
					if (isChecked) {
						CancelNoticeDao.cancelComment(NoticeEditActivity.this, false);
					} else {
						CancelNoticeDao.cancelComment(NoticeEditActivity.this, true);
					}
					break;
				case R.id.sb_reprint:
					if (isChecked) {
						CancelNoticeDao.cancelEveryday(NoticeEditActivity.this, false);
					} else {
						CancelNoticeDao.cancelEveryday(NoticeEditActivity.this, true);
					}
					break;
				case R.id.sb_notice:
					if (isChecked) {
						CancelNoticeDao.cancelMessage(NoticeEditActivity.this, false);
					} else {
						CancelNoticeDao.cancelMessage(NoticeEditActivity.this, true);
					}
					break;
				default:
					break;
			}
		}
	};
}
