/*
 * Builds a user profile screen: a pull-to-zoom list whose header shows the profile, plus three
 * radio tabs that switch the list between a subscribe list, a two-column works grid and a
 * timeline, each paged from the server. Network callbacks parse JSON into fields on this fragment,
 * then post numbered messages to a weakly held Handler, whose handleMessage pushes the data into
 * the adapters and toggles the list footer. Each tab keeps its own Pagination, which stays null
 * until its first page arrives and so also serves as a "not yet loaded" flag. Pull-up loads the
 * next page of the checked tab, while pulling the header zoom far enough and releasing reloads the
 * profile and page one. Views must be found before init wires listeners, and setUser must run
 * before the works tab has an adapter.
 */
package fragment;

import activity.AttentionActivity;
import activity.FansActivity;
import activity.MessageActivity;
import activity.OptionActivity;

import adapter.UserDynamicAdapter;
import adapter.UserSubscribeAdapter;
import adapter.WorksAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import db.MsgCountDao;
import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.DeviceUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.IconNumberUtil;
import utils.ImageUtil;
import utils.NumUtil;
import utils.OauthUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import widget.CircularProgressBar;
import widget.ImgListView;
import widget.SimpleCircleImageView;
import widget.SimpleImageView;

public class PersonFragment extends BaseFragment {

    private View rootView;
    private PullToRefreshPullZoomListView listView;
    /**
     * Query parameters parsed from the login user's link; its "id" entry is the user id sent with
     * every request made in this fragment.
     */
    private HashMap<String, Object> hashMap;

    private UserSubscribeAdapter subscribeAdapter;
    private WorksAdapter worksAdapter;
    private UserDynamicAdapter dynamicAdapter;

    private RadioButton subView, workView, remView;
    /**
     * Shared loading dialog; every paged response dismisses it before parsing, and error message 0
     * dismisses it again.
     */
    private Dialog loadingDialog;

    private View headView;
    private SimpleImageView personBg;
    private SimpleCircleImageView personIcon;
    private TextView nameTextView, noteTextView;
    private TextView followTextView, fansTextView;

    // 顶部视图
    private View topView, topFg;
    private TextView topAttention, topFans, topNote;

    // 瀑布流页面
    private List<MainShowList> showLists;
    /**
     * Works rows of at most two items, built by setMainList; the same list object is cleared and
     * refilled, so the works adapter built with it sees every rebuild.
     */
    private List<List<MainShowList>> mainShowLists;
    // 动态页面
    private List<RecommendApi> recommendApis;
    // 关注列表
    private List<MainShowList> subscribeList;

    private View attentionView, fansView;

    private LinearLayout topLinearLayout;
    /**
     * Tapping this header area opens the expanded note panel, wired in setUser.
     */
    private View topClick;

    /**
     * Header progress ring: setState(true) is used when a load starts, reset is called on every
     * handler message, and setEndRangle draws the zoom arc while getState is false.
     */
    private CircularProgressBar bar;

    /**
     * Latest zoom factor recorded while the progress ring is idle; backScale compares it against
     * 1.4 and resets it to 0 after triggering a reload.
     */
    private float scale;

    private AlphaAnimation alphaIn, alphaOut;

    /**
     * One pagination per tab, null until that tab's first successful response; the tab listener,
     * setSelectPosition and pull-up all branch on that null.
     */
    private Pagination subPagination, workPagination, recPagination;

    private ImageView personMore;

    private ImageView left;

    /**
     * Unread marker beside the message button; setBadge toggles it.
     */
    private View redPoint;

    /**
     * Tab index last passed to setSelectPosition: 0 subscribe, 1 works, anything else timeline;
     * setUser reads it to reattach the works adapter once that adapter exists.
     */
    private int selectPosition;

    // 打开设置按钮
    private ImageView optionView;

