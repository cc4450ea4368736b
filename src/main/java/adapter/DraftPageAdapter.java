/*
 * Presents one draft as a two-page swipeable row: page 0 is a card with title, update time, word
 * count, sync marker and cover image, and page 1 is a narrow delete panel. Both click listeners
 * rely on the MyViewPager supplied through setMyViewPager. Tapping the card opens an editor only
 * while page 0 is current and otherwise scrolls back, and the delete panel scrolls back before
 * asking DraftActivity to confirm deletion.
 */
package adapter;

import activity.DraftActivity;
import activity.EditArticleActivity;
import activity.NewArticleEditActivity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.orange.maichong.bean.DraftApi;

import com.orange.garlalor.R;

import utils.ImageUtil;
import utils.TimeUtil;

import widget.MyViewPager;
import widget.SimpleImageView;

public class DraftPageAdapter extends PagerAdapter {
	private DraftApi gt;
	/**
	 * These hold the views from the most recent instantiateItem call and are overwritten each time
	 * a page is rebuilt.
	 */
	View leftView, rightView, tb;
	TextView fontNum, title, time;
	SimpleImageView bgImage;
	private MyViewPager myViewPager;
	private DraftActivity activity;

	public DraftPageAdapter(DraftActivity acti, DraftApi gt) {
		activity = acti;
		this.gt = gt;
	}

	public void setMyViewPager(MyViewPager m) {
		myViewPager = m;

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return arg0 == arg1;
	}

	@Override
	public float getPageWidth(int position) {
		// Page 1 takes roughly 0.222 of the pager width, so it shows beside the full-width card;
		// every other position uses the default width.
		return position == 1 ? (float) 0.222222222f : super.getPageWidth(position);
	}

	@Override
	public int getItemPosition(Object object){
		// Marking every page as changed makes the pager rebuild both pages from the current draft
		// whenever the data set changes.
		return POSITION_NONE;
	}
	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (position == 0) {
			leftView = activity.getLayoutInflater().inflate(R.layout.item_draft_left, (ViewPager) container, false);
			title = (TextView) leftView.findViewById(R.id.tv_item_draft_title);
			time = (TextView) leftView.findViewById(R.id.tv_item_draft_time);
			fontNum = (TextView) leftView.findViewById(R.id.tv_item_draft_font_num);
			bgImage = (SimpleImageView) leftView.findViewById(R.id.iv_item_draft);
			title.setText(gt.getTitle());
			tb=leftView.findViewById(R.id.tb);
			// The marker shows only when hasSync equals 1; any other value hides it.
			if(gt.getHasSync()==1){
				tb.setVisibility(View.VISIBLE);
			}else{
				tb.setVisibility(View.GONE);
			}
			time.setText(TimeUtil.getTime(gt.getUpdatedAt(), "yyyy年MM月dd日 HH:mm:ss"));
			fontNum.setText(activity.getResources().getString(R.string.font_num) + gt.getWordsCount());
			// A null or empty image path falls back to a plain blue fill.
			if (gt.getImage() != null && !gt.getImage().equals("")) {
				ImageUtil.setImage(bgImage, gt.getImage());
			} else {
				bgImage.setImageResource(R.color.blue);
			}
			leftView.setOnClickListener(listener);
			((ViewPager) container).addView(leftView);
			return leftView;
		} else {
			rightView = activity.getLayoutInflater().inflate(R.layout.item_draft_right, (ViewPager) container, false);
			rightView.setOnClickListener(deleteClick);
			((ViewPager) container).addView(rightView);
			return rightView;
		}
	}

	private View.OnClickListener deleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// Snapping back to page 0 closes the delete panel before the dialog appears.
			if (myViewPager != null) {
				myViewPager.setCurrentItem(0);
			}
			activity.showDeleteDialog(gt.getUniqueDraft());
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// If setMyViewPager was never called, taps on the card do nothing.
			if (myViewPager != null) {
				if (myViewPager.getCurrentItem() == 0) {
					// Drafts without article HTML open EditArticleActivity and all others open
					// NewArticleEditActivity; both receive the draft under the key "gt" with
					// request code 22.
					if(gt.getArticleHtml()==null){
						Intent intent = new Intent(activity, EditArticleActivity.class);
						intent.putExtra("gt", gt);
						activity.startActivityForResult(intent, 22);
					}else{
						Intent intent = new Intent(activity, NewArticleEditActivity.class);
						intent.putExtra("gt", gt);
						activity.startActivityForResult(intent, 22);
					}
					
				} else {
					// A tap while the delete panel is showing only scrolls back to the card.
					myViewPager.setCurrentItem(0);
				}
			}
		}
	};
}
