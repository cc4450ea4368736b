/*
 * Shows a paged weekly star list in a two-column pull-to-refresh grid, drawing the first item as a
 * full-width header. The header, odd positions and even positions each use their own layout and
 * binding. The header also gets the under_line text from the intent and a subscribe button
 * listener. An integer tag from the intent goes to the presenter, which is started on each
 * onResume and feeds rows back through showItems or appendItems. Pull-down reloads page 1, and
 * pull-up loads the page index the presenter last set.
 */
package com.orange.maichong.pages.starweeklypage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.databinding.ActivityStarWeeklyBinding;
import com.orange.maichong.databinding.StarAltItemBinding;
import com.orange.maichong.databinding.StarHeaderBinding;
import com.orange.maichong.databinding.StarItemBinding;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.StarSubClickListener;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class StarWeeklyActivity extends BaseActivity implements StarWeeklyContract.StarWeeklyView{

    private ActivityStarWeeklyBinding binding;
    private StarWeeklyContract.StarWeeklyPresenter presenter;

    /**
     * Rows of the grid; the item at position 0 is drawn as the header.
     */
    private List<CollectionItem> items;
    /**
     * Text from the under_line intent extra, bound into the header row only.
     */
    private String underLine;
    /**
     * Page requested on pull-up; goes back to 1 on pull-down and is otherwise set by the
     * presenter.
     */
    private int pageIndex = 1;

    /**
     * Creates holders by view type: 1 inflates header_star_weekly, 2 inflates item_star_weekly,
     * and any other value inflates item_star_weekly2.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if(viewType == 1){
                View headerView = LayoutInflater.from(StarWeeklyActivity.this).inflate(R.layout.header_star_weekly,parent,false);
                holder = new HeaderHolder(headerView);
            }else if(viewType == 2){
                View itemView = LayoutInflater.from(StarWeeklyActivity.this).inflate(R.layout.item_star_weekly,parent,false);
                holder = new ItemHolder(itemView);
            }else{
                View altItemView = LayoutInflater.from(StarWeeklyActivity.this).inflate(R.layout.item_star_weekly2,parent,false);
                holder = new AltItemHolder(altItemView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header row binds the first item plus underLine and gets a new
            // StarSubClickListener with the subscribed and unsubscribed drawables each time it is
            // bound; the other two holders bind only their item.
            if(holder instanceof HeaderHolder){
                ((HeaderHolder) holder).binding.setItem(items.get(position));
                ((HeaderHolder) holder).binding.setUnderLine(underLine);
                ((HeaderHolder) holder).binding.subscribeButton.setOnClickListener(
                        new StarSubClickListener(StarWeeklyActivity.this,
                                R.drawable.star_sub,R.drawable.star_unsub));

            }else if(holder instanceof ItemHolder){
                ((ItemHolder) holder).binding.setItem(items.get(position));
            }else if(holder instanceof AltItemHolder){
                ((AltItemHolder) holder).binding.setItem(items.get(position));
            }
        }

        // 1: header, 2: odd positions, 3: even positions
        @Override
        public int getItemViewType(int position) {
            // For example, position 1 gives 2, position 2 gives 3 and position 3 gives 2, so after
            // the header the two item layouts alternate position by position.
            if(position == 0) return 1;
            return (position%2==1)?2:3;
        }

        @Override
        public int getItemCount() {
            // Zero rows while items is null.
            return items == null?0:items.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_star_weekly);
        // The right-hand title view is hidden before the rest of setup runs.
        binding.titleRight.setVisibility(View.GONE);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.titleBar,this);
    }

    @Override
    public void initListener() {
        // A missing tag extra defaults to 0, and the value goes straight into the presenter's
        // constructor.
        int tag = getIntent().getIntExtra("tag",0);
        underLine = getIntent().getStringExtra("under_line");
        items = new ArrayList<>();
        presenter = new StarWeeklyPresenterImpl(this,tag);
        // The grid manager is set on the inner RecyclerView before the adapter is attached.
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        (binding.refreshRecycler.getRefreshableView()).setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 and 1, and any position past items.size(), take both columns; all
                // others take one. With 6 items, positions 0 and 1 each fill a row, 2 and 3 share
                // a row, and 4 and 5 share a row.
                return position<=1||position>items.size()?2:1;
            }
        });

        binding.refreshRecycler.setAdapter(adapter);
        binding.refreshRecycler.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        binding.refreshRecycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                pageIndex = 1;
                // Pull-down always restarts from page 1.
                presenter.loadPage(pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-up keeps pageIndex as the presenter last left it.
                presenter.loadPage(pageIndex);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        presenter.start();
    }

    @Override
    public void setPresenter(StarWeeklyContract.StarWeeklyPresenter presenter) {

    }

    @Override
    public void setLastPage(int lastPage) {
        this.refreshCode = lastPage;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        binding.refreshRecycler.setMode(mode);
    }

    @Override
    public void setPageIndex(int pageIndex) {
        // Called by the presenter to choose the page for the next pull-up.
        this.pageIndex = pageIndex;
    }

    @Override
    public void stopRefreshing() {
        // Ends the pull-down refresh indicator.
        binding.refreshRecycler.onRefreshComplete();
    }

    @Override
    public void stopLoadingMore(int pageCount) {
        binding.refreshRecycler.showFooterLoading();
    }

    @Override
    public void showItems(List<CollectionItem> items) {
        // Keeps a reference to the presenter's list; notifyDataSetChanged rebinds every row,
        // including the header.
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendItems(List<CollectionItem> items) {
        // Appends onto the current list through ListUtils.appendAndNotify.
        ListUtils.appendAndNotify(this.items,items,adapter);
    }

    /**
     * Each of the three holders binds its inflated view with DataBindingUtil.bind and keeps the
     * typed binding that onBindViewHolder fills.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder{
        private StarHeaderBinding binding;

        public HeaderHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Holder for odd positions, created for view type 2.
     */
    private class ItemHolder extends RecyclerView.ViewHolder{
        private StarItemBinding binding;

        public ItemHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Holder for even positions after the header, created for view type 3.
     */
    private class AltItemHolder extends RecyclerView.ViewHolder{
        private StarAltItemBinding binding;

        public AltItemHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

}
