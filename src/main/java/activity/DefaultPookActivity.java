/*
 * Shows a two-page book screen: page 0 lists the latest updates and page 1 lists the ranking, each
 * as a pull-to-refresh list with its own adapter. Each page's view is built the first time the
 * ViewPager asks for it, and its refresh listener calls getUpdatePook or getRankPook with a page
 * number. The response callback parses the JSON into the list and pagination fields, then posts
 * numbered messages to MyHandler, which reads those same fields to fill the adapter, set the
 * load-more footer and end the refresh. Tapping a tab header switches pages, and each page change
 * recolors the two titles to match the current theme.
 */
package activity;

import adapter.PookRankAdapter;
import adapter.PookUpdateAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.Pagination;
import bean.PookApi;
import com.orange.maichong.bean.Theme;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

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

import com.orange.maichong.widget.NormalListView;

/**
 * 发现 默认类型 书籍
 */
public class DefaultPookActivity extends BaseActivity {
    private View leftView;
    private ViewPager viewPager;
    private TextView updateTextView;
    private TextView rankTextView;
    private View rankClickView;
    private View updateClickView;

    /**
     * Page roots, created once in instantiateItem and reused on every later call for the same
     * position.
     */
    private View rankView;
    private View updateView;
    private PookRankAdapter pookRankAdapter;
    private PookUpdateAdapter pookUpdateAdapter;
    /**
     * Hold only the latest batch returned by the server; each successful response replaces the
     * list, and the handler either replaces the adapter contents with it or appends it.
     */
    private List<PookApi> rankApis;
    private List<PookApi> updateApis;
    private PullToRefreshListView rankPullListView;
    private PullToRefreshListView updatePullListView;
    /**
     * Null until the first successful response; pull-up loading is skipped while null, and
     * otherwise asks for this page plus one.
     */
    private Pagination rankPagination;
    private Pagination updatePagination;

