/*
 * Hosts a two-page pager: page 0 is a public recommendation feed and page 1 is the subscription
 * feed, which needs a logged-in user. Each page's view is inflated lazily the first time the pager
 * asks for it, kept in a field and never removed, so its list setup and first network fetch happen
 * exactly once. Cached lists from the database are given to both adapters before either page
 * exists. Network callbacks write to the shared list and pagination fields and post numbered
 * messages to a handler, which updates adapters and lists. The hosting activity supplies the
 * indicator and tab buttons through setIndicator.
 */
package fragment;

import activity.MainActivity;

import adapter.SubscribeAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;

import bean.MainShowList;
import bean.Pagination;
import bean.Theme;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshListView;

import db.RecommendDao;
import db.SubscribeDao;
import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import utils.HTTPConfig;
import utils.HttpUtil;
import utils.OauthUtil;
import utils.ToastUtil;

import com.viewpagerindicator.UnderlinePageIndicator;

import widget.NormalListView;

public class SubFragment extends BaseFragment {

    public ViewPager viewPager;

    private View rootView, recView, subView, notLoginView, loginView;
    private PullToRefreshListView recPullListView, subPullListView;
    private SubscribeAdapter subscribeAdapter, recommendAdapter;
    private List<MainShowList> subscribeLists, recommendLists;
    private Pagination subPagination, remPagination;

