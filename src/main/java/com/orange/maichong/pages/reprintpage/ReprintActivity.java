/*
 * Lists the user's magazines in a pull-to-refresh RecyclerView so an item can be reprinted into
 * one of them. Each row's button label comes from a separate status list, matched by magazine id.
 * The presenter, built from the "under_line" extra, drives the screen through the view callbacks:
 * showMagazines replaces the list, updateMagazines appends a page, setPageIndex and setRefreshMode
 * steer paging, and setStatusMagazines refreshes the labels. Status is reloaded on every onResume,
 * and results from the screens launched here either close this one or reload page 1.
 */
package com.orange.maichong.pages.reprintpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.databinding.ActivityReprintBinding;
import com.orange.maichong.databinding.ItemReprintMagazineBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.pages.columnpage.ColumnActivity;
import com.orange.maichong.pages.createoreditmagazinepage.CreateOrEditMagazineActivity;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class ReprintActivity extends BaseActivity implements View.OnClickListener,
        ReprintContract.ReprintContractView
{
    private ActivityReprintBinding binding;
    /**
     * Read from the "under_line" extra; passed to the presenter and forwarded to ColumnActivity as
     * "a".
     */
    private String underLine;
    private List<MookApi> statusMagazines; // 状态杂志
    private List<MookApi> magazines;
    private ReprintContract.ReprintContractPresenter presenter;
    /**
     * Page number sent to loadMagazines; it starts at 1 and is reset to 1 on pull-down or on a 38
     * result.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_reprint);
        
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView()
    {
    }

    @Override
    public void initData()
    {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener()
    {
        // magazines must exist before setAdapter, because getItemCount dereferences it whenever
        // the RecyclerView asks for the item count.
        magazines = new ArrayList<>();
        underLine = getIntent().getStringExtra("under_line");
        binding.refreshView.setAdapter(adapter);
        // The presenter is created after the list and adapter are in place, so any callback it
        // makes finds both ready.
        presenter = new ReprintPresenterImpl(this, underLine);
        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>()
        {
            // pull down: reload from the first page
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView)
            {
                pageIndex = 1;
                presenter.loadMagazines(pageIndex);
            }

            // pull up: load the current page
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView)
            {
                // pageIndex is not advanced here; the page requested is whatever setPageIndex last
                // stored, or 1 after a reset.
                presenter.loadMagazines(pageIndex);
            }
        });
        // The empty view starts hidden, and only updateEmptyView shows it.
        binding.emptyLayout.getRoot().setVisibility(View.GONE);
        binding.emptyLayout.createButton.setOnClickListener(view -> openCreateMagazine(view));
    }

    @Override
    public void attachPresenter(Object presenter)
    {
        // Throws ClassCastException for anything other than a ReprintContractPresenter; the
        // presenter field itself is assigned in initListener.
        setPresenter((ReprintContract.ReprintContractPresenter) presenter);
    }

    public void setPresenter(ReprintContract.ReprintContractPresenter presenter)
    {
    }

    private void openCreateMagazine(View view)
    {
        startActivityForResult(new Intent(this, CreateOrEditMagazineActivity.class), 0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Status is reloaded on every return to the screen, so labels reflect changes made in
        // screens opened from here; onCreate has already run initListener, so presenter is set by
        // this point.
        presenter.loadStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // requestCode is not checked, so the create-magazine screen and ColumnActivity share this
        // handling: 210 closes this screen, 38 reloads from page 1, and any other result code is
        // ignored.
        if (resultCode == 210)
        {
            finish();
        }
        else if (resultCode == 38)
        {
            pageIndex = 1;
            presenter.loadMagazines(pageIndex);
        }
    }

    @Override
    public void setStatusMagazines(List<MookApi> magazines)
    {
        statusMagazines = magazines;
        // Labels are computed in onBindViewHolder, so a full rebind is needed to show the new
        // statuses.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTotalCount(int totalCount)
    {
        refreshCode = totalCount;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode)
    {
        binding.refreshView.setMode(mode);
    }

    @Override
    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    @Override
    public void finishRefresh()
    {
        binding.refreshView.onRefreshComplete();
    }

    @Override
    public void finishLoadMore(int totalCount)
    {
        binding.refreshView.showFooterLoading();
    }

    @Override
    public void showMagazines(List<MookApi> magazines)
    {
        // Replaces the list reference; later updateMagazines calls append to this new list.
        this.magazines = magazines;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateMagazines(List<MookApi> magazines)
    {
        ListUtils.appendAndNotify(this.magazines, magazines, adapter);
    }

    @Override
    public void updateEmptyView()
    {
        // A null or empty list shows the empty layout with its create button.
        if(magazines == null || magazines.size() == 0)
            binding.emptyLayout.getRoot().setVisibility(View.VISIBLE);
        else
            binding.emptyLayout.getRoot().setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_search_subscribe:
                // The tag is the adapter position stored in onBindViewHolder. It is read at click
                // time, so a recycled holder reports its current row.
                int position = (int) v.getTag();
                String str = ((TextView) v).getText().toString();
                // Only the "转载" label starts a reprint; rows labelled "处理中" or "已收录" ignore the
                // tap.
                if (str.equals("转载"))
                {
                    String mId = magazines.get(position).getId();
                    // code is 1 if the user owns the magazine, 2 if they only manage it, and 0
                    // otherwise. Ownership is checked first, so a magazine that is both owned and
                    // managed gives 1.
                    int code = 0;
                    if(UserSession.isOwnMook(mId))
                        code = 1;
                    else if(UserSession.isManagedMook(mId))
                        code = 2;
                    Intent intent = new Intent(this, ColumnActivity.class);
                    intent.putExtra("M", mId);
                    intent.putExtra("tag",code);
                    intent.putExtra("a", underLine);
                    startActivityForResult(intent,0);
                }
                break;
            case R.id.tv_create_magazine:
                startActivityForResult(new Intent(this, CreateOrEditMagazineActivity.class),0);
                break;
        }
    }

    /**
     * Builds the label for a magazine id by scanning statusMagazines for the first entry with that
     * mookId and status 0, 1 or 2; entries with that id but another status are skipped. Example:
     * entries (mookId 7, status 3) then (7, 1) give "已收录". No match, or a null list, leaves "转载".
     * id must not be null.
     */
    private String getStatusText(String id)
    {
        String statusText = "转载";
        for (int i = 0; statusMagazines != null && i < statusMagazines.size(); i++)
        {
            if (id.equals(statusMagazines.get(i).getMookId()) && statusMagazines.get(i).getStatus() == 0)
            {
                statusText = "处理中";
                break;
            }
            else if (id.equals(statusMagazines.get(i).getMookId()) && statusMagazines.get(i).getStatus() == 1)
            {
                statusText = "已收录";
                break;
            }
            else if (id.equals(statusMagazines.get(i).getMookId()) && statusMagazines.get(i).getStatus() == 2)
            {
                statusText = "转载";
                break;
            }
        }
        return statusText;
    }

    //==========================适配器实现==========================

    private RecyclerView.Adapter<MagazineViewHolder> adapter = new RecyclerView.Adapter<MagazineViewHolder>()
    {
        @Override
        public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(ReprintActivity.this).inflate(R.layout.item_reprint_magazine, parent, false);
            return new MagazineViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MagazineViewHolder holder, int position)
        {
            // Only the first row shows the header and the create-magazine button; the else branch
            // hides them again on recycled holders.
            if(position == 0)
            {
                holder.binding.header.setVisibility(View.VISIBLE);
                holder.binding.tvCreateMagazine.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.binding.header.setVisibility(View.GONE);
                holder.binding.tvCreateMagazine.setVisibility(View.GONE);
            }
            holder.binding.setMagazine(magazines.get(position));
            // The same label is bound to the layout variable and also set directly on the button,
            // whose text onClick reads.
            holder.binding.setStatusText(getStatusText(magazines.get(position).getId()));
            holder.binding.magazineItem.tvSearchSubscribe.setTag(position);
            holder.binding.magazineItem.tvSearchSubscribe.setText(getStatusText(magazines.get(position).getId()));
        }

        @Override
        public int getItemCount()
        {
            return magazines.size();
        }
    };

    //==========================详细杂志对象==========================

    private class MagazineViewHolder extends RecyclerView.ViewHolder
    {
        ItemReprintMagazineBinding binding;

        public MagazineViewHolder(View itemView)
        {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Listeners are attached once per holder; the activity tells rows apart by view id and
            // tag.
            binding.magazineItem.tvSearchSubscribe.setOnClickListener(ReprintActivity.this);
            binding.tvCreateMagazine.setOnClickListener(ReprintActivity.this);
            binding.magazineItem.getRoot().setOnClickListener(ToolbarUtils.EMPTY_CLICK_LISTENER);
        }
    }
}
