/*
 * Shows magazines in a two-page ViewPager: page 0 is the update list and page 1 the rank list,
 * each a pull-to-refresh list with paging. Tab taps move the pager, and page changes recolor the
 * tab labels by theme. getUpdateMook and getRankMook parse a page into a field and post a numbered
 * message. MyHandler then either replaces the adapter's data or appends to it, sets the footer
 * from isEnd and ends that list's refresh. Each list's pagination field must be set by a first
 * load before pull-up can request a following page.
 */
package activity;

import adapter.MagazineRankAdapter;
import adapter.MagazineUpdateAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.MookApi;
import bean.Pagination;
import bean.Theme;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshListView;

import db.ThemeDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.DeviceUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.MeizuUtil;
import utils.ToastUtil;

import widget.NormalListView;

public class DefaultMookActivity extends BaseActivity {

	private View leftView;
	private View rankClickView;
	private View updateClickView;
	private TextView rankTextView;
	private TextView updateTextView;
	private PullToRefreshListView updatePullListView;
	private PullToRefreshListView rankPullListView;
	private View rankView;
	private View updateView;
	private ViewPager viewPager;
	private MagazineRankAdapter magazineRankAdapter;
	private MagazineUpdateAdapter magazineUpdateAdapter;
	/**
	 * Pagination of each list's last response; null until that list has loaded once, which pull-up
	 * checks before asking for a next page.
	 */
	private Pagination rankPagination;
	private Pagination updatePagination;
	/**
	 * Each holds only the most recently fetched page, not everything shown; the adapters receive
	 * it through updateData or addData.
	 */
	private List<MookApi> rankApis;
	private List<MookApi> updateApis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_topic);
		findViews();
		setAction();
		init();
	}

	@Override
	public void findViews() {
		leftView = findViewById(R.id.ll_find_topic_left);
		viewPager = (ViewPager) findViewById(R.id.vp_find_topic);
		updateTextView = (TextView) findViewById(R.id.tv_find_update);
		rankTextView = (TextView) findViewById(R.id.tv_find_ranking);
		rankClickView = findViewById(R.id.ll_find_rank);
		updateClickView = findViewById(R.id.ll_find_update);
	}

	@Override
	public void setAction() {
		TextView top = (TextView) findViewById(R.id.tv_find_default_title);
		top.setText("杂 志");
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// With a smart bar the top frame and the fg view are hidden, the header is re-padded to 10
		// dp top and 5 dp bottom, and fg2 is set to 55 dp tall.
		if (MeizuUtil.hasSmartBar) {
			findViewById(R.id.fl_top).setVisibility(View.GONE);
			findViewById(R.id.ll_top).setPadding(0, DeviceUtil.dp2px(this, 10),
					0, DeviceUtil.dp2px(this, 5));
			findViewById(R.id.fg).setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DeviceUtil.dp2px(this, 55));
			findViewById(R.id.fg2).setLayoutParams(layoutParams);
		}
	}

	@Override
	public void init() {
		updateApis = new ArrayList<>();
		rankApis = new ArrayList<>();
		// The adapters start on these empty lists; the fields are reassigned on each response, so
		// new pages reach the adapters only through the handler.
		magazineUpdateAdapter = new MagazineUpdateAdapter(this, updateApis);
		magazineRankAdapter = new MagazineRankAdapter(this, rankApis);

		rankClickView.setOnClickListener(listener);
		updateClickView.setOnClickListener(listener);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				// Keeps the tab colors in step with the page, whether it was reached by swiping or
				// by a tab tap.
				cleanSelect();
				setSelectPosition(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	/**
	 * The rank tab opens page 1; any other view with this listener, which here is the update tab,
	 * opens page 0.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_find_rank:
				viewPager.setCurrentItem(1);
				break;
			default:
				viewPager.setCurrentItem(0);
				break;
			}
		}
	};

	/**
	 * Two fixed pages; each view is inflated on its first instantiateItem and cached in a field.
	 * destroyItem leaves it in the container, so later calls only return the cached view without
	 * adding it again.
	 */
	private PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			switch (position) {
			case 1:
				if (rankView == null) {
					rankView = getLayoutInflater().inflate(
							R.layout.item_pullrefresh, container, false);
					rankPullListView = (PullToRefreshListView) rankView
							.findViewById(R.id.lv_main);
					rankPullListView.setMode(PullToRefreshBase.Mode.BOTH);
					((NormalListView) rankPullListView.getRefreshableView())
							.setDividerHeight(0);
					((NormalListView) rankPullListView.getRefreshableView())
							.setSelector(R.color.white);
					rankPullListView.setAdapter(magazineRankAdapter);
					rankPullListView.setRefreshing();
					container.addView(rankView);
					rankPullListView
							.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
								@Override
								public void onPullDownToRefresh(
										PullToRefreshBase<NormalListView> refreshView) {
									getRankMook(1);
								}

								@Override
								public void onPullUpToRefresh(
										PullToRefreshBase<NormalListView> refreshView) {
									// With no pagination yet there is no next page, so message 5
									// just ends the refresh; otherwise, after page 2 for example,
									// page 3 is requested.
									if (rankPagination != null) {
										getRankMook(rankPagination.getPage() + 1);
									} else {
										sendMessage(5, null);
									}
								}
							});
				}
				return rankView;
			default:
				if (updateView == null) {
					updateView = getLayoutInflater().inflate(
							R.layout.item_pullrefresh, container, false);
					updatePullListView = (PullToRefreshListView) updateView
							.findViewById(R.id.lv_main);
					updateView
							.setBackgroundResource(R.color.itembg);
					((NormalListView) updatePullListView.getRefreshableView())
							.setDividerHeight(0);
					((NormalListView) updatePullListView.getRefreshableView())
							.setSelector(R.color.white);
					updatePullListView.setMode(PullToRefreshBase.Mode.BOTH);
					updatePullListView.setRefreshing();
					updatePullListView.setAdapter(magazineUpdateAdapter);
					container.addView(updateView);
					updatePullListView
							.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
								@Override
								public void onPullDownToRefresh(
										PullToRefreshBase<NormalListView> refreshView) {
									getUpdateMook(1);
								}

								@Override
								public void onPullUpToRefresh(
										PullToRefreshBase<NormalListView> refreshView) {

									// Same rule as the rank list, with message 6 ending the update
									// list's refresh.
									if (updatePagination != null) {
										getUpdateMook(updatePagination.getPage() + 1);
									} else {
										sendMessage(6, null);
									}
								}
							});
				}
				return updateView;
			}

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	/**
	 * Response page 1 posts 3 to replace the update adapter's data, and later pages post 4 to
	 * append; a nonzero code shows the server msg.
	 */
	private void getUpdateMook(int page) {
		HttpUtil.getDefaultMagazineUpdate(page, new HttpUtil.HttpRespond() {
			@Override
			public void respond(HTTPConfig.HttpResult result, String resultString) {
				try {
					JSONObject resultJson = new JSONObject(resultString);
					int code = resultJson.getInt("code");
					String msg = resultJson.getString("msg");
					if (code == 0) {
						updateApis = JSON.parseArray(
								resultJson.getJSONObject("data").getString(
										"list"), MookApi.class);
						updatePagination = JSON
								.parseObject(resultJson.getJSONObject("data")
										.getString("pagination"),
										Pagination.class);
						if (updatePagination.getPage() == 1) {
							sendMessage(3, null);
						} else {
							sendMessage(4, null);
						}
					} else {
						sendMessage(0, msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					sendMessage(0, getResources()
							.getString(R.string.connect_err));
				}
				// Sent after success or failure, so the update list's refresh indicator always
				// stops.
				sendMessage(6, null);
			}
		});
	}

	/**
	 * Same flow as getUpdateMook for the rank list: page 1 posts 1 to replace, later pages post 2
	 * to append, and 5 always ends its refresh.
	 */
	private void getRankMook(int page) {
		HttpUtil.getDefaultMagazineRank(page, new HttpUtil.HttpRespond() {
			@Override
			public void respond(HTTPConfig.HttpResult result, String resultString) {
				try {
					JSONObject resultJson = new JSONObject(resultString);
					int code = resultJson.getInt("code");
					String msg = resultJson.getString("msg");
					if (code == 0) {
						rankApis = JSON
								.parseArray(resultJson.getJSONObject("data")
										.getString("list"), MookApi.class);
						rankPagination = JSON
								.parseObject(resultJson.getJSONObject("data")
										.getString("pagination"),
										Pagination.class);
						if (rankPagination.getPage() == 1) {
							sendMessage(1, null);
						} else {
							sendMessage(2, null);
						}
					} else {
						sendMessage(0, msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					sendMessage(0, getResources()
							.getString(R.string.connect_err));
				}
				sendMessage(5, null);
			}
		});
	}

	// 取消所有选中
	private void cleanSelect() {
		// Both labels go back to gray so that setSelectPosition can highlight just one.
		updateTextView.setTextColor(getResources().getColor(
				R.color.font_main_top_gray));
		rankTextView.setTextColor(getResources().getColor(
				R.color.font_main_top_gray));
	}

	// 定制选中颜色
	private void setSelectPosition(int position) {
		// Clearing first leaves exactly one label colored: position 1 is the rank label and any
		// other position the update label.
		cleanSelect();
		switch (position) {
		case 1:
			// The dark theme uses the dark variant of the highlight blue.
			if (ThemeDao.getTheme(this).equals(Theme.DARK)) {
				rankTextView.setTextColor(getResources().getColor(
						R.color.new_blue_dark));
			} else {
				rankTextView.setTextColor(getResources().getColor(
						R.color.new_blue));
			}
			break;
		default:
			if (ThemeDao.getTheme(this).equals(Theme.DARK)) {
				updateTextView.setTextColor(getResources().getColor(
						R.color.new_blue_dark));
			} else {
				updateTextView.setTextColor(getResources().getColor(
						R.color.new_blue));
			}
			break;
		}
	}

	/**
	 * Initialised with the other fields when the activity is constructed, so it exists before any
	 * request can post to it.
	 */
	private MyHandler handler = new MyHandler(this);

	/**
	 * Codes: 0 toasts obj; 1 and 2 replace or append rank data; 3 and 4 do the same for update; 5
	 * and 6 end the rank or update refresh.
	 */
	private void sendMessage(int type, Object obj) {
		Message msg = Message.obtain();
		msg.what = type;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	private static class MyHandler extends Handler {
		WeakReference<DefaultMookActivity> reference;

		MyHandler(DefaultMookActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				DefaultMookActivity activity = reference.get();
				String msgStr = (String) msg.obj;
				switch (msg.what) {
				case 0:
					ToastUtil.getToastError(msgStr, activity);
					break;
				case 1:
					activity.magazineRankAdapter.updateData(activity.rankApis);
					// isEnd 0 means more pages remain, so the load-more footer is shown; any other
					// value hides it.
					if (activity.rankPagination.getIsEnd() == 0) {
						activity.rankPullListView.setCanShowFooter(true);
					} else {
						activity.rankPullListView.setCanShowFooter(false);
					}
					break;
				case 2:
					activity.magazineRankAdapter.addData(activity.rankApis);
					if (activity.rankPagination.getIsEnd() == 0) {
						activity.rankPullListView.setCanShowFooter(true);
					} else {
						activity.rankPullListView.setCanShowFooter(false);
					}
					break;
				case 3:
					activity.magazineUpdateAdapter.updateData(activity.updateApis);
					if (activity.updatePagination.getIsEnd() == 0) {
						activity.updatePullListView.setCanShowFooter(true);
					} else {
						activity.updatePullListView.setCanShowFooter(false);
					}
					break;
				case 4:
					activity.magazineUpdateAdapter.addData(activity.updateApis);
					if (activity.updatePagination.getIsEnd() == 0) {
						activity.updatePullListView.setCanShowFooter(true);
					} else {
						activity.updatePullListView.setCanShowFooter(false);
					}
					break;
				case 5:
					// Ends the rank list's refresh, whether it was started by pull-down, pull-up
					// or a failed request.
					activity.rankPullListView.onRefreshComplete();
					break;
				case 6:
					activity.updatePullListView.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