    /**
     * Created during field initialization, so the Handler binds to the looper of the thread that
     * constructs the fragment; its weak reference lets the fragment be collected while messages
     * are pending.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Order matters: findViews fills the view fields that init and the loaders dereference, and
     * init creates the adapters and parses the user id before any request uses it. Only then are
     * the profile, the subscribe tab and the badge loaded.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_person, container, false);
        findViews();
        init();
        getUserInfo();
        // Puts the ring into its loading state; handleMessage calls bar.reset on every message, so
        // the first response to arrive clears it.
        bar.setState(true);
        setSelectPosition(0);
        getSubscribe(1);
        setBadge("");
        return rootView;
    }

    // 初始化视图
    @Override
    public void findViews() {
        listView = (PullToRefreshPullZoomListView) rootView.findViewById(R.id.lv_person);
        // The list header is inflated from header_person with iv_person_bg as the zooming image;
        // every other header view is looked up inside headView below.
        listView.getRefreshableView().setHeaderViewAndImageView(R.layout.header_person, R.id.iv_person_bg);
        listView.getRefreshableView().setDividerHeight(0);
        // Only pull-from-end is enabled, so the refresh listener acts on pull-up alone; the header
        // refresh comes from the zoom listener instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The footer stays hidden until a response reports a page that is not the last.
        listView.setCanShowFooter(false);

        topView = rootView.findViewById(R.id.ll_person_top);

        headView = listView.getRefreshableView().getHeadView();
        bar = (CircularProgressBar) headView.findViewById(R.id.cp_person);
        nameTextView = (TextView) headView.findViewById(R.id.tv_person_name);
        noteTextView = (TextView) headView.findViewById(R.id.tv_person_note);
        followTextView = (TextView) headView.findViewById(R.id.tv_person_attention);
        fansTextView = (TextView) headView.findViewById(R.id.tv_person_fans);
        loadingDialog = DialogUtil.createLoadingDialog(getActivity());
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

        topClick = headView.findViewById(R.id.ll_person_top_click);
        personMore = (ImageView) headView.findViewById(R.id.iv_person_more);

        left = (ImageView) rootView.findViewById(R.id.rb_main_message);

        // Both fades last one second; the listeners in init set topView's final visibility when
        // each fade ends.
        alphaIn = new AlphaAnimation(0f, 1f);
        alphaIn.setDuration(1000);
        alphaOut = new AlphaAnimation(1f, 0f);
        alphaOut.setDuration(1000);

        redPoint = rootView.findViewById(R.id.iv_main_red_point);

        optionView = (ImageView) rootView.findViewById(R.id.iv_option);
    }

    @Override
    public void init() {
        // 关注列表，微图，动态
        mainShowLists = new ArrayList<>();
        recommendApis = new ArrayList<>();

        // The profile id comes from the login user's link; comparing it with the login user's id
        // decides whether the subscribe adapter is built with its boolean flag true or false.
        hashMap = SchemeUtil.getUrlMap(UserDao.LOGIN_USER.getLink());

        subscribeList = new ArrayList<>();
        showLists = new ArrayList<>();

        // 处理视图的展示
        if (UserDao.LOGIN_USER != null && hashMap.get("id").toString().equals(UserDao.LOGIN_USER.getId())) {
            subscribeAdapter = new UserSubscribeAdapter(getActivity(), subscribeList, true);
            dynamicAdapter = new UserDynamicAdapter(getActivity(), recommendApis);
        } else {
            subscribeAdapter = new UserSubscribeAdapter(getActivity(), subscribeList, false);
            dynamicAdapter = new UserDynamicAdapter(getActivity(), recommendApis);
        }
        // Subscribe is the default tab, so its adapter is attached before any data arrives.
        listView.setAdapter(subscribeAdapter);

        // One listener serves all three radio buttons and switches on the button id.
        subView.setOnCheckedChangeListener(checkedChangeListener);
        workView.setOnCheckedChangeListener(checkedChangeListener);
        remView.setOnCheckedChangeListener(checkedChangeListener);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ImgListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ImgListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ImgListView> refreshView) {
                // Requests the next page for whichever tab is checked, using that tab's pagination
                // page plus one; with no pagination yet nothing is requested, and the timeline is
                // the fallback when neither other tab is checked.
                try {
                    if (subView.isChecked()) {
                        if (subPagination != null) {
                            getSubscribe(subPagination.getPage() + 1);
                        }
                    } else if (workView.isChecked()) {
                        if (workPagination != null) {
                            getWorks(workPagination.getPage() + 1);
                        }

                    } else {
                        if (recPagination != null) {
                            getTimeLine(recPagination.getPage() + 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // topView becomes VISIBLE only once the fade-in finishes; onScroll uses that visibility to
        // decide which fade to start.
        alphaIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The fade-out ends with INVISIBLE rather than GONE, so topView keeps its layout space.
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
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

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                         @Override
                                         public void onScrollStateChanged(AbsListView view, int scrollState) {

                                         }

                                         @Override
                                         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                             // Compares the avatar's top edge in window
                                             // coordinates with the status bar height: once the
                                             // avatar has scrolled under the status bar the
                                             // compact top bar fades in, and when it comes back
                                             // below, the bar fades out.
                                             int[] location = new int[2];
                                             personIcon.getLocationInWindow(location);
                                             if (location[1] < DeviceUtil.getStatusBarHeight(getActivity())) {
                                                 if (topView.getVisibility() != View.VISIBLE) {
                                                     topView.clearAnimation();
                                                     topView.startAnimation(alphaIn);
                                                 }
                                             } else {
                                                 // A fade-out that is already running is not
                                                 // restarted, because topView stays VISIBLE until
                                                 // that fade ends and each scroll event would
                                                 // otherwise start it again.
                                                 if (topView.getVisibility() == View.VISIBLE && (!alphaOut.hasStarted() || alphaOut.hasEnded())) {
                                                     topView.clearAnimation();
                                                     topView.startAnimation(alphaOut);
                                                 }
                                             }
                                         }
                                     }
        );

        // 用于点击详情列表阴影
        topFg.setOnTouchListener(new View.OnTouchListener() {
            // Touching the dimmed shade collapses the expanded note panel opened by topClick,
            // restoring the attention and fans rows and the more icon; returning true consumes the
            // touch.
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

        // Performs the same collapse as the shade, so touching anywhere on the expanded note panel
        // also closes it.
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
                // While bar.getState() is false the zoom drives the progress arc: end angle =
                // (scale − 1) × 2.5 × 300, so a scale of 1.2 gives 150 and a scale of 1.4 gives
                // 300.
                if (!bar.getState()) {
                    PersonFragment.this.scale = scale;
                    bar.setEndRangle((int) ((scale - 1) * 2.5 * 300));
                }

            }

            @Override
            public void backScale() {
                // Releasing the zoom at 1.4 or more, the scale at which the arc reaches 300, puts
                // the ring into loading state and reloads the profile plus page one of the checked
                // tab; smaller pulls do nothing.
                if (scale >= 1.4) {
                    bar.setState(true);
                    getUserInfo();
                    if (subView.isChecked()) {
                        getSubscribe(1);
                    } else if (workView.isChecked()) {
                        getWorks(1);
                    } else {
                        getTimeLine(1);
                    }
                    // Cleared so that a later release without a new zoom reading does not trigger
                    // another reload.
                    scale = 0;
                }
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                // Request code 21; onActivityResult below branches only on the result code and
                // forwards the request code to the share API.
                startActivityForResult(intent, 21);
            }
        });

        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OptionActivity.class);
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * 设置图标上的角标数字
     */
    public void setBadge(String link) {
        // When logged in, the red point is hidden first and shown only when MsgCountDao reports a
        // total above zero, then the same count and link go to IconNumberUtil.setNum; when logged
        // out it is just hidden.
        if (UserDao.LOGIN_USER != null) {
            redPoint.setVisibility(View.GONE);
            int totalCount = MsgCountDao.getTotalCount(getActivity());
            if (totalCount > 0) {
                redPoint.setVisibility(View.VISIBLE);
            }
            IconNumberUtil.setNum(getActivity(), totalCount, link);
        } else {
            redPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Only the newly checked button acts. If its tab has never loaded, the ring enters loading
     * state before setSelectPosition starts the first request; a tab that has already loaded is
     * shown with its current data.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            if (isChecked) {
                switch (v.getId()) {
                    case R.id.rb_person_subscribe:
                        if (subPagination == null) {
                            bar.setState(true);
                        }
                        setSelectPosition(0);
                        break;
                    case R.id.rb_person_works:
                        if (workPagination == null) {
                            bar.setState(true);
                        }
                        setSelectPosition(1);
                        break;
                    case R.id.rb_person_dynamic:
                        if (recPagination == null) {
                            bar.setState(true);
                        }
                        setSelectPosition(2);
                        break;
                }
            }
        }
    };

