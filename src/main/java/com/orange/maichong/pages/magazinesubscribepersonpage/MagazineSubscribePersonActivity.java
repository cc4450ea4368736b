/*
 * Shows a paged list of users, with the "M" extra passed to the presenter as its type. Each row
 * gets a follow label worked out from UserSession. Pull-down reloads from page 1, and pull-up
 * loads whatever page the presenter last set through setPage. Tapping a row's follow view calls
 * presenter.toggleFollow with the row index, so the presenter can redraw that row through
 * refreshItem. Finishing always returns result code 20 to the caller.
 */
package com.orange.maichong.pages.magazinesubscribepersonpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.ItemAttentionBinding;
import com.orange.maichong.databinding.MagazineSubscribeBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class MagazineSubscribePersonActivity extends BaseActivity implements View.OnClickListener, SubscribePersonContract.SubscribePersonView {
    private MagazineSubscribeBinding binding;
    private List<User> users;
    /**
     * Pull-down resets it to 1; otherwise it changes only through the presenter's setPage calls.
     */
    private int page=1;
    private SubscribePersonContract.SubscribePersonPresenter presenter;
    private RecyclerView.Adapter<PersonViewHolder> adapter=new RecyclerView.Adapter<PersonViewHolder>() {
        @Override
        public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PersonViewHolder(LayoutInflater.from(MagazineSubscribePersonActivity.this).inflate(R.layout.item_attention,parent,false));
        }

        @Override
        public void onBindViewHolder(PersonViewHolder holder, int position) {
            holder.binding.setUser(users.get(position));
            // The label is recomputed from UserSession on every bind, so after a follow toggle,
            // notifying the row is enough to update its text.
            holder.binding.tvFollow.setText(getFollowLabel(users.get(position).getId()));
            // The bound position becomes the follow view's tag that onClick reads, assuming the
            // item layout sets it.
            holder.binding.setPosition(position);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding= DataBindingUtil.setContentView(this,R.layout.activity_magazine_subscribe);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar,this);
    }
    @Override
    public void initListener() {
        // The list must exist before the adapter is attached two lines below, because getItemCount
        // reads users.size().
        users=new ArrayList<>();
        String type=getIntent().getStringExtra("M");
        presenter=new SubscribePersonPresenterImpl(this,type);
        binding.setTitle("杂志订阅");
        binding.refreshList.setAdapter(adapter);
        binding.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page=1;
                presenter.loadPage(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.loadPage(page);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    /**
     * 根据id获取对应的文字
     *
     * @param id user.getId()
     * @return 需要显示的文字
     */
    private String getFollowLabel(String id) {
        // Checks run in order: followed and also in fanIds gives "互相关注", followed only gives
        // "已关注", the logged-in user's own id gives "自 己", and anything else stays "关注". Because
        // following is tested first, the self label appears only when the user does not follow
        // that id.
        String followLabel = "关注";
        if (UserSession.isFollowing(id)
                && UserSession.fanIds.contains(id)) {
            followLabel = "互相关注";
        } else if (UserSession.isFollowing(id)) {
            followLabel = "已关注";
        } else if (id.equals(UserSession.LOGIN_USER.getId())) {
            followLabel = "自 己";
        }
        return followLabel;
    }

    @Override
    public void finish() {
        // Set before super.finish so the caller always gets result 20, including when the user
        // leaves with back.
        setResult(20);
        super.finish();
    }

    @Override
    public void setTotalPage(int total) {
    refreshCode=total;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
    binding.refreshList.setMode(mode);
    }

    @Override
    public void setPage(int page) {
    this.page=page;
    }

    @Override
    public void finishRefresh() {
    binding.refreshList.onRefreshComplete();
    }

    @Override
    public void finishLoadMore(int statusCode) {
    binding.refreshList.showFooterLoading();
    }

    @Override
    public void showUsers(List<User> users) {
    this.users=users;
    adapter.notifyDataSetChanged();
    }

    @Override
    public void appendUsers(List<User> users) {
    ListUtils.appendAndNotify(this.users,users,adapter);
    }

    @Override
    public void refreshItem(int position) {
    // Rebinding the one row reruns getFollowLabel with the updated UserSession state.
    adapter.notifyItemChanged(position);
    }

    public void attachPresenter(SubscribePersonContract.SubscribePersonPresenter presenter) {

    }
    @Override
    public void onClick(View view) {
        // Only the follow view is handled; its tag is the row index, used to find the user whose
        // id goes to toggleFollow.
        switch (view.getId()){
            case R.id.tv_follow:
                int i=(int) view.getTag();
                User user=users.get(i);
                presenter.toggleFollow(i,user.getId());
                break;
        }
    }
    private class PersonViewHolder extends RecyclerView.ViewHolder{
        private ItemAttentionBinding binding;
        public PersonViewHolder(View itemView) {
            super(itemView);
            binding= DataBindingUtil.bind(itemView);
            // The listener is set on the follow view itself, which is why onClick can switch on
            // R.id.tv_follow.
            binding.tvFollow.setOnClickListener(MagazineSubscribePersonActivity.this);
        }
    }
}