    /**
     * The ranking header selects page 1; any other view using this listener (the update header)
     * selects page 0.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_find_rank:
                    viewPager.setCurrentItem(1);
                    break;
                default:    // 最新更新
                    viewPager.setCurrentItem(0);
                    break;
            }
        }
    };

    /**
     * Two fixed pages whose views live in fields instead of being recreated, so scroll position
     * and loaded data survive page switches.
     */
    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions other than 1 fall through to the update page, so only 0 and 1 ever reach
            // this switch given getCount.
            View view = null;
            switch (position) {
                case 1: // 更新排行
                    // Because destroyItem never removes a page, a cached view is still attached to
                    // the pager, so it is only inflated and added once.
                    if (rankView == null) {
                        rankView = DefaultPookActivity.this.getLayoutInflater().inflate(R.layout.item_pullrefresh, container, false);
                        rankPullListView = (PullToRefreshListView) rankView.findViewById(R.id.lv_main);
                        // BOTH enables pull-down to reload page 1 and pull-up to load the next
                        // page.
                        rankPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        rankPullListView.getRefreshableView().setDividerHeight(0);
                        rankPullListView.setAdapter(pookRankAdapter);
                        rankPullListView.setRefreshing();
                        ((ViewPager) container).addView(rankView);

                        rankPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                                // Pull-down always restarts from page 1, and the handler then
                                // replaces the ranking list instead of appending.
                                getRankPook(1);
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                                // For example, after page 3 arrives, pull-up requests page 4;
                                // before any response there is no pagination and the gesture does
                                // nothing.
                                if (rankPagination != null) {
                                    getRankPook(rankPagination.getPage() + 1);
                                }
                            }
                        });
                    }
                    view = rankView;
                    break;
                case 0:
                default:    // 最新更新
                    if (updateView == null) {
                        updateView = DefaultPookActivity.this.getLayoutInflater().inflate(R.layout.item_pullrefresh, container, false);
                        updatePullListView = (PullToRefreshListView) updateView.findViewById(R.id.lv_main);
                        updatePullListView.getRefreshableView().setDividerHeight(0);
                        updatePullListView.setAdapter(pookUpdateAdapter);
                        updatePullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        updatePullListView.setRefreshing();
                        ((ViewPager) container).addView(updateView);

                        updatePullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                                getUpdatePook(1);
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                                // Same rule as the ranking page: ignored until a first response
                                // sets updatePagination.
                                if (updatePagination != null) {
                                    getUpdatePook(updatePagination.getPage() + 1);
                                }
                            }
                        });
                    }
                    view = updateView;
                    break;
            }
            return view;
        }

        // Left empty so both page views stay in the pager once created, which the null checks in
        // instantiateItem depend on.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    };


    /**
     * The handler keeps only a weak reference to the activity, so queued messages do not keep a
     * finished activity alive.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Message codes: 0 shows msg.obj as an error toast, 1 and 3 replace the ranking or update
     * list, 2 and 4 append to it, and 5 and 6 end the ranking or update refresh animation.
     */
    private static class MyHandler extends Handler {
        WeakReference<DefaultPookActivity> reference;

        MyHandler(DefaultPookActivity activity) {
            this.reference = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            try {
                // If the activity has been collected, this is null and the exception it causes
                // below is caught, so the message is dropped.
                DefaultPookActivity activity = reference.get();
                // Only code 0 carries a String; the other codes send null, which casts without
                // error.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0: // 错误请求
                        ToastUtil.getToastError(msgString, activity);
                        break;

                    case 1: // 更新排行
                        activity.pookRankAdapter.updateData(activity.rankApis);
                        // isEnd of 0 means more pages remain, so the footer for pull-up loading is
                        // shown; any other value hides it.
                        if (activity.rankPagination.getIsEnd() == 0) {
                            activity.rankPullListView.setCanShowFooter(true);
                        } else {
                            activity.rankPullListView.setCanShowFooter(false);
                        }
                        break;

                    case 2: // 更新排行
                        activity.pookRankAdapter.addData(activity.rankApis);
                        if (activity.rankPagination.getIsEnd() == 0) {
                            activity.rankPullListView.setCanShowFooter(true);
                        } else {
                            activity.rankPullListView.setCanShowFooter(false);
                        }
                        break;

                    case 3: // 最新更新
                        activity.pookUpdateAdapter.updateData(activity.updateApis);
                        if (activity.updatePagination.getIsEnd() == 0) {
                            activity.updatePullListView.setCanShowFooter(true);
                        } else {
                            activity.updatePullListView.setCanShowFooter(false);
                        }
                        break;

                    case 4: // 最新更新

                        // Here the footer is set before appending, the reverse of case 2; both
                        // happen in the same message, so the order makes no visible difference.
                        if (activity.updatePagination.getIsEnd() == 0) {
                            activity.updatePullListView.setCanShowFooter(true);
                        } else {
                            activity.updatePullListView.setCanShowFooter(false);
                        }
                        activity.pookUpdateAdapter.addData(activity.updateApis);
                        break;
                    case 5: // 完成更新排行
                        activity.rankPullListView.onRefreshComplete();
                        break;
                    case 6: // 完成一次最新
                        activity.updatePullListView.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before setAction and init, since both use the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_topic);
        findViews();
        setAction();
        init();
    }

    @Override
    public void setAction() {
        ((TextView) findViewById(R.id.tv_find_default_title)).setText("书 籍");
        // The back area behaves like the system back button.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DefaultPookActivity.this.onBackPressed();
            }
        });

        // 试试魅族智能看看是否魅族手机，直接老子删了他的bar
        if (MeizuUtil.hasSmartBar) {
            // With a smart bar, the top frame and the fg view are hidden, ll_top gets 10dp top and
            // 5dp bottom padding, and fg2 is fixed at 55dp high.
            findViewById(R.id.fl_top).setVisibility(View.GONE);
            findViewById(R.id.ll_top).setPadding(0, DeviceUtil.dp2px(this, 10), 0, DeviceUtil.dp2px(this, 5));
            findViewById(R.id.fg).setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceUtil.dp2px(this, 55));
            findViewById(R.id.fg2).setLayoutParams(layoutParams);
        }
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
    public void init() {
        // Lists and adapters must exist before setAdapter, because instantiateItem hands these
        // adapter fields to the list views.
        updateApis = new ArrayList<>();
        rankApis = new ArrayList<>();
        pookUpdateAdapter = new PookUpdateAdapter(this, updateApis);
        pookRankAdapter = new PookRankAdapter(this, rankApis);
        rankClickView.setOnClickListener(listener);
        updateClickView.setOnClickListener(listener);
        viewPager.setAdapter(adapter);
        // Only page selection matters; the scroll callbacks are left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // setSelectPosition also clears both colors, so this call repeats that reset.
                cleanSelect();
                setSelectPosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void getUpdatePook(final int page) {
        // The update and ranking loaders follow the same pattern and differ only in endpoint,
        // fields and message codes (3, 4, 6 here; 1, 2, 5 for ranking).
        HttpUtil.getDefaultBookUpdate(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult httpResult, String respond) {
                try {
                    JSONObject jsonObject = new JSONObject(respond);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // A code of 0 means success with data.list and data.pagination; any other code
                    // sends the server's msg to the error toast.
                    if (code == 0) {
                        // The fields are assigned before the message is posted, because the
                        // handler reads them instead of the message object.
                        updateApis = JSON.parseArray(jsonObject.getJSONObject("data").getString("list"), PookApi.class);
                        updatePagination = JSON.parseObject(jsonObject.getJSONObject("data").getString("pagination"), Pagination.class);
                        // Replace or append is chosen from the page the server reports, not the
                        // page requested: pulling up from page 2 requests 3, the reply says page
                        // 3, and code 4 appends.
                        if (updatePagination.getPage() == 1) {
                            sendMessage(3, null);  // 更新最新更新
                        } else {
                            sendMessage(4, null);  // 追加最新更新
                        }
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent after both success and failure, so the refresh animation always stops.
                sendMessage(6, null); // 处理更新最新更新
            }
        });
    }


    private void getRankPook(final int page) {
        HttpUtil.getDefaultBookRank(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult httpResult, String respond) {
                try {
                    JSONObject jsonObject = new JSONObject(respond);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 0) {
                        rankApis = JSON.parseArray(jsonObject.getJSONObject("data").getString("list"), PookApi.class);
                        rankPagination = JSON.parseObject(jsonObject.getJSONObject("data").getString("pagination"), Pagination.class);
                        // Page 1 replaces the ranking list through code 1; any later page appends
                        // through code 2.
                        if (rankPagination.getPage() == 1) {
                            sendMessage(1, null);  // 更新排行
                        } else {
                            sendMessage(2, null);  // 追加排行
                        }
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Like code 6 for updates, this ends the ranking refresh whatever the outcome.
                sendMessage(5, null);   // 处理更新排行
            }
        });
    }


    // 清除选择
    private void cleanSelect() {
        // Resets both tab titles to gray before one is highlighted.
        updateTextView.setTextColor(getResources().getColor(R.color.font_main_top_gray));
        rankTextView.setTextColor(getResources().getColor(R.color.font_main_top_gray));
    }

    // 修改选择
    private void setSelectPosition(int id) {
        cleanSelect();
        // Position 1 highlights the ranking title; any other value highlights the update title,
        // using the dark blue only when the stored theme is Theme.DARK.
        switch (id) {
            case 1: //更新排行
                if (ThemeDao.getTheme(this).equals(Theme.DARK)) {
                    rankTextView.setTextColor(getResources().getColor(R.color.new_blue_dark));
                } else {
                    rankTextView.setTextColor(getResources().getColor(R.color.new_blue));
                }
                break;
            default:    // 最新更新
                if (ThemeDao.getTheme(this).equals(Theme.DARK)) {
                    updateTextView.setTextColor(getResources().getColor(R.color.new_blue_dark));
                } else {
                    updateTextView.setTextColor(getResources().getColor(R.color.new_blue));
                }
                break;
        }
    }

    private void sendMessage(int what, Object object) {
        // obtain takes a Message from the system pool rather than allocating a new one for each
        // call.
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        handler.sendMessage(message);
    }

}