    private UnderlinePageIndicator indicator;
    private RadioButton remTextView, subTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // findViews must come before init, because init attaches the pager adapter to viewPager.
        // setIndicator goes last so the pager is ready when it is bound.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        findViews();
        init();
        getDataFromDb();
        setIndicator();
        return rootView;
    }

    @Override
    public void findViews() {
        viewPager = (ViewPager)rootView.findViewById(R.id.vp_main_sub);
    }

    @Override
    public void init() {
        subscribeLists = new ArrayList<>();
        recommendLists = new ArrayList<>();
        // Each adapter starts with the empty list created just above; getDataFromDb and later
        // replies pass in new lists through updateData.
        subscribeAdapter = new SubscribeAdapter(getActivity(), subscribeLists, subPagination);
        recommendAdapter = new SubscribeAdapter(getActivity(), recommendLists, remPagination);
        // Null page views tell instantiateItem that the page has not been built yet.
        recView = null;
        subView = null;
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Moves the pager and checks the matching tab button, which may still be null if setIndicator
     * was never called. Positions other than 0 and 1 are ignored.
     */
    public void setSelectPosition(int position){
        switch (position){
            case 0:
                try {
                    viewPager.setCurrentItem(0);
                    if (remTextView != null)
                        remTextView.setChecked(true);
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;


            case 1:
                try {
                    viewPager.setCurrentItem(1);
                    if (subTextView != null)
                        subTextView.setChecked(true);
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    private void setIndicator(){
        // Binds only if the three-argument setIndicator ran before onCreateView, and then starts
        // the indicator at page 1.
        if (indicator != null)
            indicator.setViewPager(viewPager, 1);
    }

    /**
     * Only stores the references; the indicator is attached to the pager later, in onCreateView.
     */
    public void setIndicator(UnderlinePageIndicator indicator, RadioButton remTextView, RadioButton subTextView){
        this.indicator = indicator;
        this.remTextView = remTextView;
        this.subTextView = subTextView;
    }

    /**
     * Call after the login state changes. With no user, the login prompt is shown. With a user,
     * the prompt is hidden and a refresh is started, but only if the prompt was visible, so
     * repeated calls do not reload. Before page 1 is built, notLoginView is null, and the
     * exception is caught and printed.
     */
    public void update(){
        try {
            if (UserDao.LOGIN_USER == null)
                notLoginView.setVisibility(View.VISIBLE);
            else {
                if (notLoginView.getVisibility() == View.VISIBLE) {
                    notLoginView.setVisibility(View.GONE);
                    subPullListView.setRefreshing();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pages are built once and cached in recView and subView. The pager's container keeps them,
     * because destroyItem removes nothing, so the null checks stop a page from being added twice.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position){
                case 0:
                    // The first visit builds the recommendation list, wraps its adapter in the
                    // scale-in animation, attaches it to the pager and fetches page 1.
                    if (recView == null){
                        recView = getActivity().getLayoutInflater().inflate(R.layout.item_main_pullrefresh, container, false);
                        recPullListView = (PullToRefreshListView)recView.findViewById(R.id.lv_main);
                        recPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        recPullListView.setCanShowFooter(false);
                        ScaleInAnimationAdapter subItemAnimationAdapter = new ScaleInAnimationAdapter(recommendAdapter, 0.8f);
                        subItemAnimationAdapter.setAbsListView(recPullListView.getRefreshableView());
                        recPullListView.setAdapter(subItemAnimationAdapter);
                        ((NormalListView) recPullListView.getRefreshableView()).setDividerHeight(0);
                        recPullListView.setOnRefreshListener(remRefreshListener);
                        container.addView(recView);
                        getRecommend(1);
                    }
                    return recView;

                case 1:
                    // The first visit also wires up the login prompt. The subscription fetch below
                    // decides whether that prompt or the list is shown.
                    if (subView == null){
                        subView = getActivity().getLayoutInflater().inflate(R.layout.item_main_pullrefresh, container, false);
                        notLoginView = subView.findViewById(R.id.ll_sub_not_login);
                        loginView = subView.findViewById(R.id.v_sub_login);
                        loginView.setOnClickListener(loginClick);
                        subPullListView = (PullToRefreshListView)subView.findViewById(R.id.lv_main);
                        subPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        subPullListView.setCanShowFooter(false);
                        ScaleInAnimationAdapter subItemAnimationAdapter = new ScaleInAnimationAdapter(subscribeAdapter, 0.8f);
                        subItemAnimationAdapter.setAbsListView(subPullListView.getRefreshableView());
                        subPullListView.setAdapter(subItemAnimationAdapter);
                        ((NormalListView) subPullListView.getRefreshableView()).setDividerHeight(0);
                        subPullListView.setOnRefreshListener(refreshListener);
                        container.addView(subView);
                        getSubscribe(1);
                    }
                    return subView;
            }
            // Only reached for positions outside 0 and 1, which getCount never produces.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so identity is
            // enough to match them.
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };


    private View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the login dialog, anchored on the activity's static rootView.
            OauthUtil.showLoginDialog(getActivity(), MainActivity.rootView);
        }
    };


    /**
     * Holds the fragment weakly, and any exception while handling a message is printed and
     * dropped. Message 0 is an error toast that also stops both spinners, 1 and 2 mean
     * subscription or recommendation data is ready, and 5 and 6 stop only the subscription or
     * recommendation spinner.
     */
    private static class MyHandler extends Handler {

        WeakReference<SubFragment> fragmentRef;

        MyHandler(SubFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                SubFragment fragment = fragmentRef.get();
                // The cast works for every message here, since obj is either a String or null.
                String msgString = (String)msg.obj;
                switch (msg.what){
                    case 0:
                        ToastUtil.getToastError(msgString, fragment.getActivity());
                        // Either page may not be built yet, so each list is null-checked before
                        // its refresh is stopped.
                        if(fragment.subPullListView!=null)
                            fragment.subPullListView.onRefreshComplete();
                        if(fragment.recPullListView != null)
                            fragment.recPullListView.onRefreshComplete();
                        break;
                    case 1:
                        fragment.subscribeAdapter.updateData(fragment.subscribeLists, fragment.subPagination);
                        if(fragment.subPagination.getIsEnd() == 1)
                            fragment.subPullListView.setCanShowFooter(false);
                        else
                            fragment.subPullListView.setCanShowFooter(true);
                        break;
                    case 2:
                        // The recommendation adapter always gets a null pagination, while the
                        // subscription adapter gets subPagination.
                        fragment.recommendAdapter.updateData(fragment.recommendLists, null);
                        if(fragment.remPagination.getIsEnd() == 1)
                            fragment.recPullListView.setCanShowFooter(false);
                        else
                            fragment.recPullListView.setCanShowFooter(true);
                        // Resets the pull mode so both directions are allowed again after a load.
                        fragment.recPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        break;
                    case 5:
                        fragment.subPullListView.onRefreshComplete();
                        break;
                    case 6:
                        if(fragment.recPullListView != null)
                            fragment.recPullListView.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MyHandler handler = new MyHandler(this);

    PullToRefreshBase.OnRefreshListener2 remRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getRecommend(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Falls back to message 6 alone when no reply has arrived yet or the last page was
            // reached, so the pull-up spinner still stops.
            if(remPagination != null && remPagination.getIsEnd() != 1)
                getRecommend(remPagination.getPage() + 1);
            else
                sendMessage(6, null);
        }
    };

    private void getRecommend(int page){
        // This is the same flow as the subscription fetch, but it needs no login and writes to the
        // recommendation cache and fields.
        HttpUtil.getMainRem(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    // msg is read for every reply, so a reply without it takes the catch path and
                    // shows the fixed error text.
                    String msg = resultJson.getString("msg");
                    if(code == 0){
                        List<MainShowList> lists = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MainShowList.class);
                        remPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        // Page 1 replaces the list and the cache. Later pages append, so page 2
                        // adds its items after the page 1 items.
                        if(remPagination.getPage() == 1) {
                            RecommendDao.saveRecommend(getActivity(), resultJson.getJSONObject("data").getString("list"));
                            recommendLists = lists;
                        }else{
                            recommendLists.addAll(lists);
                        }
                        sendMessage(2, null);
                    }else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, "网络连接错误");
                }
                // Always sent last, after success or failure, so the recommendation spinner stops.
                sendMessage(6, null);
            }
        });
    }

    private void getDataFromDb(){
        // Runs from onCreateView before any page view exists, so cached rows are already in the
        // adapters when the pages are first shown. A null result leaves that adapter as it was.
        subscribeLists = SubscribeDao.getSubscribeList(getActivity());
        if(subscribeLists != null)
            subscribeAdapter.updateData(subscribeLists, subPagination);
        recommendLists = RecommendDao.getRecommendList(getActivity());
        if(recommendLists != null)
            recommendAdapter.updateData(recommendLists, null);
    }

    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getSubscribe(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Page 1 has been loaded and isEnd is not 1, so page + 1 is requested. Otherwise the
            // spinner is stopped through message 5.
            if(subPagination != null && subPagination.getIsEnd() != 1) {
                getSubscribe(subPagination.getPage() + 1);
            }else {
                sendMessage(5, null);
            }
        }
    };

    /**
     * Only called once page 1's views exist, from its first build or its refresh listener, so
     * notLoginView and subPullListView are set here.
     */
    private void getSubscribe(int page){
        // Without a logged-in user no request is made: the prompt is shown and the pull is ended
        // at once.
        if (UserDao.LOGIN_USER == null){
            notLoginView.setVisibility(View.VISIBLE);
            subPullListView.onRefreshComplete();
        }else {
            notLoginView.setVisibility(View.GONE);
            HttpUtil.getSubscribe(page, new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            List<MainShowList> lists = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MainShowList.class);
                            subPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                            // Page 1 replaces the list and rewrites the subscription cache; later
                            // pages are appended.
                            if(subPagination.getPage() == 1) {
                                SubscribeDao.saveSubscribe(getActivity(), resultJson.getJSONObject("data").getString("list"));
                                subscribeLists = lists;
                            }else{
                                subscribeLists.addAll(lists);
                            }
                            sendMessage(1, null);
                        } else {
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0, "网络连接错误");
                    }
                    // Sent after every reply, even after an error, so the subscription spinner
                    // always stops.
                    sendMessage(5, null);
                }
            });
        }
    }


    private void sendMessage(int what, Object o){
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Expects both page views to be built already. A null or non-dark theme gives white
     * backgrounds, and both adapters then redraw their rows.
     */
    public void updateTheme(Theme theme){
        if(Theme.DARK.equals(theme)){
            rootView.setBackgroundResource(R.color.dark);
            recView.setBackgroundResource(R.color.dark);
            subView.setBackgroundResource(R.color.dark);
        }else {
            rootView.setBackgroundResource(R.color.white);
            recView.setBackgroundResource(R.color.white);
            subView.setBackgroundResource(R.color.white);
        }
        subscribeAdapter.notifyDataSetChanged();
        recommendAdapter.notifyDataSetChanged();
    }
}
