/*
 * Lists the user's cached serial items in a pull-to-refresh swipe list, where tapping an item's
 * front view opens its link and tapping its back view deletes it. The presenter is created in
 * initListener and started on each onResume. It sends data back through showItems, which replaces
 * the list, and appendItems, which extends it. It also steers paging through setPageIndex and
 * setRefreshMode. Pulling down reloads page 1, while pulling up requests whatever page index the
 * presenter last set. Each call to finish sets result code 112 for the caller.
 */
package com.orange.maichong.pages.serialcachepage;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.databinding.SerialCacheActivityBinding;
import com.orange.maichong.databinding.SerialItemBinding;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.swipelistview.SwipeListView;
import com.orange.maichong.widget.swipelistview.SwipeListViewListener;

import java.util.ArrayList;
import java.util.List;

public class SerialCacheActivity extends BaseActivity implements SerialCacheContract.SerialCacheView {


    private SerialCacheActivityBinding binding;
    private SerialCacheContract.SerialCachePresenter presenter;

    /**
     * Backing list for the adapter; showItems swaps in the presenter's list, while deletions and
     * appends change it in place.
     */
    private List<CollectionItem> items;
    /**
     * Page requested on pull-up; starts at 1, goes back to 1 on pull-down and is otherwise set by
     * the presenter.
     */
    private int pageIndex = 1;


    /**
     * Single-type adapter that inflates item_serial for every row and binds the CollectionItem at
     * that position through the row's data binding.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SerialCacheActivity.this).inflate(R.layout.item_serial,parent,false);
            return new SerialItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SerialItemHolder)holder).binding.setItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while items is null, for example after showItems receives null.
            return items == null?0:items.size();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_serial_cache);
        initView();
        initData();
        // initListener creates the presenter, and onResume, which runs after onCreate, calls
        // presenter.start(), so that call has to come first.
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only after the first creation.
        presenter.start();
    }

    @Override
    public void finish() {
        // The result code is set before the superclass finishes, whether or not anything was
        // deleted.
        setResult(112);
        super.finish();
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
        // Creates the list only if none exists yet, so appendItems has a list to extend before the
        // first showItems.
        if(items == null){
            items = new ArrayList<>();
        }
        presenter = new SerialCachePresenterImpl(this);

        // Only pull-down is enabled at first; the presenter can change the mode through
        // setRefreshMode.
        binding.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        binding.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                pageIndex = 1;
                presenter.loadPage(pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // Pull-up passes the stored pageIndex unchanged; advancing it is left to the
                // presenter.
                presenter.loadPage(pageIndex);
            }
        });
        binding.refreshList.setAdapter(adapter);

        binding.refreshList.getRefreshableView().setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onListChanged() {

            }

            @Override
            public void onMove(int position, float openRatio) {

            }

            @Override
            public void onStartOpen(int position, int toLeft, boolean reset) {

            }

            @Override
            public void onClosed(int position, boolean openLeft) {

            }

            @Override
            public void onStartClose(int position, boolean openLeft) {

            }

            @Override
            public void onChoiceChanged(int position, boolean openLeft) {

            }

            @Override
            public void onOpened(int position, boolean selected) {

            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }

            @Override
            public void onChoiceStarted() {

            }

            @Override
            public void onChoiceEnded() {

            }

            @Override
            public void onFirstListItem() {

            }

            @Override
            public void onLastListItem() {

            }

            @Override
            public int onChangeSwipeMode(int position) {
                return 3;
            }

            @Override
            public void onClickFrontView(int position, int action) {
                IntentUtils.openLink((Context) SerialCacheActivity.this,items.get(position).getLink());
            }

            @Override
            public void onClickBackView(int position, int action) {
                // The id is read and the delete request made before the row is removed locally;
                // removing first would make position point at the next item. The id is turned into
                // a String by concatenation.
                presenter.deleteItem(items.get(position).getId()+"");
                items.remove(position);
                // notifyItemRemoved updates just this row instead of rebinding the whole list.
                adapter.notifyItemRemoved(position);
            }
        });
    }

    @Override
    public void setPresenter(SerialCacheContract.SerialCachePresenter presenter) {

    }

    @Override
    public void stopLoading() {
        // Ends the pull-to-refresh state, then shows the footer loading indicator.
        binding.refreshList.onRefreshComplete();
        binding.refreshList.showFooterLoading();
    }

    @Override
    public void showItems(List<CollectionItem> items) {
        // Keeps a reference to the presenter's list, so later deletions and appends change that
        // same list.
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendItems(List<CollectionItem> items) {
        ListUtils.appendAndNotify(this.items,items,adapter);
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        binding.refreshList.setMode(mode);
    }

    @Override
    public void setPageIndex(int pageIndex) {
        // Lets the presenter choose which page the next pull-up requests.
        this.pageIndex = pageIndex;

    }

    /**
     * Holds the SerialItemBinding that DataBindingUtil.bind creates on the inflated row;
     * onBindViewHolder sets its item.
     */
    private class SerialItemHolder extends RecyclerView.ViewHolder{


        private SerialItemBinding binding;

        public SerialItemHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
