/*
 * Shows a pull-to-refresh list of CollectionItem entries for one category. The category comes from
 * the "tag" intent extra. The list is first filled from a cached JSON string, and a presenter
 * later replaces or extends it. initListener reads the tag, loads the cache entry
 * "find_type_<tag>", creates the presenter and wires pull-down and pull-up gestures to
 * presenter.loadPage. The presenter answers through setItems, appendItems, setPage, setRefreshMode
 * and finishRefresh. onResume calls presenter.refresh, which depends on onCreate having already
 * created the presenter in initListener.
 */
package com.orange.maichong.pages.todaymainpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.databinding.ActivityTodayMainBinding;
import com.orange.maichong.databinding.ItemCompilationBinding;
import com.orange.maichong.databinding.ItemTodayMainBinding;
import com.orange.maichong.databinding.SerialItemBinding;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class TodayMainActivity extends BaseActivity implements TodayMainContract.TodayMainView {

    private ActivityTodayMainBinding binding;

    private List<CollectionItem> items;

    private TodayMainContract.TodayMainPresenter presenter;

    /**
     * One-based page number passed to loadPage. Pull-down resets it to 1; otherwise it holds
     * whatever the presenter last stored through setPage.
     */
    private int page = 1;

    /**
     * Read from the "tag" extra, defaulting to 0. It selects the cache key, configures the
     * presenter and picks the single row layout used by every row.
     */
    private int tagType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this , R.layout.activity_today_main);

        // The order matters: initData needs the binding, and initListener must create the
        // presenter before onResume calls refresh on it.
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.refresh();
    }

    @Override
    public void initListener() {
        tagType = getIntent().getIntExtra("tag", 0);
        String json = CacheUtils.get("find_type_" + tagType);
        // The null check below covers the case where the cached string yields no list.
        items = JSON.parseArray(json, CollectionItem.class);

        presenter = new TodayMainPresenterImpl(this, tagType);
        // An empty list keeps getItemCount at 0 and gives appendItems a list to add to before any
        // data arrives.
        if (items == null) {
            items = new ArrayList<>();
        }

        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page = 1;
                presenter.loadPage(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The stored page is requested unchanged; this listener never increments it, so
                // any advance must come through setPage.
                presenter.loadPage(page);
            }
        });

        binding.refreshView.setAdapter(adapter);
    }

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row reports tagType as its view type, so the RecyclerView keeps a single
            // holder pool per screen.
            return tagType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // tagType 3 uses the compilation layout and 6 the serial layout; any other value uses
            // the today layout. onBindViewHolder dispatches on the holder class, so the two
            // methods must stay in step.
            if (tagType == 3) {
                View v = LayoutInflater.from(TodayMainActivity.this).inflate(R.layout.item_compilation, parent, false);
                holder = new CompilationHolder(v);
            } else if (tagType == 6) {
                View v = LayoutInflater.from(TodayMainActivity.this).inflate(R.layout.item_serial, parent, false);
                holder = new SerialHolder(v);
            } else {
                View v = LayoutInflater.from(TodayMainActivity.this).inflate(R.layout.item_today_main, parent, false);
                holder = new TodayHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // setFlags replaces every paint flag with the underline flag alone, which is why
            // anti-aliasing is turned back on in the next line.
            if (holder instanceof TodayHolder) {
                ((TodayHolder) holder).binding.underlineText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ((TodayHolder) holder).binding.underlineText.getPaint().setAntiAlias(true);
                ((TodayHolder) holder).binding.setItem(items.get(position));
            } else if (holder instanceof CompilationHolder) {
                ((CompilationHolder) holder).binding.setItem(items.get(position));
            } else if(holder instanceof SerialHolder){
                ((SerialHolder) holder).binding.setItem(items.get(position));
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private class TodayHolder extends RecyclerView.ViewHolder {

        private ItemTodayMainBinding binding;

        public TodayHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }

    }

    private class CompilationHolder extends RecyclerView.ViewHolder{

        private ItemCompilationBinding binding;

        public CompilationHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    private class SerialHolder extends RecyclerView.ViewHolder{

        private SerialItemBinding binding;

        public SerialHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    @Override
    public void setPresenter(TodayMainContract.TodayMainPresenter presenter) {

    }

    @Override
    public void setType(int refreshCode) {
        // Stores the presenter's refresh code in the refreshCode field inherited from the base
        // class.
        this.refreshCode = refreshCode;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        binding.refreshView.setMode(mode);
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void finishRefresh() {
        binding.refreshView.onRefreshComplete();
    }

    @Override
    public void onLoadFailed(int refreshCode) {
        // The refresh code is ignored here; only the footer is reset.
        binding.refreshView.resetFooter();
    }

    @Override
    public void setItems(List<CollectionItem> items) {
        // The list reference itself is replaced, so later appendItems calls add to this new list.
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendItems(List<CollectionItem> items) {
        // ListUtils adds the new entries to the current list and notifies the adapter.
        ListUtils.appendAndNotify(this.items, items, adapter);
    }
}
