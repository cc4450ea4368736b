/*
 * Shows the article list of a "find" party, with a zoomable image header that reloads page 1 when
 * pulled far enough and a top bar that fades in once the list scrolls past the header. init parses
 * the intent's data URI into hashMap and wires the zoom, scroll and pull-up listeners.
 * getArticleList fetches a page and posts numbered messages to MyHandler, which fills the header,
 * replaces or appends adapter data and sets the footer. Colors start from the intent extras and
 * are replaced by the party's colors when a response carries a party. The circular progress bar
 * marks a load in progress and is reset by the handler on every message.
 */
package activity;

import adapter.PartyArticleAdapter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ArticleApi;
import bean.Pagination;
import bean.Party;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshPullZoomListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.AnimUtil;
import utils.ClickUtil;
import utils.ColorUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import widget.CircularProgressBar;
import widget.ImgListView;
import widget.SimpleImageView;

/**
 * 发现——>文章
 */
public class FindArticleActivity extends BaseActivity {

	/**
	 * Holds only the most recently fetched page, which the handler passes to the adapter to
	 * replace or extend its data.
	 */
	private List<ArticleApi> dateList;
	private Pagination pagination;
	private PullToRefreshPullZoomListView pullListView;
	private PartyArticleAdapter adapter;
	private String color, fontColor;
	private View headView, left, topView;
	private SimpleImageView background;
	private TextView titleView, contentView,leftTv;
	private ImageView leftView;
	private Party party;
	private Dialog loadingDialog;
	private AlphaAnimation alphaOut, alphaIn;
	private CircularProgressBar bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_acticle);
		findViews();
		setAction();
		init();
		// Marks the header progress bar as loading, so zoom gestures do not move its arc during
		// the first request.
		bar.setState(true);
		getArticleList(1);
	}

	@Override
	public void findViews() {
		pullListView = (PullToRefreshPullZoomListView) findViewById(R.id.lv_party_article);
		pullListView.getRefreshableView().setDividerHeight(0);
		loadingDialog = DialogUtil.createLoadingDialog(this);
		// The footer stays hidden until a response reports that more pages exist.
		pullListView.setCanShowFooter(false);
		pullListView.getRefreshableView().setHeaderViewAndImageView(R.layout.header_find_article, R.id.iv_find_article_bg);
		// Only pulling from the end triggers the refresh listener; refreshing from the top goes
		// through the header zoom gesture instead.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		headView = pullListView.getRefreshableView().getHeadView();
		titleView = (TextView) headView.findViewById(R.id.tv_find_article_title);
		contentView = (TextView) headView.findViewById(R.id.tv_find_article_content);
		background = (SimpleImageView) headView.findViewById(R.id.iv_find_article_bg);
		leftView = (ImageView) findViewById(R.id.iv_find_article_left);
		topView = findViewById(R.id.fl_article_top);
		bar = (CircularProgressBar) headView.findViewById(R.id.cp_article);
		left = findViewById(R.id.ll_party_left);
		leftTv = (TextView) findViewById(R.id.tv_left_back);
		alphaIn = AnimUtil.getInAlphaAnimation();
		alphaOut = AnimUtil.getOutAlphaAnimation();

	}

	@Override
	public void setAction() {
		ClickUtil.finishActivity(left, this);
	}

	@Override
	public void init() {
		color = getIntent().getStringExtra("color");
		fontColor = getIntent().getStringExtra("f_color");
		String url = getIntent().getDataString();
		// The "id" entry of this map selects the party for every request, so the data URI must
		// carry it.
		hashMap = SchemeUtil.getUrlMap(url);

		dateList = new ArrayList<>();
		adapter = new PartyArticleAdapter(this, dateList, color, fontColor);
		pullListView.setAdapter(adapter);
		pullListView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(color));
		pullListView.getRefreshableView().setOnZoomListener(new ImgListView.OnZoomListener() {
			@Override
			public void zoomScale(float scale) {
				// While a load is running the arc is left alone; otherwise it tracks the stretch,
				// e.g. scale 1.3 gives (0.3 × 2.7 × 300) = 243.
				if (!bar.getState()) {
					currentScale = scale;
					bar.setEndRangle((int) ((scale - 1) * 2.7 * 300));
				}
			}
			@Override
			public void backScale() {
				// Releasing after stretching to at least 1.3 starts a reload of page 1; resetting
				// currentScale to 0 stops a later small release from repeating it.
				if (currentScale >= 1.3) {
					bar.setState(true);
					getArticleList(1);
					currentScale = 0;
				}
			}
		});


		alphaIn.setAnimationListener(new AlphaAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility is set only when the fade ends, so the bar stays in its final state
				// after the animation clears.
				topView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		alphaOut.setAnimationListener(new AlphaAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				topView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		pullListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Near the top the header image is visible, so the top bar fades out and the back
				// control turns white; further down the bar fades in with dark controls.
				if (firstVisibleItem <= 1) {
					if (topView.getVisibility() == View.VISIBLE) {
						// A fade is only started if the same fade is not already running, so
						// repeated scroll events do not restart it.
						if (!alphaOut.hasStarted() || alphaOut.hasEnded()) {
							leftView.setImageResource(R.mipmap.magazine_back);
							leftTv.setTextColor(getResources().getColor(R.color.white));
							topView.clearAnimation();
							topView.startAnimation(alphaOut);
						}
					}
				} else {
					if (topView.getVisibility() != View.VISIBLE
							&& (!alphaIn.hasStarted() || alphaIn.hasEnded())) {
						leftView.setImageResource(R.mipmap.back_black);
						leftTv.setTextColor(getResources().getColor(R.color.font_main_top_black));
						topView.clearAnimation();
						topView.startAnimation(alphaIn);
					}
				}
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ImgListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ImgListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ImgListView> refreshView) {
				if (pagination != null) {
					getArticleList(pagination.getPage() + 1);
				}
			}
		});
	}

	private void setParty() {
		// The header shows party details only for page 1 and only when the response carried a
		// party.
		if (pagination.getPage() == 1 && party != null) {
			titleView.setText(party.getTitle());
			contentView.setText(party.getDesc());
			ImageUtil.setImage(background, party.getImage());
		}
	}

	private void getArticleList(int getPage) {
		HttpUtil.getFindArticle(getPage, hashMap.get("id").toString(), new HttpUtil.HttpRespond() {
			@Override
			public void respond(HTTPConfig.HttpResult result, String resultString) {
				// Dismissed first so the dialog closes whatever the outcome.
				loadingDialog.dismiss();
				try {
					JSONObject resultJson = new JSONObject(resultString);
					int code = resultJson.getInt("code");
					String msg = resultJson.getString("msg");
					if (code == 0) {
						dateList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), ArticleApi.class);
						pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
						party = JSON.parseObject(resultJson.getJSONObject("data").getString("party"), Party.class);
						// A returned party overrides the colors from the intent, and the adapter
						// is given the colors before the handler redraws rows.
						if (party != null) {
							color = party.getColor();
							fontColor = party.getFontColor();
						}
						adapter.setColor(color, fontColor);
						// Page 1 goes to message 1, which replaces the adapter data; later pages
						// go to message 2, which appends.
						if (pagination.getPage() == 1) {
							sendMessage(1, null);
						} else {
							sendMessage(2, null);
						}
					} else {
						sendMessage(0, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(0, getResources().getString(R.string.connect_err));
				}
				// Sent after every outcome so the pull-up indicator always stops.
				sendMessage(3, null);
			}
		});
	}

	private MyHandler handler = new MyHandler(this);
	private static class MyHandler extends Handler {
		WeakReference<FindArticleActivity> reference;
		MyHandler(FindArticleActivity activity) {
			reference = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			try {
				FindArticleActivity activity = reference.get();
				String msgString = (String) msg.obj;
				// Every message ends the loading state of the progress bar, including errors.
				activity.bar.reset();
				switch (msg.what) {
					case 0:
						ToastUtil.getToastError(msgString, activity);
						break;
					case 1:
						activity.setParty();
						activity.adapter.updateData(activity.dateList);
						// An isEnd of 0 means more pages exist, so the load-more footer is shown.
						if (activity.pagination.getIsEnd() == 0) {
							activity.pullListView.setCanShowFooter(true);
						} else activity.pullListView.setCanShowFooter(false);
						activity.pullListView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(activity.color));
						break;
					case 2:
						activity.adapter.addData(activity.dateList);
						if (activity.pagination.getIsEnd() == 0) {
							activity.pullListView.setCanShowFooter(true);
						} else activity.pullListView.setCanShowFooter(false);
						activity.pullListView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(activity.color));
						break;
					case 3:
						activity.pullListView.onRefreshComplete();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shared by the two zoom callbacks: zoomScale stores the latest stretch and backScale reads it
	 * on release.
	 */
	private float currentScale;
	private HashMap<String, Object> hashMap;
	/**
	 * Posts a code and optional text to the handler created on the main thread, which applies it
	 * to the views.
	 */
	private void sendMessage(int what, Object object) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = object;
		handler.sendMessage(message);
	}

}
