/*
 * Shows two paged author lists in a two-page ViewPager: page 0 holds the update list and page 1
 * the ranking list, each a pull-to-refresh list with its own adapter, data list and Pagination.
 * Each page view is built the first time the pager asks for it, and its refresh listener fetches
 * page 1 on pull-down or the next page on pull-up. Each response is parsed into the shared fields
 * and then announced to MyHandler by a numbered message. The handler pushes the stored list into
 * the adapter, shows or hides the footer, and ends the refresh. onCreate must run findViews before
 * setAction and init, because both read the views it stores.
 */
package activity;

import adapter.AuthorRankAdapter;
import adapter.AuthorUpdateAdapter;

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
import com.orange.maichong.bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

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

public class DefaultAuthorActivity extends BaseActivity {

    /**
     * Back button area; setAction wires it to onBackPressed.
     */
    private View leftView;

    /**
     * Tab labels that setSelectPosition recolors to mark the current page.
     */
    private TextView updateTextView, rankTextView;

    private ViewPager viewPager;

    /**
     * Assigned only inside instantiateItem, so each stays null until the pager has built its page.
     */
    private PullToRefreshListView updatePullListView, rankPullListView;

    /**
     * Start as empty lists handed to the adapters. Each successful response then replaces the
     * field with only that response's page, which the handler passes to updateData or addData.
     */
    private List<User> updateApis, rankApis;

    /**
     * Pagination of the latest successful response for each list; null until one arrives, which
     * keeps pull-up from requesting a next page.
     */
    private Pagination updatePagination, rankPagination;

    private AuthorUpdateAdapter authorUpdateAdapter;

    private AuthorRankAdapter authorRankAdapter;

    /**
     * Cached page views; once one is set, instantiateItem returns it again without inflating it or
     * adding it to the pager a second time.
     */
    private View rankView, updateView;

    /**
     * Tap targets for the two tabs, both sharing the listener below.
     */
    private View rankClickView, updateClickView;

