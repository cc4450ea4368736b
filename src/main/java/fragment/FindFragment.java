/*
 * Shows the discover feed: a pull-to-refresh list of party entries under a header holding an
 * auto-advancing spotlight pager with a dot indicator and a topic view. onCreateView finds the
 * views, wires adapters and listeners, shows cached data from SpotlightDao, then requests page 1.
 * Network callbacks parse the response into the fields and post numbered messages to MyHandler,
 * which performs the view updates, while a Timer posts message 5 every five seconds to advance the
 * pager. The host must call setEditText before the view is created, because init registers a key
 * listener on that field.
 */
package fragment;

import activity.SearthActivity;

import adapter.FindAdapter;
import adapter.MainHeaderAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import bean.Pagination;
import bean.PartyApi;
import bean.Spotlight;
import bean.Theme;
import bean.Topic;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshListView;

import db.SpotlightDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ToastUtil;

import widget.DotView;
import widget.FindTopicView;
import widget.NormalListView;
import widget.VariableFrameLayout;

public class FindFragment extends BaseFragment {

    /**
     * Holds the fragment only weakly so queued messages do not keep it alive; if it is gone, get()
     * yields null and the resulting exception is caught below. Codes: 0 toasts the error text in
     * obj, 1 appends a page, 2 stops the refresh indicator, 3 replaces header and list, 4 rebuilds
     * dots and topic header, 5 advances the pager.
     */
    private static class MyHandler extends Handler {
        WeakReference<FindFragment> weakReference;


        MyHandler(FindFragment findFragment) {
            weakReference = new WeakReference<>(findFragment);
        }


        @Override
        public void handleMessage(Message msg) {
            try {
                FindFragment findFragment = weakReference.get();
                String str = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(str, findFragment.getActivity());
                        break;
                    case 1:
                        findFragment.findAdapter.addData(findFragment.dataParty);
                        break;
                    case 2:
                        findFragment.pullToRefreshListView.onRefreshComplete();
                        break;

                    case 3:
                        findFragment.headerAdapter.updateData(findFragment.spotlights);
                        findFragment.viewPager.setAdapter(findFragment.headerAdapter);
                        findFragment.findAdapter.updateData(findFragment.dataParty);
                        // The pager starts at the middle of the header adapter's count; dots then
                        // show the position modulo the number of spotlights.
                        findFragment.viewPager.setCurrentItem(findFragment.headerAdapter.getCount() / 2);
                        break;
                    case 4:
                        findFragment.setDoView();
                        break;

                    case 5:
                        // 轮播图自动翻页，只有一张时不翻
                        if (findFragment.spotlights != null && findFragment.spotlights.size() == 1) {
                            break;
                        }
                        // Example: current item 7 with 3 spotlights moves to item 8 and lights dot
                        // 8 % 3 = 2.
                        int i = findFragment.viewPager.getCurrentItem() + 1;
                        findFragment.viewPager.setCurrentItem(i);
                        findFragment.dotView.setCurIndex(i % findFragment.spotlights.size());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private EditText editText;
    private MyHandler handler = new MyHandler(this);
    private View rootView;
    /**
     * Null until the first successful response; pull-up uses its page and end flag to decide
     * whether to request more.
     */
    private Pagination pagination;
    /**
     * First visible row at the last moment the input frame reported an animation; onScroll
     * compares against it to tell the scroll direction.
     */
    private int lastVisibleItem;
    private PullToRefreshListView pullToRefreshListView;
    private FindAdapter findAdapter;
    /**
     * Replaced, not extended, by each response or cache load; the adapter only sees it when a
     * message or updateData hands it over.
     */
    private List<PartyApi> dataParty;
    private List<Spotlight> spotlights;
    private List<Topic> dataTopic;
    private MainHeaderAdapter headerAdapter;
    private ViewPager viewPager;

    /**
     * Recreated on each page selection, because a cancelled Timer cannot schedule again, so
     * auto-advance always waits five seconds after a manual swipe.
     */
    private Timer timer;
    private DotView dotView;
    private FindTopicView topicView;
    private VariableFrameLayout variableFrameLayout;
    private View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find, container, false);
        // findViews must run before init, which uses the pager and list, and init before
        // getDataFromDb, which needs the adapters; cached data is shown before the network page
        // arrives.
        findViews();
        init();
        getDataFromDb();
        getFindData(1);
        return rootView;
    }