    /**
     * Fetches one page of the profile's subscriptions. The parsed list replaces subscribeList
     * outright, and page 1 versus later pages chooses message 1 (replace adapter data) or 2
     * (append), so handleMessage decides how pages combine.
     */
    private void getSubscribe(int page) {
        HttpUtil.getSubscribe(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                // Dismissed before parsing, so the dialog closes whether the response succeeds,
                // fails or cannot be parsed.
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        subscribeList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MainShowList.class);
                        subPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);

                        // The page number comes from the server's pagination, not from the
                        // requested page.
                        if (subPagination.getPage() == 1) {
                            sendMessage(1, null);
                        } else {
                            sendMessage(2, null);
                        }
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, including a missing key, becomes the generic connection
                    // error toast.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Ends the pull-up refresh animation after any response, parsed or not.
                sendMessage(10, null);
            }
        });
    }

    /**
     * Fetches the profile for the parsed id; on success it is stored through
     * UserDao.saveLoginUser, and message 7 makes setUser render it from UserDao.LOGIN_USER. This
     * call neither dismisses the loading dialog nor ends a pull-up refresh.
     */
    private void getUserInfo() {
        HttpUtil.getUserInfo(hashMap.get("id").toString(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        UserDao.saveLoginUser(getActivity(), JSON.parseObject(resultJson.getString("data"), User.class));
                        sendMessage(7, null);
                    } else
                        sendMessage(0, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Records the tab, checks its radio button and attaches its adapter, then requests page 1 only
     * while that tab's pagination is still null. Checking a button that is already checked does
     * not fire the change listener, so calling this from that listener does not recurse.
     */
    private void setSelectPosition(int position) {
        selectPosition = position;
        switch (position) {
            case 0:
                subView.setChecked(true);
                listView.setAdapter(subscribeAdapter);
                if (subPagination == null) {
                    getSubscribe(1);
                }
                break;
            case 1:
                workView.setChecked(true);
                // worksAdapter exists only after setUser has run; setUser repeats this case when
                // selectPosition is 1 so the grid gets its adapter.
                listView.setAdapter(worksAdapter);
                if (workPagination == null) {
                    getWorks(1);
                }
                break;
            default:
                remView.setChecked(true);
                listView.setAdapter(dynamicAdapter);
                if (recPagination == null) {
                    getTimeLine(1);
                }
                break;
        }
    }

    /**
     * Renders UserDao.LOGIN_USER into the header and wires its click handlers; nothing happens
     * when no user is stored. Each call sets the listeners again, replacing the previous ones.
     */
    public void setUser() {
        if (UserDao.LOGIN_USER != null) {
            ImageUtil.setImage(personBg, UserDao.LOGIN_USER.getBgsrc());
            ImageUtil.setImage(personIcon, UserDao.LOGIN_USER.getAvatar());
            nameTextView.setText(UserDao.LOGIN_USER.getNickname());
            if (UserDao.LOGIN_USER.getSignature() == null || UserDao.LOGIN_USER.getSignature().equals("")) {
                noteTextView.setText(UserDao.LOGIN_USER.getSignature());
                topNote.setText(UserDao.LOGIN_USER.getSignature());
            } else {
                noteTextView.setText(UserDao.LOGIN_USER.getSignature());
                topNote.setText(UserDao.LOGIN_USER.getSignature());
            }
            // The works adapter is built once, on the first call with a user, with its owner flag
            // true when the profile id equals the login user's id; later calls reuse it.
            if (worksAdapter == null) {
                if (UserDao.LOGIN_USER != null && hashMap.get("id").toString().equals(UserDao.LOGIN_USER.getId())) {
                    worksAdapter = new WorksAdapter(getActivity(), mainShowLists, UserDao.LOGIN_USER, true, UserDao.LOGIN_USER.getBgsrc());
                } else {
                    worksAdapter = new WorksAdapter(getActivity(), mainShowLists, UserDao.LOGIN_USER, false, UserDao.LOGIN_USER.getBgsrc());
                }
            }
            // If the works tab was selected before the adapter existed, this selects it again to
            // attach the adapter and load page 1 if needed, then sets selectPosition back to 0.
            if (selectPosition == 1) {
                setSelectPosition(1);
                selectPosition = 0;
            }

            // Counts pass through NumUtil.getNum before the localized label is appended; the
            // compact top bar and the header show the same text.
            topAttention.setText(NumUtil.getNum(UserDao.LOGIN_USER.getFollowCount()) + getResources().getString(R.string.attention));
            topFans.setText(NumUtil.getNum(UserDao.LOGIN_USER.getFansCount()) + getResources().getString(R.string.fans));
            followTextView.setText(NumUtil.getNum(UserDao.LOGIN_USER.getFollowCount()) + getResources().getString(R.string.attention));
            fansTextView.setText(NumUtil.getNum(UserDao.LOGIN_USER.getFansCount()) + getResources().getString(R.string.fans));

            followTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AttentionActivity.class);
                    intent.putExtra("url", UserDao.LOGIN_USER.getLink());
                    startActivity(intent);
                }
            });

            fansTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FansActivity.class);
                    intent.putExtra("url", UserDao.LOGIN_USER.getLink());
                    startActivity(intent);
                }
            });

            // Opens the expanded note panel: shows the shade, hides the attention and fans rows,
            // swaps the more icon and sizes the panel to full width and the device height; the
            // touch listeners in init close it.
            topClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topFg.setVisibility(View.VISIBLE);
                    attentionView.setVisibility(View.GONE);
                    fansView.setVisibility(View.GONE);
                    personMore.setImageResource(R.mipmap.tz);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.getDeviceHeight(getActivity()));
                    topLinearLayout.setVisibility(View.VISIBLE);
                    topLinearLayout.setLayoutParams(layoutParams);
                }
            });

            // 放大图片点击事件
            personBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared ImageUtil.images list is reset to just this image before the
                    // slideshow opens through an ACTION_VIEW intent on a custom-scheme URI that
                    // carries the image source as its src parameter.
                    ImageUtil.images.clear();
                    ImageUtil.images.add(UserDao.LOGIN_USER.getBgsrc());
                    Intent intent = new Intent();
                    Uri uri = Uri.parse("garlalor://imageSlideShow?src=" + UserDao.LOGIN_USER.getBgsrc());
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });

            personIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same slideshow launch as the background, for the avatar.
                    ImageUtil.images.clear();
                    ImageUtil.images.add(UserDao.LOGIN_USER.getAvatar());
                    Intent intent = new Intent();
                    Uri uri = Uri.parse("garlalor://imageSlideShow?src=" + UserDao.LOGIN_USER.getAvatar());
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Fetches one page of works. Page 1 gets an empty MainShowList inserted at index 0 and
     * replaces showLists, while later pages append to it. The whole list is then paired into rows,
     * message 3 pushes the rows to the adapter, and page 1 also sends message 4 to attach the
     * works adapter.
     */
    private void getWorks(int page) {
        HttpUtil.getPersonWorks(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        List<MainShowList> list = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MainShowList.class);
                        workPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        if (workPagination.getPage() == 1) {
                            list.add(0, new MainShowList());
                            showLists = list;
                        } else {
                            showLists.addAll(list);
                        }
                        // Rows are rebuilt from the full accumulated list, not only the new page,
                        // so every page pairs all items again; with the blank entry at index 0,
                        // the first row holds that entry and the first work.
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

    /**
     * Every result is first forwarded to OauthUtil.shareAPI. After that, result code 19 reloads
     * page 1 of the checked tab, 123 reloads the profile and 26 closes the login dialog and
     * renders the user again; other codes do nothing more, and exceptions are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == 19) {
                if (subView.isChecked()) {
                    getSubscribe(1);
                } else if (workView.isChecked()) {
                    getWorks(1);
                } else {
                    getTimeLine(1);
                }
            }
            if (resultCode == 123) {
                getUserInfo();
            }
            if (resultCode == 26) {
                OauthUtil.dismissLoginDialog();
                setUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 数据处理
    private void setMainList(List<MainShowList> list) {
        mainShowLists.clear();
        // Pairs the flat list into rows of two for the grid. The row count rounds up: 5 items give
        // 5 / 2 + 1 = 3 rows, [0,1], [2,3] and [4]; 4 items give exactly 2 rows; an empty list
        // gives none.
        int row = list.size();
        if (row % 2 == 0) {
            row = row / 2;
        } else {
            row = row / 2 + 1;
        }

        for (int i = 0; i < row; i++) {
            List<MainShowList> rowItems = new ArrayList<>();
            // The j < list.size() bound stops the last row at one item when the count is odd.
            for (int j = i * 2; j < i * 2 + 2 && j < list.size(); j++) {
                rowItems.add(list.get(j));
            }
            mainShowLists.add(rowItems);
        }
    }

    /**
     * Fetches one page of the timeline. Page 1 replaces recommendApis with the parsed list and
     * later pages append to it; both send message 5, which hands the current list to the dynamic
     * adapter.
     */
    private void getTimeLine(int page) {
        HttpUtil.getPersonTimeLine(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        List<RecommendApi> recommends = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), RecommendApi.class);
                        recPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        if (recPagination.getPage() == 1) {
                            recommendApis = recommends;
                            sendMessage(5, null);
                        } else {
                            recommendApis.addAll(recommends);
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
     * Wraps a code and an optional payload in a pooled Message; handleMessage casts the payload to
     * String, and every caller here passes a string or null.
     */
    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Static, so it holds no implicit reference to the fragment; the fragment is reached only
     * through the weak reference.
     */
    private static class MyHandler extends Handler {
        WeakReference<PersonFragment> reference;

        MyHandler(PersonFragment activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // If the fragment has been collected, get returns null and the first dereference
                // throws; the catch below absorbs that, so the message is dropped.
                PersonFragment activity = reference.get();
                String msgString = (String) msg.obj;
                // Runs for every code, so any response, success or error, takes the ring out of
                // its loading state.
                activity.bar.reset();
                switch (msg.what) {
                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, activity.getActivity());
                        break;
                    // Codes 1 and 2 differ only in replacing versus appending the subscribe page;
                    // both show the footer only while isEnd is not 1, so pull-up stops offering
                    // more after the last page.
                    case 1:
                        activity.subscribeAdapter.updateDataList(activity.subscribeList, activity.subPagination);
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
                    // Skipped while the works adapter does not exist yet; the rows stay in
                    // mainShowLists, which setUser passes in when it builds the adapter.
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
                    // Sent only for the first works page; it attaches the works adapter to the
                    // list again.
                    case 4:
                        activity.listView.setAdapter(activity.worksAdapter);
                        break;
                    // The timeline always passes the whole accumulated list, so the adapter's
                    // updateData serves both first and later pages.
                    case 5:
                        activity.dynamicAdapter.updateData(activity.recommendApis, activity.recPagination);
                        if (activity.recPagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        } else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    // Sent after getUserInfo has stored the profile.
                    case 7:
                        activity.setUser();
                        break;
                    // Codes 8 and 9 reload the avatar or the background from the stored user; 9
                    // also passes the new background to the works adapter when it exists.
                    case 8:
                        ImageUtil.setImage(activity.personIcon, UserDao.LOGIN_USER.getAvatar());
                        break;
                    case 9:
                        ImageUtil.setImage(activity.personBg, UserDao.LOGIN_USER.getBgsrc());
                        if (activity.worksAdapter != null)
                            activity.worksAdapter.setBg(UserDao.LOGIN_USER.getBgsrc());
                        break;
                    // Sent after every paged response to end the pull-up refresh.
                    case 10:
                        activity.listView.onRefreshComplete();
                        break;
                    // Success toast showing the String payload.
                    case 11:
                        ToastUtil.getToastSuccess(msgString, activity.getActivity());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