    /**
     * Only the rank tab jumps to page 1; any other view using this listener, such as the update
     * tab, goes to page 0.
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
     * Fixed two-page adapter. destroyItem does nothing, so pages the pager drops stay attached,
     * and the null checks keep instantiateItem from adding them again.
     */
    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 1:
                    // First build of the ranking page: the list gets the rank adapter, is added to
                    // the pager and starts in pull-down-only mode until data has loaded.
                    if (rankView == null) {
                        rankView = getLayoutInflater().inflate(R.layout.item_pullrefresh, container, false);
                        rankPullListView = (PullToRefreshListView) rankView.findViewById(R.id.lv_main);
                        NormalListView listView = rankPullListView.getRefreshableView();
                        listView.setDividerHeight(0);
                        rankPullListView.setAdapter(authorRankAdapter);
                        ((ViewPager) container).addView(rankView);
                        rankPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        rankPullListView.setRefreshing();
                        rankPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                                getRankAuthor(1);
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                                // Pull-up asks for the page after the last one loaded; for
                                // example, after page 2 it requests page 3.
                                if (rankPagination != null)
                                    getRankAuthor(rankPagination.getPage() + 1);
                            }
                        });
                    }
                    view = rankView;
                    break;
                default:
                    // First build of the update page, set up like the ranking page, except that
                    // setRefreshing comes after the listener is registered.
                    if (updateView == null) {
                        updateView = getLayoutInflater().inflate(R.layout.item_pullrefresh, container, false);
                        updatePullListView = (PullToRefreshListView) updateView.findViewById(R.id.lv_main);
                        updatePullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        NormalListView listView = updatePullListView.getRefreshableView();
                        listView.setDividerHeight(0);
                        updatePullListView.setAdapter(authorUpdateAdapter);
                        ((ViewPager) container).addView(updateView);
                        updatePullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                                getUpdateArticle(1);
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                                // Same next-page rule as the ranking list, driven by
                                // updatePagination.
                                if (updatePagination != null)
                                    getUpdateArticle(updatePagination.getPage() + 1);
                            }
                        });
                        updatePullListView.setRefreshing();
                    }
                    view = updateView;
                    break;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // find_topic is the layout whose views findViews looks up, so it must be set first.
        setContentView(R.layout.find_topic);
        findViews();
        setAction();
        init();
        initMask();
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
        ((TextView) findViewById(R.id.tv_find_default_title)).setText("作 者");
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // On devices with a smart bar, the top area and fg are hidden, ll_top padding is reset to
        // 10dp top and 5dp bottom, and fg2 gets a fixed 55dp height.
        if (MeizuUtil.hasSmartBar) {
            findViewById(R.id.fl_top).setVisibility(View.GONE);
            findViewById(R.id.ll_top).setPadding(0, DeviceUtil.dp2px(this, 10), 0, DeviceUtil.dp2px(this, 5));
            findViewById(R.id.fg).setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dp2px(this, 55));
            findViewById(R.id.fg2).setLayoutParams(params);
        }
    }

    @Override
    public void init() {
        // Adapters must exist before the pager adapter is set, because instantiateItem attaches
        // them to the lists.
        updateApis = new ArrayList<User>();
        rankApis = new ArrayList<User>();
        authorUpdateAdapter = new AuthorUpdateAdapter(this, updateApis);
        authorRankAdapter = new AuthorRankAdapter(this, rankApis);
        rankClickView.setOnClickListener(listener);
        updateClickView.setOnClickListener(listener);
        viewPager.setAdapter(adapter);
        // Only onPageSelected acts, recoloring the tab labels to match the page now shown.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                cleanSelect();
                setSelectPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initMask() {
    }

    /**
     * Fetches one page of the update list. A code of 0 stores the list and pagination and sends 3
     * for page 1 (replace) or 4 for later pages (append). Any other code sends 0 with the server
     * msg, and a parse failure sends 0 with the connect_err text. Message 6 follows in every case,
     * so the refresh indicator always stops.
     */
    private void getUpdateArticle(int page) {
        HttpUtil.getDefaultAuthorUpdate(page, new HttpUtil.HttpRespond() {

            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        updateApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), User.class);
                        updatePagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        // The page number comes from the response's own pagination, not from the
                        // page argument.
                        if (updatePagination.getPage() == 1)
                            sendMessage(3, null);
                        else
                            sendMessage(4, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                sendMessage(6, null);
            }
        });
    }

    /**
     * Ranking twin of getUpdateArticle: success sends 1 for page 1 or 2 for later pages, failures
     * send 0, and message 5 always follows to end the ranking refresh.
     */
    private void getRankAuthor(int page) {
        HttpUtil.getDefaultAuthorRank(page, new HttpUtil.HttpRespond() {

            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        rankApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), User.class);
                        rankPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        if (rankPagination.getPage() == 1)
                            sendMessage(1, null);
                        else
                            sendMessage(2, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                sendMessage(5, null);
            }
        });
    }

    /**
     * Resets both tab labels to the gray color before one is highlighted.
     */
    private void cleanSelect() {
        updateTextView.setTextColor(getResources().getColor(R.color.font_main_top_gray));
        rankTextView.setTextColor(getResources().getColor(R.color.font_main_top_gray));
    }

    /**
     * Position 1 highlights the ranking label in blue; any other position highlights the update
     * label.
     */
    private void setSelectPosition(int position) {
        cleanSelect();
        switch (position) {
            case 1:
                rankTextView.setTextColor(getResources().getColor(R.color.new_blue));
                break;
            default:
                updateTextView.setTextColor(getResources().getColor(R.color.new_blue));
                break;
        }
    }

    /**
     * Applies fetch results to the views. Codes: 0 shows a toast error, 1 and 3 replace the
     * ranking or update data, 2 and 4 append to it, and 5 and 6 end the ranking or update refresh.
     * The activity is held weakly, so queued messages do not keep it alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<DefaultAuthorActivity> reference;

        MyHandler(DefaultAuthorActivity activity) {
            reference = new WeakReference<DefaultAuthorActivity>(activity);
        }

        public void handleMessage(Message msg) {
            try {
                DefaultAuthorActivity activity = reference.get();
                // Only code 0 carries a String; every other code sends null.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        // After data has loaded, BOTH enables pull-up paging alongside pull-down.
                        activity.rankPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        activity.authorRankAdapter.updateData(activity.rankApis);
                        // isEnd of 0 means more pages exist, so the footer is shown; any other
                        // value hides it.
                        if (activity.rankPagination.getIsEnd() == 0)
                            activity.rankPullListView.setCanShowFooter(true);
                        else
                            activity.rankPullListView.setCanShowFooter(false);
                        break;
                    case 2:
                        activity.rankPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        activity.authorRankAdapter.addData(activity.rankApis);
                        if (activity.rankPagination.getIsEnd() == 0)
                            activity.rankPullListView.setCanShowFooter(true);
                        else
                            activity.rankPullListView.setCanShowFooter(false);
                        break;
                    case 3:
                        activity.updatePullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        activity.authorUpdateAdapter.updateData(activity.updateApis);
                        if (activity.updatePagination.getIsEnd() == 0)
                            activity.updatePullListView.setCanShowFooter(true);
                        else
                            activity.updatePullListView.setCanShowFooter(false);
                        break;
                    case 4:
                        // Same steps as case 2, except that the footer is set before the rows are
                        // appended.
                        activity.updatePullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        if (activity.updatePagination.getIsEnd() == 0)
                            activity.updatePullListView.setCanShowFooter(true);
                        else
                            activity.updatePullListView.setCanShowFooter(false);
                        activity.authorUpdateAdapter.addData(activity.updateApis);
                        break;
                    case 5:
                        activity.rankPullListView.onRefreshComplete();
                        break;
                    case 6:
                        activity.updatePullListView.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                // Any exception here, including one from a cleared reference or a list not yet
                // built, is only logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Created with the activity, so fetch callbacks can post results to it.
     */
    private MyHandler handler = new MyHandler(this);

    private void sendMessage(int what, Object obj) {
        // Message.obtain reuses a message from the system pool instead of allocating one each
        // time.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }
}