    @Override
    public void findViews() {
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_find);
        pullToRefreshListView.getRefreshableView().setDividerHeight(0);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setCanShowFooter(false);
        // Inflated against the list only for layout parameters and not attached; init adds it as a
        // list header.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.head_main_find,
                pullToRefreshListView.getRefreshableView(), false);
        viewPager = (ViewPager) headerView.findViewById(R.id.vp_main_find_top);
        dotView = (DotView) headerView.findViewById(R.id.dv_main_find_spotlight);
    }

    @Override
    public void init() {
        spotlights = new ArrayList<>();
        dataParty = new ArrayList<>();
        dataTopic = new ArrayList<>();
        findAdapter = new FindAdapter(getActivity(), dataParty);
        headerAdapter = new MainHeaderAdapter(getActivity(), spotlights);
        viewPager.setAdapter(headerAdapter);
        // The list shows findAdapter through a scale-in animation wrapper starting at 0.8 scale;
        // data updates still go to findAdapter.
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(findAdapter, 0.8f);
        scaleInAnimationAdapter.setAbsListView(pullToRefreshListView.getRefreshableView());
        pullToRefreshListView.setAdapter(scaleInAnimationAdapter);
        pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                getFindData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // A non-zero end flag or no pagination yet means no further page is requested;
                // message 2 only stops the loading indicator.
                if (pagination == null || pagination.getIsEnd() != 0) {
                    sendMessage(2, null);
                    return;
                }
                getFindData(pagination.getPage() + 1);
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a search, so the matching key-up does not
                // start a second one; returning false leaves the key to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyWord = editText.getText().toString();

                    // Only an exactly empty query is rejected; whitespace is passed to the search
                    // screen.
                    if (keyWord.equals("")) {
                        Toast.makeText(getActivity(), "输入不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), SearthActivity.class);
                        intent.putExtra("keyword", keyWord);
                        startActivity(intent);
                        editText.setText("");
                    }

                }
                return false;
            }
        });
        timer = new Timer();
        // First tick after five seconds, then every five seconds.
        timer.schedule(timerTask(), 5 * 1000, 5 * 1000);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                try {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(timerTask(), 5 * 1000, 5 * 1000);
                    // Dot index is the page modulo the spotlight count; with an empty list this
                    // throws and is ignored.
                    dotView.setCurIndex(position % spotlights.size());
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean animal = false;
                // Scrolling down past the stored row calls setExpandAnimal and scrolling back up
                // calls setShrinkAnimal; nothing happens before setInputView supplies the frame.
                if (firstVisibleItem > lastVisibleItem && variableFrameLayout != null) {
                    animal = variableFrameLayout.setExpandAnimal();

                } else if (lastVisibleItem > firstVisibleItem && variableFrameLayout != null) {
                    animal = variableFrameLayout.setShrinkAnimal();

                }
                // The stored row advances only when the frame reports that it animated, so a
                // refused animation is retried on later scroll events.
                if (animal) {
                    lastVisibleItem = firstVisibleItem;
                }
            }
        });

    }


    @Override
    public void onDestroyView() {
        // Stops the timer and drops queued pager advances so nothing touches the pager after its
        // view is gone; other queued codes are left in place.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(5);
        super.onDestroyView();
    }

    private TimerTask timerTask() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, so it only posts to the handler instead of
                // touching views.
                handler.sendEmptyMessage(5);
            }
        };
        return timerTask;
    }


    private void setDoView() {
        // One dot per spotlight, gray and blue colours.
        dotView.set(spotlights.size(), getResources().getColor(R.color.gray), getResources().getColor(R.color.blue), 3, 2);
        // The previous topic header is removed first so repeated refreshes do not stack several
        // topic views in the list.
        if (topicView != null) {
            pullToRefreshListView.getRefreshableView().removeHeaderView(topicView);
        }
        topicView = new FindTopicView(getActivity());
        topicView.setTopics(dataTopic);
        pullToRefreshListView.getRefreshableView().addHeaderView(topicView);
    }

    /**
     * A response for page 1 replaces spotlights, topics and list and caches the data; later pages
     * send code 1, which appends only that page's list.
     */
    private void getFindData(final int page) {
        HttpUtil.getFind(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String respond) {

                try {

                    JSONObject jsonObject = new JSONObject(respond);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 0) {

                        dataParty = JSON.parseArray(jsonObject.getJSONObject("data").getString("partyList"), PartyApi.class);
                        pagination = JSON.parseObject(jsonObject.getJSONObject("data").getString("pagination"), Pagination.class);
                        // The branch follows the page number returned by the server, not the
                        // requested page.
                        if (pagination.getPage()==1) {
                            dataTopic = JSON.parseArray(jsonObject.getJSONObject("data").getString("topicList"), Topic.class);
                            spotlights = JSON.parseArray(jsonObject.getJSONObject("data").getString("spotlight"), Spotlight.class);
                            // Saves the raw "data" object through SpotlightDao before posting the
                            // updates.
                            SpotlightDao.saveFind(getActivity(),jsonObject.getString("data"));
                            // Code 3 feeds the new spotlights to the header adapter before code 4
                            // rebuilds the dots and topic header from them.
                            sendMessage(3, null);
                            sendMessage(4, null);
                        } else {
                            sendMessage(1, null);
                        }

                    } else {
                        // A non-zero code shows the server's own message.
                        sendMessage(0, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or network failure, such as a missing key or an unreadable
                    // response, shows a generic connection error.
                    sendMessage(0, "网络连接错误");
                }


                // Sent on success and on failure alike, so the pull indicator always stops.
                sendMessage(2, null);

            }

        });

    }

    private void sendMessage(int what, Object o) {
        // Message.obtain reuses a pooled message instead of allocating one per update.
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    public void getDataFromDb() {

        // Each list from the cache replaces the field even when it is null; a null spotlight list
        // skips the header setup and a null party list leaves the adapter as is.
        dataParty = SpotlightDao.getDataParty();
        dataTopic = SpotlightDao.getDataTopic();
        spotlights = SpotlightDao.getSpotlights();
        if (spotlights != null) {
            // Updates views directly here, since this runs during onCreateView rather than in a
            // network callback.
            headerAdapter.updateData(spotlights);
            viewPager.setCurrentItem(headerAdapter.getCount() / 2);
            setDoView();
        }
        if (dataParty != null) {
            findAdapter.updateData(dataParty);
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setInputView(VariableFrameLayout variableFrameLayout) {
        this.variableFrameLayout = variableFrameLayout;
    }

    /**
     * Requires the view to exist, since it uses rootView, headerView and editText; the topic
     * header is rebuilt as in setDoView and the list is redrawn.
     */
    public void updateTheme(Theme theme) {
        if (Theme.DARK.equals(theme)) {
            rootView.setBackgroundResource(R.color.dark);
            ((ImageView)headerView.findViewById(R.id.iv_main_find_search)).setImageResource(R.mipmap.searth_top_right_dark);
            editText.setTextColor(getResources().getColor(R.color.title_dark));
        } else {
            rootView.setBackgroundResource(R.color.white);
            ((ImageView)headerView.findViewById(R.id.iv_main_find_search)).setImageResource(R.mipmap.searth_top_right);
            editText.setTextColor(getResources().getColor(R.color.normal_article_title));
        }
        if (topicView != null) {
            pullToRefreshListView.getRefreshableView().removeHeaderView(topicView);
        }
        topicView = new FindTopicView(getActivity());
        topicView.setTopics(dataTopic);
        pullToRefreshListView.getRefreshableView().addHeaderView(topicView);
        findAdapter.notifyDataSetChanged();
    }
}
