/*
 * Shows one user's profile: a pull-to-zoom header with avatar, background, name, signature and
 * follow and fan counts, above a list with three tabs for subscriptions, works and timeline. The
 * profile id is taken from the "id" parameter of the launching intent's data URL. Each HTTP
 * callback parses JSON into fields and then posts a numbered message to MyHandler, which pushes
 * those fields into adapters and views. Pulling up loads the next page of the checked tab.
 * Releasing a pull-zoom that went far enough reloads the profile and the checked tab from page 1.
 * A follow button and a top bar fade in and out depending on where the avatar sits on screen.
 */
package activity;

import adapter.UserDynamicAdapter;
import adapter.UserSubscribeAdapter;
import adapter.WorksAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import bean.MainShowList;
import bean.Pagination;
import bean.RecommendApi;
import bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshPullZoomListView;

import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.ActivityUtil;
import utils.DeviceUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.NumUtil;
import utils.OauthUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import widget.CircularProgressBar;
import widget.ImgListView;
import widget.SimpleCircleImageView;
import widget.SimpleImageView;

public class PersonActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		// Runs before init(), which compares the profile id with UserDao.LOGIN_USER to decide
		// whether this is the signed-in user's own profile.
		UserDao.init(this);
		// findViews must come before init because init attaches listeners to the views it looks
		// up; getUserInfo needs the hashMap that init fills.
		findViews();
		init();
		getUserInfo();
		// While the bar's state is true, zoomScale stops redrawing its arc and recording sc; every
		// handled message calls bar.reset().
		bar.setState(true);
		// An "au" extra of 1 asks for the works tab. The works adapter is only built in setUser
		// once the user info arrives, so p stays 1 until setUser selects the works tab again and
		// clears it.
		p=getIntent().getIntExtra("au",0);
		if(p==1){
			setSelectPosition(1);
		}else{
			setSelectPosition(0);
			getSubscribe(1);
		}
	}

	@Override
	public void findViews() {
		listView = (PullToRefreshPullZoomListView) findViewById(R.id.lv_person);

		// 下拉伸缩
		listView.getRefreshableView().setHeaderViewAndImageView(R.layout.header_person, R.id.iv_person_bg);
		listView.getRefreshableView().setDividerHeight(0);
		// Only pull-up is wired to loading; pulling down drives the zoom header instead.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The footer stays hidden until a loaded page reports that more pages exist (isEnd != 1).
		listView.setCanShowFooter(false);
		topView = (View) findViewById(R.id.ll_person_top);
		// Views inside the zoom header are looked up in headView; the back arrow, title and follow
		// button belong to the activity's fixed top bar.
		headView = listView.getRefreshableView().getHeadView();
		bar = (CircularProgressBar) headView.findViewById(R.id.cp_person);
		nameTextView = (TextView) headView.findViewById(R.id.tv_person_name);
		noteTextView = (TextView) headView.findViewById(R.id.tv_person_note);
		followTextView = (TextView) headView.findViewById(R.id.tv_person_attention);
		fansTextView = (TextView) headView.findViewById(R.id.tv_person_fans);
		optionView = (ImageView) findViewById(R.id.iv_person_option);
		loadingDialog = DialogUtil.createLoadingDialog(this);
		subView = (RadioButton) headView.findViewById(R.id.rb_person_subscribe);
		workView = (RadioButton) headView.findViewById(R.id.rb_person_works);
		remView = (RadioButton) headView.findViewById(R.id.rb_person_dynamic);
		personBg = (SimpleImageView) headView.findViewById(R.id.iv_person_bg);
		personIcon = (SimpleCircleImageView) headView.findViewById(R.id.iv_person_head);
		topFg = headView.findViewById(R.id.v_person_fg);
		topAttention = (TextView) headView.findViewById(R.id.tv_person_top_attention);
		topFans = (TextView) headView.findViewById(R.id.tv_person_top_fans);
		topNote = (TextView) headView.findViewById(R.id.tv_person_top_note);
		topLinearLayout = (LinearLayout) headView.findViewById(R.id.ll_person_top_note);
		attentionView = headView.findViewById(R.id.ll_person_attention);
		fansView = headView.findViewById(R.id.ll_person_fans);
		topFont = (TextView) findViewById(R.id.tv_person_create);
		topClick = (View) headView.findViewById(R.id.ll_person_top_click);
		personMore=(ImageView)headView.findViewById(R.id.iv_person_more);
		left=(ImageView)findViewById(R.id.iv_person_back);
		// One-second fades used by onScroll to show and hide the top bar.
		alphaIn = new AlphaAnimation(0, 1);
		alphaIn.setDuration(1000);
		alphaOut = new AlphaAnimation(1, 0);
		alphaOut.setDuration(1000);
	}

	@Override
	public void setAction() {

	}

	@Override
	public void init() {
		// These lists are created before the adapters below so that each adapter receives a
		// non-null list.
		mainShowLists=new ArrayList<List<MainShowList>>();
		recommendApis=new ArrayList<RecommendApi>();
		String dataString = getIntent().getDataString();
		// Every request, and the own-profile checks, read hashMap.get("id"), so the launching URL
		// has to carry an id parameter.
		hashMap = SchemeUtil.getUrlMap(dataString);
		subscribeList = new ArrayList<MainShowList>();
		showLists=new ArrayList<MainShowList>();
		// On the signed-in user's own profile, the subscribe adapter gets true and the follow
		// button is hidden; INVISIBLE keeps its space in the top bar.
		if (UserDao.LOGIN_USER != null && hashMap.get("id").toString().equals(UserDao.LOGIN_USER.getId())) {
			subscribeAdapter = new UserSubscribeAdapter(this, subscribeList, true);
			dynamicAdapter=new UserDynamicAdapter(this,recommendApis);
			optionView.setVisibility(View.INVISIBLE);
		} else {
			subscribeAdapter = new UserSubscribeAdapter(this, subscribeList, false);
			dynamicAdapter=new UserDynamicAdapter(this,recommendApis);
			optionView.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(subscribeAdapter);
		// All three tab buttons share one listener, which acts only on the button that becomes
		// checked.
		subView.setOnCheckedChangeListener(checkedChangeListener);
		workView.setOnCheckedChangeListener(checkedChangeListener);
		remView.setOnCheckedChangeListener(checkedChangeListener);

		// 监听加载更多
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ImgListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ImgListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ImgListView> refreshView) {
				try {
					if (subView.isChecked()) {
						if (subPagination != null) {
							// Asks for the page after the last one received. A null pagination
							// means the first page has not arrived, so the pull-up is only ended.
							getSubscribe(subPagination.getPage() + 1);
						} else {
							sendMessage(10, null);
						}
					} else if (workView.isChecked()) {
						if (workPagination != null) {
							getWorks(workPagination.getPage() + 1);
						} else {
							sendMessage(10, null);
						}
					} else {
						if (recPagination != null) {
							getTimeLine(recPagination.getPage() + 1);
						} else {
							sendMessage(10, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 监听淡入淡现
		alphaIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 动画开始
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The top bar's visibility changes only when a fade ends, so onScroll's visibility
				// checks see the old state while a fade is still running.
				topView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// 动画重复
			}
		});
		alphaOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 动画开始
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				topView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// 动画重复
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The avatar's y position in the window is compared with the status-bar height.
				// Once the avatar has scrolled above the status bar, the top bar fades in with
				// dark icons; otherwise it fades out with white icons.
				int[] location = new int[2];
				personIcon.getLocationInWindow(location);
				if (location[1] < DeviceUtil.getStatusBarHeight(PersonActivity.this)) {
					if (user != null) {
						if (topView.getVisibility() != View.VISIBLE) {
							left.setImageResource(R.mipmap.back_black);
							topFont.setTextColor(getResources().getColor(R.color.person_top_font));
							optionView.setImageResource(R.mipmap.add_attention_gray);
							topView.clearAnimation();
							topView.startAnimation(alphaIn);

						}
						// This runs on every scroll event, even when the bar is already shown, so
						// the icon follows changes to user.isFollowed().
						if (user.isFollowed()) {
							optionView.setImageResource(R.mipmap.cancel_attention_gray);
						} else {
							optionView.setImageResource(R.mipmap.add_attention_gray);
						}
					}
				} else {
					// A fade-out starts only while the bar is visible and no fade-out is in
					// progress (never started, or already ended), so repeated scroll events do not
					// restart it.
					if (topView.getVisibility() == View.VISIBLE && (!alphaOut.hasStarted() || alphaOut.hasEnded())) {
						left.setImageResource(R.mipmap.magazine_back);
						topFont.setTextColor(getResources().getColor(R.color.white));
						optionView.setImageResource(R.mipmap.add_attention_white);
						topView.clearAnimation();
						topView.startAnimation(alphaOut);
					}
					if (user != null) {
						if(user.isFollowed()){
							optionView.setImageResource(R.mipmap.cancel_attention_white);
						}else{
							optionView.setImageResource(R.mipmap.add_attention_white);
						}
					}
				}
			}
		});
		// Touching the overlay collapses the expanded signature panel and brings back the follow
		// and fan counts; returning true consumes the touch.
		topFg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				topFg.setVisibility(View.GONE);
				attentionView.setVisibility(View.VISIBLE);
				fansView.setVisibility(View.VISIBLE);
				personMore.setImageResource(R.mipmap.person_more);
				topLinearLayout.setVisibility(View.GONE);
				return true;
			}
		});
		// Touching the expanded panel itself collapses it in the same way as touching the overlay.
		topLinearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				topFg.setVisibility(View.GONE);
				attentionView.setVisibility(View.VISIBLE);
				fansView.setVisibility(View.VISIBLE);
				personMore.setImageResource(R.mipmap.person_more);
				topLinearLayout.setVisibility(View.GONE);
				return true;
			}
		});
		listView.getRefreshableView().setOnZoomListener(new ImgListView.OnZoomListener() {

			@Override
			public void zoomScale(float scale) {
				// While no load is running, the zoom scale sets the progress arc to
				// (scale-1)*2.5*300; for example, scale 1.2 gives 0.2*750 = 150. The value is also
				// kept in sc.
				if(bar.getState()==false){
					sc = scale;
					bar.setEndRangle((int)((scale-1)*2.5*300));
				}
			}

			@Override
			public void backScale() {
				// On release, a pull that last recorded a scale of at least 1.4 reloads the
				// profile and page 1 of the checked tab. sc is reset to 0 so that a later release
				// with no new pull does not reload again.
				if (sc >= 1.4) {
					bar.setState(true);
					getUserInfo();
					if(subView.isChecked()){
						getSubscribe(1);
					}else if(workView.isChecked()){
						getWorks(1);
					}else{
						getTimeLine(1);
					}
					sc = 0;
				}
			}
		});

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the finish() override, which may relaunch MainActivity.
				finish();
			}
		});
	}

	/**
	 * 获取用户订阅
	 * 
	 * @param page
	 */
	private void getSubscribe(int page) {
		// On code 0, subscribeList is replaced with only the newly received page. The handler then
		// either replaces the adapter data (message 1, page 1) or appends that page to it (message
		// 2). A non-zero code shows the server's msg. Message 10 ends the pull-up in both of these
		// cases; the catch branch sends only the error.
		HttpUtil.getSubscribe(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {
			@Override
			public void respond(HTTPConfig.HttpResult result, String resultString) {
				// 关闭加载对话框
				loadingDialog.dismiss();
				try {
					JSONObject resultJson = new JSONObject(resultString);
					int code = resultJson.getInt("code");
					String msg = resultJson.getString("msg");
					if (code == 0) {
						subscribeList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MainShowList.class);
						subPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
						if (subPagination.getPage() == 1) {
							sendMessage(1, null);
						} else {
							sendMessage(2, null);
						}
					} else {
						sendMessage(0, msg);
					}
					sendMessage(10, null);
				} catch (Exception e) {
					e.printStackTrace();
					// Covers malformed JSON and missing keys as well as an empty response string.
					sendMessage(0, getResources().getString(R.string.connect_err));
				}
			}
		});
	}

	/**
	 * 获取个人信息
	 */
	private void getUserInfo() {
		// On success the user field is replaced, and message 7 runs setUser on the handler so the
		// header views are redrawn from it.
		HttpUtil.getUserInfo(hashMap.get("id").toString(),new HttpUtil.HttpRespond() {
			@Override
			public void respond(HTTPConfig.HttpResult result, String resultString) {
				try {
					JSONObject resultJson = new JSONObject(resultString);
					int code = resultJson.getInt("code");
					String msg = resultJson.getString("msg");
					if (code == 0) {
						user = JSON.parseObject(resultJson.getString("data"), User.class);
						sendMessage(7, null);
					} else {
						sendMessage(0, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(0, getResources().getString(R.string.connect_err));
				}
			}
		});
	}

	/**
	 * Checks the tab's button, swaps in that tab's adapter, and requests page 1 only when the tab
	 * has no pagination yet; switching back to a loaded tab reuses its data. Any position other
	 * than 0 or 1 selects the timeline.
	 */
	private void setSelectPosition(int position) {
		switch (position) {
		case 0:
			subView.setChecked(true);
			listView.setAdapter(subscribeAdapter);
			if(subPagination==null){
				getSubscribe(1);
			}
			break;
		case 1:
			workView.setChecked(true);
			listView.setAdapter(worksAdapter);
			if(workPagination==null){
				getWorks(1);
			}
			break;
		default:
			remView.setChecked(true);
			listView.setAdapter(dynamicAdapter);
			if(recPagination==null){
				getTimeLine(1);
			}
			break;
		}
	}

	/**
	 * 设置用户
	 */
	public void setUser() {
		// Does nothing until user info has arrived, for example when result code 26 comes in
		// first.
		if (user != null) {
			ImageUtil.setImage(personBg, user.getBgsrc());
			ImageUtil.setImage(personIcon, user.getAvatar());
			nameTextView.setText(user.getNickname());
			if(user.getSignature()!=null&&!user.getSignature().equals("")){
				noteTextView.setText(user.getSignature());
				topNote.setText(user.getSignature());
			}else{
				noteTextView.setText(user.getSignature());
				topNote.setText(user.getSignature());
			}
			// The works adapter is built once, the first time user info arrives, with the
			// own-profile flag and the background image. Later reloads keep it, and message 9
			// updates its background.
			if (worksAdapter == null) {
				if (UserDao.LOGIN_USER != null && hashMap.get("id").toString().equals(UserDao.LOGIN_USER.getId())) {
					worksAdapter = new WorksAdapter(this, mainShowLists, user, true,user.getBgsrc());
				} else {
					worksAdapter = new WorksAdapter(this, mainShowLists, user, false,user.getBgsrc());
				}
			}
			if(p==1){
				setSelectPosition(1);
				p=0;
			}
			// Each count is formatted by NumUtil and followed by its label, and is shown both in
			// the header and in the expanded panel.
			topAttention.setText(NumUtil.getNum(user.getFollowCount()) + getResources().getString(R.string.attention));
			topFans.setText(NumUtil.getNum(user.getFansCount()) + getResources().getString(R.string.fans));
			followTextView.setText(NumUtil.getNum(user.getFollowCount()) + getResources().getString(R.string.attention));
			fansTextView.setText(NumUtil.getNum(user.getFansCount()) + getResources().getString(R.string.fans));
			// The listeners are re-created on every setUser call and read the user field at click
			// time, so they always use the latest profile.
			followTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PersonActivity.this, AttentionActivity.class);
					intent.putExtra("url", user.getLink());
					startActivity(intent);
				}
			});
			fansTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PersonActivity.this, FansActivity.class);
					intent.putExtra("url", user.getLink());
					startActivity(intent);
				}
			});
			if (user.isFollowed()) {
				optionView.setImageResource(R.mipmap.cancel_attention_white);
			} else {
				optionView.setImageResource(R.mipmap.add_attention_white);
			}
			// The click follows or unfollows according to the followed flag at that moment; the
			// success callbacks flip the flag and redraw.
			optionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (user.isFollowed()) {
						unFollow();
					} else {
						follow();
					}
				}
			});
			// Expands the signature panel to the device's full height, shows the overlay and hides
			// the counts until a touch collapses it again.
			topClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topFg.setVisibility(View.VISIBLE);
					attentionView.setVisibility(View.GONE);
					fansView.setVisibility(View.GONE);
					personMore.setImageResource(R.mipmap.tz);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.getDeviceHeight(PersonActivity.this));
					topLinearLayout.setVisibility(View.VISIBLE);
					topLinearLayout.setLayoutParams(layoutParams);
				}
			});
			personBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ImageUtil.images is cleared to a single entry before the slideshow opens
					// through the app's own URI scheme, which also carries the image in its src
					// query.
					ImageUtil.images.clear();
					ImageUtil.images.add(user.getBgsrc());
					Intent intent = new Intent();
					Uri uri = Uri.parse("garlalor://imageSlideShow?src="+user.getBgsrc());
					intent.setAction("android.intent.action.VIEW");
					intent.setData(uri);
					startActivity(intent);
				}
			});
			personIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageUtil.images.clear();
					ImageUtil.images.add(user.getAvatar());
					Intent intent = new Intent();
					Uri uri = Uri.parse("garlalor://imageSlideShow?src="+user.getAvatar());
					intent.setAction("android.intent.action.VIEW");
					intent.setData(uri);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 关注
	 */
	private void follow() {
		// Without a signed-in user, only the login dialog is shown and no request is sent.
		if (UserDao.LOGIN_USER == null) {
			OauthUtil.showLoginDialog(PersonActivity.this, listView);
		} else {
			HttpUtil.addFollow(user.getId(), "user", new HttpUtil.HttpRespond() {
				@Override
				public void respond(HTTPConfig.HttpResult result, String resultString) {
					try {
						loadingDialog.dismiss();
						JSONObject resultJson = new JSONObject(resultString);
						int code = resultJson.getInt("code");
						String msg = resultJson.getString("msg");
						if (code == 0) {
							// The followed flag is set locally before the redraw (message 7) and
							// the success toast (message 11), so the button changes without
							// reloading the profile.
							user.setFollowed(true);
							sendMessage(7, null);
							sendMessage(11, "关注成功");
						} else {
							sendMessage(0, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendMessage(0, getResources().getString(R.string.connect_err));
					}
				}
			});
		}
	}

	/**
	 * 取消关注
	 */
	private void unFollow() {
		if (UserDao.LOGIN_USER==null) {
			OauthUtil.showLoginDialog(PersonActivity.this, listView);
		} else {
			HttpUtil.cancelFollow(user.getId(), "user", new HttpUtil.HttpRespond() {
				@Override
				public void respond(HTTPConfig.HttpResult result, String resultString) {
					try {
						loadingDialog.dismiss();
						JSONObject resultJson = new JSONObject(resultString);
						int code = resultJson.getInt("code");
						String msg = resultJson.getString("msg");
						if (code == 0) {
							// Unlike follow, this callback also ends any pull-to-refresh in
							// progress, and does so whether the request succeeded or failed.
							user.setFollowed(false);
							sendMessage(7, null);
							sendMessage(11, "取消关注成功");
						} else {
							sendMessage(0, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendMessage(0, getResources().getString(R.string.connect_err));
					}
					listView.onRefreshComplete();
				}
			});
		}
	}


	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking events are ignored. The progress bar enters its loading state only for a
			// tab whose first page has not been loaded yet.
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.rb_person_subscribe:
					if(subPagination == null){
						bar.setState(true);
					}
					setSelectPosition(0);
					break;
				case R.id.rb_person_works:
					if(workPagination == null){
						bar.setState(true);
					}
					setSelectPosition(1);
					break;
				case R.id.rb_person_dynamic:
					if(recPagination == null){
						bar.setState(true);
					}
					setSelectPosition(2);
					break;
				}
			}
		}
	};

	/**
	 * 获取用户作品
	 * 
	 * @param page
	 */
	private void getWorks(int page) {
		// Page 1 inserts an empty MainShowList at index 0 and replaces showLists; later pages are
		// appended. The whole list is then paired into rows for the adapter. Message 4, sent only
		// for page 1, attaches the works adapter if the works tab is still checked. Message 10 is
		// sent after the try, so it also follows a failure.
		HttpUtil.getPersonWorks(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {
			@Override
			public void respond(HTTPConfig.HttpResult result, String resultString) {
				// 关闭加载对话框
				loadingDialog.dismiss();
				try {
					JSONObject resultJson = new JSONObject(resultString);
					int code = resultJson.getInt("code");
					String msg = resultJson.getString("msg");
					if (code == 0) {
						List<MainShowList> l = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MainShowList.class);
						workPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
						if (workPagination.getPage() == 1) {
							l.add(0, new MainShowList());
							showLists = l;
						} else {
							showLists.addAll(l);
						}
						setMainList(showLists);
						sendMessage(3, null);
						if (workPagination.getPage() == 1) {
							sendMessage(4, null);
						}
					} else {
						sendMessage(0, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(0, getResources().getString(R.string.connect_err));
				}
				sendMessage(10, null);
			}
		});
	}

	@Override
	public void finish() {
		// MainActivity is started when the tracked activity list is empty, or when it holds only
		// one activity whose local class name is activity.MainActivity.
		if(ActivityUtil.getList().size()==0){
			Intent i=new Intent(this,MainActivity.class);
			startActivity(i);
		}
		if(ActivityUtil.getList().size()==1&&((Activity)ActivityUtil.getList().get(0)).getLocalClassName().equals("activity.MainActivity")){
			Intent i=new Intent(this,MainActivity.class);
			startActivity(i);
		}
		// Result 123 is returned only when leaving the signed-in user's own profile;
		// onActivityResult in this class answers 123 from a child screen by reloading user info.
		if(UserDao.LOGIN_USER != null &&hashMap.get("id").toString().equals(UserDao.LOGIN_USER.getId())){
			setResult(123);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is first handed to OauthUtil.shareAPI, before this class's own result codes
		// are checked.
		OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
		try {
			// 19 reloads page 1 of the checked tab, 123 reloads the profile, and 26 closes the
			// login dialog and redraws the header.
			if(resultCode==19){
				if(subView.isChecked()){
					getSubscribe(1);
				}else if(workView.isChecked()){
					getWorks(1);
				}else{
					getTimeLine(1);
				}
			}
			if (resultCode == 123) {
				getUserInfo();
			}
			if(resultCode==26){
				OauthUtil.dismissLoginDialog();
				setUser();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Groups the list into rows of two, with ceil(n/2) rows; for example, 5 items give rows [0,1],
	 * [2,3], [4]. The same list object that was given to the WorksAdapter constructor is cleared
	 * and refilled rather than replaced.
	 */
	private void setMainList(List<MainShowList> list) {
		mainShowLists.clear();
		int row = list.size();
		if (row % 2 == 0) {
			row = row / 2;
		} else {
			row = (row / 2) + 1;
		}

		for (int i = 0; i < row; i++) {
			List<MainShowList> apis = new ArrayList<>();
			for (int j = i * 2; j < (i * 2) + 2; j++) {
				if (j < list.size())
					apis.add(list.get(j));
			}
			mainShowLists.add(apis);
		}
	}
	/**
	 * 获取用户推荐
	 *
	 * @param page
	 */
	private void getTimeLine(int page) {
		// Page 1 replaces recommendApis and later pages are appended; both cases send message 5,
		// which hands the list to the dynamic adapter. Message 10 always follows, including after
		// a failure.
		HttpUtil.getPersonTimeLine(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {
			@Override
			public void respond(HTTPConfig.HttpResult result, String resultString) {
				// 关闭加载对话框
				loadingDialog.dismiss();
				try {
					JSONObject resultJson = new JSONObject(resultString);
					int code = resultJson.getInt("code");
					String msg = resultJson.getString("msg");
					if (code == 0) {
						List<RecommendApi> r = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), RecommendApi.class);
						recPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
						if (recPagination.getPage() == 1) {
							recommendApis=r;
							sendMessage(5, null);
						} else {
							recommendApis.addAll(r);
							sendMessage(5, null);
						}
					} else {
						sendMessage(0, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(0, getResources().getString(R.string.connect_err));
				}
				sendMessage(10, null);
			}
		});
	}
	/**
	 * A static class holding only a weak reference, so queued messages do not keep the activity
	 * alive. If the activity has been collected, get() returns null, and the resulting exception
	 * is caught and printed.
	 */
	private static class MyHandler extends Handler {
		WeakReference<PersonActivity> reference;

		MyHandler(PersonActivity activity) {
			reference = new WeakReference<PersonActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				PersonActivity activity = reference.get();
				String msgString = (String) msg.obj;
				// Runs for every message, including toasts, so any handled response stops the
				// loading arc.
				activity.bar.reset();
				switch (msg.what) {
				case 0:
					activity.loadingDialog.dismiss();
					ToastUtil.getToastError(msgString, activity);
					break;
				case 1:
					activity.subscribeAdapter.updateDataList(activity.subscribeList, activity.subPagination);
					// An isEnd of 1 marks the last page, and the load-more footer is hidden.
					if (activity.subPagination.getIsEnd() == 1) {
						activity.listView.setCanShowFooter(false);
					} else {
						activity.listView.setCanShowFooter(true);
					}
					break;
				case 2:
					activity.subscribeAdapter.addDataList(activity.subscribeList, activity.subPagination);
					if (activity.subPagination.getIsEnd() == 1) {
						activity.listView.setCanShowFooter(false);
					} else {
						activity.listView.setCanShowFooter(true);
					}
					break;
				case 3:
					if (activity.worksAdapter != null) {
						activity.worksAdapter.updateData(activity.mainShowLists, activity.workPagination);
						if (activity.workPagination.getIsEnd() == 1) {
							activity.listView.setCanShowFooter(false);
						} else {
							activity.listView.setCanShowFooter(true);
						}
					}
					break;
				case 4:
					// Attaches the works adapter only if the user has not switched tabs while the
					// first page was loading.
					if (activity.workView.isChecked()) {
						activity.listView.setAdapter(activity.worksAdapter);
					}
					break;
				case 5:
					activity.dynamicAdapter.updateData(activity.recommendApis,activity.recPagination);
					if (activity.recPagination.getIsEnd() == 1) {
						activity.listView.setCanShowFooter(false);
					} else {
						activity.listView.setCanShowFooter(true);
					}
					break;
				case 7:
					activity.setUser();
					break;
				case 8:
					ImageUtil.setImage(activity.personIcon, activity.user.getAvatar());
					break;
				case 9:
					ImageUtil.setImage(activity.personBg, activity.user.getBgsrc());
					if(activity.worksAdapter!=null){
						activity.worksAdapter.setBg(activity.user.getBgsrc());
					}
					break;
				case 10:
					activity.listView.onRefreshComplete();
					break;
				case 11:
					ToastUtil.getToastSuccess(msgString, activity);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The handler casts obj to String, so callers must pass a String or null.
	 */
	private void sendMessage(int what, Object obj) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}
	/**
	 * Created with the default Handler constructor during construction of the activity, so it is
	 * bound to the looper of the constructing thread.
	 */
	private MyHandler handler = new MyHandler(this);
	private PullToRefreshPullZoomListView listView;
	private UserSubscribeAdapter subscribeAdapter;
	/**
	 * A null pagination means that tab's first page has not been received; pull-up and tab
	 * switching both rely on this.
	 */
	private Pagination subPagination;
	private List<MainShowList> subscribeList;
	private List<MainShowList> showLists;
	private HashMap<String, Object> hashMap;
	private Dialog loadingDialog;
	private TextView followTextView;
	private TextView fansTextView;
	private TextView nameTextView;
	private TextView noteTextView;
	private RadioButton subView;
	private RadioButton workView;
	private RadioButton remView;
	private User user;
	private ImageView optionView;
	private View topView;
	private TextView topFont;
	private View topFg;
	private View headView;
	private SimpleImageView personBg;
	private SimpleCircleImageView personIcon;
	private TextView topAttention;
	private TextView topFans;
	private TextView topNote;
	private LinearLayout topLinearLayout;
	private View attentionView;
	private View fansView;
	private View topClick;
	private ImageView personMore;
	private AlphaAnimation alphaIn;
	private AlphaAnimation alphaOut;
	private Pagination workPagination;
	private Pagination recPagination;
	/**
	 * A pending tab request from the "au" extra; setUser clears it once the works tab can be
	 * shown.
	 */
	private int p;
	private WorksAdapter worksAdapter;
	/**
	 * Rows of at most two works, rebuilt by setMainList.
	 */
	private List<List<MainShowList>> mainShowLists;
	private List<RecommendApi> recommendApis;
	private UserDynamicAdapter dynamicAdapter;
	private ImageView left;
	/**
	 * The last zoom scale recorded while not loading; backScale compares it with 1.4.
	 */
	private float sc;
	private CircularProgressBar bar;
}
