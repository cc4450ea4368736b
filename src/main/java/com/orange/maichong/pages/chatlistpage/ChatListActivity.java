/*
 * Shows the user's private conversations in a swipeable RecyclerView and hands loading, opening
 * and deleting to a ChatListPresenter. The presenter calls back through showTalkList,
 * appendTalkList, setEmptyState, setFinished and setPage, which update the fields that the adapter
 * and the scroll listener read. The first page is reloaded when a broadcast with action "chat"
 * arrives or when a started activity returns result code 20. The presenter is built in onCreate,
 * so it exists before onResume calls presenter.start(). The broadcast receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.orange.maichong.pages.chatlistpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolder;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.TalkList;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.ActivityChatListBinding;
import com.orange.maichong.databinding.ItemChatListBinding;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.StringUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.swipelistview.SwipeListViewListener;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivity extends BaseActivity implements ChatListContract.ChatListView {
    private ChatListContract.ChatListPresenterContract presenter;
    /**
     * Page number passed to loadTalkList when the user scrolls to the bottom; the presenter moves
     * it forward with setPage.
     */
    private int page = 1;
    private boolean loading = false;
    /**
     * Starts true, so scroll paging stays off until the presenter calls setFinished(false).
     */
    private boolean finished = true;
    /**
     * Replaced as a whole by showTalkList, so the adapter and the listeners always index whichever
     * list the presenter last supplied.
     */
    private List<TalkList> talkList;
    private ActivityChatListBinding binding;
    private ChatMessageReceiver messageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before initData and initListener, because both reach views
        // through it.
        binding = DataBindingUtil.setContentView(this,R.layout.activity_chat_list);
        initData();
        initListener();
        registerChatReceiver();

    }



    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar,this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so any request that returns 20 reloads the first page.
        if (resultCode==20){
            presenter.loadTalkList(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    private void registerChatReceiver(){
        messageReceiver=new ChatMessageReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("chat");
        registerReceiver(messageReceiver,intentFilter);
    }

    @Override
    public void initListener() {
        // The list and the presenter are created before the adapter is attached, so the adapter's
        // first count and bind calls find a list to read.
        talkList=new ArrayList<>();
        presenter=new ChatListPresenter(this);
        binding.swipeListView.setAdapter(adapter);
        binding.swipeListView.setLayoutManager(new LinearLayoutManager(this));
        binding.swipeListView.setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean onLeft) {

            }

            @Override
            public void onClosed(int position, boolean onLeft) {

            }

            @Override
            public void onListChanged() {

            }

            @Override
            public void onMove(int position, float offNum) {

            }

            @Override
            public void onStartOpen(int position, int action, boolean isAnimate) {

            }

            @Override
            public void onStartClose(int position, boolean viewIsVisible) {

            }

            @Override
            public void onClickFrontView(int position, int where) {
                //去聊天
                User user=new User();
                // Position indexes talkList directly, so the row order must match the list; a User
                // is built from the conversation's fields and passed with the conversation id.
                user.setId(talkList.get(position).getUserId());
                user.setNickname(talkList.get(position).getUserName());
                user.setAvatar(talkList.get(position).getUserAvatar());
                presenter.openChat(user,talkList.get(position).getId());
            }

            @Override
            public void onClickBackView(int position, int where) {
                if (where==R.id.tv_delete){
                    //删除私聊
                    String id=talkList.get(position).getId();
                    // The row is removed locally right away without waiting for the delete result;
                    // the open row is closed before the items below it shift up.
                    presenter.deleteTalk(id);
                    binding.swipeListView.closeOpenedItems();
                    talkList.remove(position);
                    adapter.notifyItemRemoved(position);
                }
            }

            @Override
            public void onDismiss(int[] position) {

            }

            @Override
            public int onChangeSwipeMode(int position) {
                // Returns the same swipe mode for every row.
                return 3;
            }

            @Override
            public void onChoiceChanged(int position, boolean style) {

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
        });
        binding.swipeListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging runs only when more pages exist and the list is non-empty. With 20 items,
                // reaching last fully visible position 19 requests the current page.
                if (!finished&&!loading&&talkList!=null&&talkList.size()>0){
                    int pos=((LinearLayoutManager)binding.swipeListView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    if (pos==talkList.size()-1){
                        presenter.loadTalkList(page);
                    }
                }
            }
        });

    }

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // 101 is the type getItemViewType gives in the empty state, so that single row gets
            // the empty-placeholder holder.
            if (viewType==101){
                viewHolder=EmptyHolder.create(ChatListActivity.this,parent);
            }else {
                View view= LayoutInflater.from(ChatListActivity.this).inflate(R.layout.item_chat_list,parent,false);
                viewHolder=new ChatViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The empty holder shows the "no private messages yet" text, and refreshCode is passed
            // so it can render the matching state.
            if (holder instanceof EmptyHolder){
                EmptyHolder.bind(holder,"还没有收到私信...",refreshCode);
            }else {
                ((ChatViewHolder)holder).binding.setUser(talkList.get(position).getUser());
                ((ChatViewHolder)holder).binding.setTalk(talkList.get(position));
                ((ChatViewHolder)holder).binding.itemContent.tvMessage.setText(StringUtils.extractText(talkList.get(position).getValue()));

            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets type 101 in the empty state; getItemCount keeps that to one row.
            if (EmptyHolder.isEmptyState(refreshCode,talkList)){
                return 101;
            }
            return super.getItemViewType(position);
        }


        @Override
        public int getItemCount() {
            // In the empty state one placeholder row is shown instead of the list, for example
            // when refreshCode marks the state as empty and talkList has no items.
            if (EmptyHolder.isEmptyState(refreshCode,talkList)){
                return 1;
            }
            return talkList.size();
        }
    };
    @Override
    public void showTalkList(List<TalkList> talkLists) {
        this.talkList=talkLists;
        // Redraws every row, because the whole list reference changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendTalkList(List<TalkList> talkLists) {
        // Adds the new page to the current list and notifies the adapter, then ends the swipe
        // list's refresh indicator.
        ListUtils.appendAndNotify(talkList,talkLists,adapter);
        binding.swipeListView.notifyRefreshComplete();
    }

    @Override
    public void setEmptyState(int state) {
        // The adapter reads refreshCode only when it next counts or binds, so this change shows
        // after the next notify.
        refreshCode=state;
    }

    @Override
    public void setFinished(boolean finished) {
        this.finished=finished;
    }

    @Override
    public void setPage(int page) {
        this.page=page;
    }

    /**
     * Left empty because initListener already creates the presenter itself.
     */
    @Override
    public void setPresenter(ChatListContract.ChatListPresenterContract presenter) {

    }

    private class ChatViewHolder extends RecyclerView.ViewHolder{
        private ItemChatListBinding binding;
        public ChatViewHolder(View view){
            super(view);
            // Attaches the generated item binding to the inflated row view so onBindViewHolder can
            // set user, talk and message text.
            binding=DataBindingUtil.bind(view);
        }
    }

    private class ChatMessageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to "chat"; any match reloads from page 1.
            if (intent.getAction().equals("chat")){
                presenter.loadTalkList(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(messageReceiver);
    }
}
