/*
 * Shows a pull-to-refresh list of products, first filled from the locally cached list and then
 * from page 1 of the network feed. Network callbacks parse the JSON reply, update the shared list
 * and pagination fields, and post numbered messages to a handler, which then changes the adapter
 * and list view. Message 2 means new data is ready, 0 shows an error toast with the text carried
 * in the message, and 6 ends the refresh animation. Page 1 replaces the list and rewrites the
 * cache, while later pages are appended to it. init must run before getDataFromDb, because that is
 * where the adapter is created.
 */
package fragment;

import adapter.ProductAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import bean.Pagination;
import bean.Product;
import com.orange.maichong.bean.Theme;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import db.RecommendDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import utils.DeviceUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ToastUtil;

public class ProductFragment extends BaseFragment{

    private View rootView;

    private PullToRefreshListView recPullListView;
    private List<Product> recommendLists;
    private ProductAdapter productAdapter;
    private Pagination remPagination;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The order matters: views and adapter must exist before cached data is bound, and the
        // network request goes last so its reply lands on a ready adapter.
        rootView = inflater.inflate(R.layout.item_main_pullrefresh, container, false);
        findViews();
        init();
        getDataFromDb();
        getRecommend(1);
        return rootView;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void init() {
        // This empty list is replaced by the cached list in getDataFromDb and by page 1 of the
        // network reply.
        recommendLists = new ArrayList<>();
        recPullListView = (PullToRefreshListView)rootView.findViewById(R.id.lv_main);
        productAdapter = new ProductAdapter(getActivity());
        // The product adapter is wrapped so that rows scale in from 0.8 as they appear; the
        // wrapper needs the inner ListView to track which rows are new.
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(productAdapter, 0.8f);
        scaleInAnimationAdapter.setAbsListView(recPullListView.getRefreshableView());
        // Doubling the scroll friction makes a fling stop sooner than the platform default.
        recPullListView.getRefreshableView().setFriction(ViewConfiguration.getScrollFriction() * 2);
        recPullListView.setAdapter(scaleInAnimationAdapter);
        recPullListView.setOnRefreshListener(remRefreshListener);
        // BOTH allows pull-down to reload page 1 and pull-up to load the next page; the footer
        // stays hidden until a reply shows more pages exist.
        recPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        recPullListView.setCanShowFooter(false);
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep a discarded fragment alive;
     * any exception while handling a message is printed and otherwise ignored.
     */
    private static class MyHandler extends Handler {

        WeakReference<ProductFragment> fragmentRef;

        MyHandler(ProductFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                ProductFragment fragment = fragmentRef.get();
                switch (msg.what){
                    case 2:
                        fragment.productAdapter.setData(fragment.recommendLists);
                        // Runs only when the list is not scrolled to the top, so after a load-more
                        // it scrolls down toward the new rows over 2000 ms. For example, a bottom
                        // of 1200 px and a footer of 60 px, with dp2px returning 14, give a scroll
                        // of 1200 - 120 - 14 = 1066 px.
                        if(fragment.recPullListView.getRefreshableView().getFirstVisiblePosition() != 0)
                            fragment.recPullListView.getRefreshableView().smoothScrollBy(fragment.recPullListView.getRefreshableView().getBottom()
                                    -fragment.recPullListView.getFooterSize()*2- DeviceUtil.dp2px(fragment.getActivity(), 7), 2000);
                        // An isEnd of 1 marks the last page, so the load-more footer is hidden.
                        if(fragment.remPagination.getIsEnd() == 1)
                            fragment.recPullListView.setCanShowFooter(false);
                        else
                            fragment.recPullListView.setCanShowFooter(true);
                        fragment.recPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        break;
                    case 0:
                        ToastUtil.getToastError((String) msg.obj, fragment.getActivity());
                        break;
                    case 6:
                        fragment.recPullListView.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment.
     */
    private MyHandler handler = new MyHandler(this);

    PullToRefreshBase.OnRefreshListener2 remRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getRecommend(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With no pagination yet, or when the last page is reached, nothing is fetched and
            // only message 6 is sent to stop the spinner. Otherwise the next page is requested, so
            // page 3 leads to a request for page 4.
            if(remPagination != null && remPagination.getIsEnd() != 1)
                getRecommend(remPagination.getPage() + 1);
            else
                sendMessage(6, null);
        }
    };

    private void getDataFromDb(){
        // Replaces the list made in init, and may set it to null; the adapter is only touched when
        // the cache returned a list.
        recommendLists = RecommendDao.getRecommend2(getActivity());
        if(recommendLists != null)
            productAdapter.setData(recommendLists);
    }

    private void getRecommend(int page){
        // The callback changes no views itself: every UI change goes through sendMessage and the
        // handler.
        HttpUtil.getRecommend(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    if(code == 0){
                        List<Product> lists = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), Product.class);
                        remPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        // Page 1 replaces the whole list and overwrites the cached JSON, so the
                        // next cold start shows the newest first page. Later pages add to the list
                        // already in memory.
                        if(remPagination.getPage() == 1) {
                            RecommendDao.saveRecommend2(getActivity(), resultJson.getJSONObject("data").getString("list"));
                            recommendLists = lists;
                        }else{
                            recommendLists.addAll(lists);
                        }
                        sendMessage(2, null);
                    }else {
                        String msg = resultJson.getString("msg");
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON, a missing field or a null reply all end here and show a
                    // fixed error text instead of the server's message.
                    sendMessage(0, "网络连接错误");
                }
                // Sent after success and failure alike, so the pull indicator always stops.
                sendMessage(6, null);
            }
        });
    }

    private void sendMessage(int what, Object o){
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    public void updateTheme(Theme theme){
        // A null or non-dark theme falls back to the white background.
        if(theme != null && theme.equals(Theme.DARK))
            rootView.setBackgroundResource(R.color.dark);
        else
            rootView.setBackgroundResource(R.color.white);
        // Rows are rebound so the visible items are redrawn under the new background.
        productAdapter.notifyDataSetChanged();
    }

}
