/*
 * Shows a two-column paged grid of entries for one match, whose id comes from the "match" intent
 * extra. onCreate builds the layout, toolbar and grid, then loads page 1. Pull-down resets the
 * page counter to 1 and reloads; pull-up loads whatever page the counter holds. Each load fetches
 * on an IO thread and parses the body into a JSONObject there, then returns to the main thread.
 * There handleResponse replaces the list for page 1 or appends to it otherwise, advances the
 * counter, and enables pull-up only when a full page came back.
 */
package com.orange.maichong.pages.matchpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.MatchList;
import com.orange.maichong.databinding.ActivityMatchRuweiBinding;
import com.orange.maichong.databinding.ItemMatchRuweiBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ResponseParser;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MatchRuweiActivity extends BaseActivity {

    /**
     * Next page to request: starts at 1, is reset to 1 by pull-down, and handleResponse advances
     * it after each successful response.
     */
    private int page = 1;
    /**
     * Backing list the adapter reads directly; initListener creates it before the first load, and
     * a page-1 response replaces the reference.
     */
    private List<MatchList> matches;
    private int matchId;
    private ActivityMatchRuweiBinding binding;
    /**
     * Because the adapter reads the matches field on every call, swapping the list in
     * handleResponse only needs a notify, not a new adapter.
     */
    private RecyclerView.Adapter<RuweiViewHolder> adapter = new RecyclerView.Adapter<RuweiViewHolder>() {
        @Override
        public void onBindViewHolder(RuweiViewHolder holder, int position) {
            holder.binding.setMatch(matches.get(position));
        }

        @Override
        public RuweiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false so the RecyclerView attaches the row itself while the row
            // still gets the parent's layout params.
            View root = LayoutInflater.from(MatchRuweiActivity.this).inflate(R.layout.item_match_ruwei, parent, false);
            return new RuweiViewHolder(root);
        }

        @Override
        public int getItemCount() {
            return matches.size();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding has to exist before the init methods run, since each of them uses it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_match_ruwei);
        initView();
        initData();
        initListener();
        // The field is still 1 here, so the first request is page 1 and handleResponse treats it
        // as a replacement.
        loadList(page);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        matches = new ArrayList<>();
        // Falls back to 0 when the extra is absent; the value is also pushed into the layout
        // binding.
        matchId = getIntent().getIntExtra("match", 0);
        binding.setMatchId(matchId);
        // Two columns: with 10 items, positions 0 and 11 get span 2 and positions 1 to 10 get span
        // 1 each.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 and itemCount + 1 take both columns
                return position == 0 || position == adapter.getItemCount() + 1 ? 2 : 1;
            }
        });
        binding.refreshList.getRefreshableView().setLayoutManager(manager);
        binding.refreshList.setAdapter(adapter);
        // Starts with pull-down only; handleResponse switches to BOTH once a full page arrives.
        binding.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        binding.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Resetting the field makes the response count as page 1, so the list is replaced
                // rather than appended to.
                page = 1;
                loadList(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // handleResponse has already advanced the counter past the last loaded page, so
                // this asks for the next one.
                loadList(page);
            }
        });

    }

    /**
     * The parameter shadows the field. The lambda captures the requested page, so the handler
     * knows whether this was page 1 even if the field changes while the request is in flight.
     */
    private void loadList(int page) {
        ApiClient.api
                .getRuweiList(UserSession.TOKEN, matchId, page)
                .subscribeOn(Schedulers.io())
                .flatMap(MatchRuweiActivity::parseBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> onPageLoaded(page, json), this::onLoadError, this::finishRefresh);
    }

    private static Observable<JSONObject> parseBody(ResponseBody body) {
        return Observable.just(ResponseParser.parse(body));
    }

    private void onPageLoaded(int page, JSONObject json) {
        refreshCode = 1001;
        handleResponse(json, page);
    }

    private void onLoadError(Throwable throwable) {
        refreshCode = 1000;
        // Shows the throwable's localized message as a toast, then stops the refresh indicator
        // itself, since finishRefresh is not reached after an error.
        ToastUtil.getToastError(throwable.getLocalizedMessage(), this);
        binding.refreshList.onRefreshComplete();
        binding.refreshList.showFooterLoading();
    }

    final void finishRefresh() {
        binding.refreshList.onRefreshComplete();
        binding.refreshList.showFooterLoading();
    }

    private void handleResponse(JSONObject jsonObject, int page) {
        // Only code 0 counts as success; any other code shows the server's msg as a toast and
        // leaves the list and counter unchanged.
        int res = jsonObject.getInteger("code");
        String msg = jsonObject.getString("msg");
        switch (res) {
            case 0:
                List<MatchList> feedInfos = JSON.parseArray(jsonObject.getJSONObject("data").getString("list"), MatchList.class);
                // Page 1 replaces the whole list; later pages go to ListUtils together with the
                // adapter so the new rows are added and announced.
                if (page == 1) {
                    matches = feedInfos;
                    this.adapter.notifyDataSetChanged();
                } else {
                    ListUtils.appendAndNotify(matches, feedInfos, this.adapter);
                }
                // If the server returned exactly pageSize items (say 20 of 20), more may exist, so
                // pull-up is turned on. Fewer (say 7) is taken as the last page, so only pull-down
                // remains.
                int pageSize = jsonObject.getJSONObject("data").getInteger("pageSize");
                if (feedInfos != null && pageSize == feedInfos.size())
                    binding.refreshList.setMode(PullToRefreshBase.Mode.BOTH);
                else
                    binding.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // Advances the field, not the parameter: after page 1 loads, the next pull-up asks
                // for page 2.
                this.page += 1;
                break;
            default:
                ToastUtil.getToastError(msg, this);
                break;
        }
    }


    /**
     * Row holder that binds the inflated item view once and keeps the binding, so onBindViewHolder
     * only sets the match.
     */
    private class RuweiViewHolder extends RecyclerView.ViewHolder {
        ItemMatchRuweiBinding binding;

        public RuweiViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

}
