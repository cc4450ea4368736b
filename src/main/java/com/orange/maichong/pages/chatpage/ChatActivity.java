/*
 * Shows a one-to-one chat in a RecyclerView and forwards user actions to a ChatContract presenter,
 * which calls back through the ChatView methods to change the shared talks list and notify the
 * adapter. onCreate sets up the screen in a fixed order: toolbar, resend dialog, then presenter,
 * list, listeners and a receiver for "chat" broadcasts whose Talk extra is handed to the
 * presenter. Scrolling to the top asks the presenter for older talks. Sending, resending a failed
 * message and accepting or rejecting an invitation also go through the presenter. The adapter
 * picks one of four row layouts from each talk's type and sender id, and shows a row's time when
 * it follows the previous talk by more than five minutes.
 */
package com.orange.maichong.pages.chatpage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.Talk;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.ActivityChatBinding;
import com.orange.maichong.databinding.ItemChatFromBinding;
import com.orange.maichong.databinding.ItemChatMagazineBinding;
import com.orange.maichong.databinding.ItemChatRejectBinding;
import com.orange.maichong.databinding.ItemChatToBinding;
import com.orange.maichong.settings.UserSession;
import utils.TimeUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener, ChatContract.ChatView {

    /**
     * Static, so the value outlives this activity and can be read from anywhere in the process;
     * this class writes it only through setCurrentChatId.
     */
    public static String currentChatId;
    private ChatContract.ChatPresenter presenter;

    private ActivityChatBinding binding;
    private User otherUser;
    /**
     * Backing list for the adapter, created in initListener. The presenter changes it only through
     * insertTalk and updateTalkSendStatus, and list indexes double as view tags for click
     * handling, so every structural change must be followed by an adapter notification.
     */
    private List<Talk> talks;
    /**
     * Set by the presenter; while this or isRefreshing is true, reaching the top of the list does
     * not start another page request.
     */
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    /**
     * True while the list was last seen shrinking, which is taken to mean the soft keyboard is
     * open; touching the list then hides the keyboard.
     */
    private boolean shouldScrollToBottom = false;

    private ChatReceiver receiver;

    /**
     * Built once in initView and reused; the tag on sureView carries the position of the failed
     * talk from the status-icon click to the confirm click.
     */
    private Dialog confirmDialog;
    private View cancelView;
    private View sureView;

    @Override
    public void attachPresenter(ChatContract.ChatPresenter presenter) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_chat);
        // Lets click handlers declared in the activity layout reach onClick.
        binding.setClick(this);

        // initView must run before initListener, because initListener attaches listeners to
        // cancelView and sureView; the presenter is also created in initListener, so it exists
        // before onResume calls start.
        initData();
        initView();
        initListener();
        registerChatReceiver();
    }

    @Override
    public void initView() {
        confirmDialog = DialogUtils.createResendDialog(this);
        cancelView = confirmDialog.findViewById(R.id.tv_cancel);
        sureView = confirmDialog.findViewById(R.id.tv_sure);
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the presenter is restarted each time the
        // screen comes back to the front.
        presenter.start();
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.titleBar, this);
    }

    @Override
    public void initListener() {
        talks = new ArrayList<>();

        // The chat id comes from the intent's data string and the other user from the "au" extra;
        // both go straight into the presenter.
        String imId = getIntent().getDataString();
        otherUser = (User) getIntent().getSerializableExtra("au");

        presenter = new ChatPresenterImpl(otherUser, this, imId);

        binding.rvChat.setLayoutManager(new LinearLayoutManager(this));
        binding.rvChat.setAdapter(adapter);

        binding.rvChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // reaching the top loads older messages
                if (!isRefreshing
                        && !isLoading
                        && ((LinearLayoutManager) binding.rvChat.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                    // With no talks there is no timestamp to page from, so nothing is requested;
                    // otherwise the time of the topmost talk is passed as the point from which
                    // older talks are loaded.
                    if (talks != null && talks.size() > 0) {
                        presenter.loadMoreTalks(talks.get(0).getTime(), false);
                    }
                }
            }
        });
        binding.rvChat.setSizeChangeListener(this::onLayoutChanged);
        binding.rvChat.setOnTouchListener(this::hideKeyboardOnTouch);

        binding.etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                // Every edit is reported to the presenter, which can hand the text back later
                // through setInputText.
                presenter.saveInputText(e.toString());
            }
        });

        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);

    }

    // the list shrinking means the soft keyboard is shown
    private void onLayoutChanged(int width, int height, int oldWidth, int oldHeight) {
        // Example: the list goes from 1200 to 700 pixels high, so the keyboard is assumed open and
        // the last talk is scrolled into view above it; any growth or unchanged height clears the
        // flag.
        if (oldHeight > height) {
            shouldScrollToBottom = true;
            binding.rvChat.scrollToPosition(talks.size()-1);
        } else {
            shouldScrollToBottom = false;
        }
    }

    /**
     * Returns false so the touch is not consumed and the list still scrolls normally.
     */
    private boolean hideKeyboardOnTouch(View view, MotionEvent motionEvent) {
        if (shouldScrollToBottom) {
            InputMethodManager input = (InputMethodManager) binding.etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(binding.etInput.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void finish() {
        // Every exit through finish reports result code 20 to the caller.
        setResult(20);
        super.finish();
    }

    /**
     * Row positions arrive as int tags on the clicked views; the status icon's tag is set in
     * onBindViewHolder, and sureView's tag is copied from it before the dialog opens.
     */
    @Override public void onClick(View view) {
        Talk talk;
        switch (view.getId()) {
            case R.id.tv_reject:
                int rejectPosition = (int) view.getTag();
                presenter.rejectInvitation(talks.get(rejectPosition).getHaveId(), rejectPosition);
                break;
            case R.id.tv_pass:
                int passPosition = (int) view.getTag();
                presenter.acceptInvitation(talks.get(passPosition).getHaveId(), passPosition);
                break;
            case R.id.tv_send:
                String text = binding.etInput.getText().toString();
                // Only a completely empty field is refused with a toast; text made of spaces is
                // sent.
                if (text.equals("")) {
                    Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    presenter.sendTalk(text, 0, 0);
                }
                break;
            case R.id.iv_send_status:
                int position = (int) view.getTag();
                talk = talks.get(position);
                // Only status 2, the one drawn with the error icon, offers a resend; taps on
                // sending or sent talks do nothing.
                if (talk.getSendStatus() == 2) {
                    sureView.setTag(position);
                    confirmDialog.show();
                }
                break;
            case R.id.tv_cancel:
                confirmDialog.dismiss();
                break;
            case R.id.tv_sure:
                // The content is read before the row is removed; the old record is deleted through
                // the presenter, its row dropped, and the same text sent again as a new talk.
                int deletePosition = (int) view.getTag();
                String content = talks.get(deletePosition).getValue();
                confirmDialog.dismiss();
                presenter.deleteTalk(talks.get(deletePosition).getId());
                talks.remove(deletePosition);
                adapter.notifyItemRemoved(deletePosition);
                presenter.sendTalk(content, 0, 0);
                // A full refresh follows because rows after the removed one still carry their old
                // index tags until rebound.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override public void bindUser(User otherUser) {
        this.otherUser = otherUser;
        binding.setUser(otherUser);
    }

    @Override public void setCurrentChatId(String id) {
        currentChatId = id;
    }

    @Override public void setInputText(String tempInputContent) {
        binding.etInput.setText(tempInputContent);
    }

    @Override public boolean isTalkListEmpty() {
        // Returns false, not true, while talks is still null before initListener has run.
        return talks != null && talks.size() == 0;
    }

    @Override public void setLoading(boolean b) {
        isLoading = b;
    }

    /**
     * The presenter picks the index, so the same method serves both appending new talks and
     * inserting older ones above.
     */
    @Override public void insertTalk(int i, Talk talk) {
        talks.add(i, talk);
        adapter.notifyItemInserted(i);
    }

    @Override public void scrollToPosition(int i) {
        // The argument is an offset from the end of the list; for example with 20 talks and i = -1
        // the list scrolls to position 19.
        binding.rvChat.scrollToPosition(talks.size() + i);
    }

    @Override public void setRefreshing(boolean b) {
        isRefreshing = b;
    }

    @Override public int getTalkCount() {
        return talks.size();
    }

    /**
     * Replaces the id and send status in place without notifying the adapter; the presenter
     * triggers the redraw separately through notifyItemChanged.
     */
    @Override public void updateTalkSendStatus(int i, String talkId, int status) {
        talks.get(i).setId(talkId);
        talks.get(i).setSendStatus(status);
    }

    @Override public void notifyItemChanged(int i) {
        adapter.notifyItemChanged(i);
    }

    @Override public boolean isNewTalk(Talk talk) {
        // Returns false while talks is null, so nothing is treated as new before the list exists.
        return talks != null && !containsTalk(talk);
    }

    /**
     * Status 1 marks the invitation accepted and 2 rejected; a type-3 talk carrying the same
     * status is sent back, and the updated invitation talk is then saved through the presenter.
     */
    @Override
    public void onInviteResult(boolean isAgree, int position) {
        if (isAgree) {
            talks.get(position).setStatus(1);
            adapter.notifyItemChanged(position);
            presenter.sendTalk(UserSession.LOGIN_USER.getNickname() + "已经同意了您的邀请", 3, 1);
        } else {
            talks.get(position).setStatus(2);
            adapter.notifyItemChanged(position);
            presenter.sendTalk(UserSession.LOGIN_USER.getNickname() + "已经拒绝了您的邀请", 3, 2);
        }
        presenter.saveTalk(talks.get(position));
    }

    /**
     * Linear scan comparing ids, so duplicates are detected by id alone and the cost grows with
     * the list length.
     */
    private boolean containsTalk(Talk talk) {
        if (talk == null || talks == null) return false;
        for (int i = 0; i < talks.size(); i++) {
            if (talks.get(i).getId().equals(talk.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts reach the presenter for
     * the whole lifetime of the activity.
     */
    private void registerChatReceiver() {
        receiver = new ChatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat");
        registerReceiver(receiver, filter);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "chat" action is handled; its Talk extra is passed on without filtering,
            // leaving duplicate checks to the presenter via isNewTalk.
            if (intent.getAction().equals("chat")) {
                Talk talk = (Talk) intent.getSerializableExtra("chat");
                presenter.receiveTalk(talk);
            }
        }
    }

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        @Override public int getItemCount() {
            return talks.size();
        }

        // View types: 0 for type 0 or type 10 talks sent by the logged-in user, 2 for type 10
        // talks from someone else, 3 for any type 3 talk, and 1 for everything else. For example,
        // a type 0 talk from the other user falls through to 1.
        @Override public int getItemViewType(int i) {
            if (talks.get(i).getType() == 0 &&
                    talks.get(i).getUser().get("id").equals(UserSession.LOGIN_USER.getId())) {
                return 0;
            } else if (talks.get(i).getType() == 10 &&
                    !talks.get(i).getUser().get("id").equals(UserSession.LOGIN_USER.getId())) {
                return 2;
            } else if (talks.get(i).getType() == 3) {
                return 3;
            } else if (talks.get(i).getType() == 10 &&
                    talks.get(i).getUser().get("id").equals(UserSession.LOGIN_USER.getId())) {
                return 0;
            } else {
                return 1;
            }
        }

        // Type 1 uses the incoming layout, 2 the magazine layout, 3 the invitation-result layout,
        // and every other value, including 0, the outgoing layout.
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            android.view.View view;
            RecyclerView.ViewHolder viewHolder;
            if (i == 1) {
                view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_from, viewGroup, false);
                viewHolder = new ReceiveViewHolder(view);
            } else if (i == 2) {
                view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_from_magazine, viewGroup, false);
                viewHolder = new MagazineViewHolder(view);
            } else if (i == 3) {
                view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_reject, viewGroup, false);
                viewHolder = new RejectViewHolder(view);
            } else {
                view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_to, viewGroup, false);
                viewHolder = new SendViewHolder(view);
            }
            return viewHolder;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof SendViewHolder) {
                if (i != 0) {
                    // Times are parsed as millisecond counts and the gap is truncated to whole
                    // minutes; for example a gap of 390000 ms gives 6 and shows the time, while 5
                    // min 59 s gives 5 and hides it. The first row always shows its time.
                    if ((Long.parseLong(talks.get(i).getTime()) - Long.parseLong(talks.get(i-1).getTime())) / 1000 / 60 > 5) {
                        ((SendViewHolder) viewHolder).binding.setTime(TimeUtil.formatTime(talks.get(i).getTime()));
                        ((SendViewHolder) viewHolder).binding.tvTime.setVisibility(View.VISIBLE);
                    } else {
                        ((SendViewHolder) viewHolder).binding.tvTime.setVisibility(View.GONE);
                    }
                } else {
                    ((SendViewHolder) viewHolder).binding.tvTime.setVisibility(View.VISIBLE);
                }

                ((SendViewHolder) viewHolder).binding.ivSendStatus.setVisibility(View.VISIBLE);
                // Send status 1 shows the sending icon, 2 the error icon, and any other value
                // hides the icon.
                if (talks.get(i).getSendStatus() == 1) {
                    ((SendViewHolder) viewHolder).binding.ivSendStatus.setImageResource(R.mipmap.sending_right);
                } else if (talks.get(i).getSendStatus() == 2) {
                    ((SendViewHolder) viewHolder).binding.ivSendStatus.setImageResource(R.mipmap.send_err);
                } else {
                    ((SendViewHolder) viewHolder).binding.ivSendStatus.setVisibility(View.GONE);
                }
                ((SendViewHolder) viewHolder).binding.ivSendStatus.setTag(i);

                ((SendViewHolder) viewHolder).binding.tvContent.setText(talks.get(i).getValue());
                ((SendViewHolder) viewHolder).binding.setTime(TimeUtil.formatTime(talks.get(i).getTime()));
                ((SendViewHolder) viewHolder).binding.setUser(UserSession.LOGIN_USER);
            } else if (viewHolder instanceof ReceiveViewHolder) {
                if (i != 0) {
                    if ((Long.parseLong(talks.get(i).getTime()) - Long.parseLong(talks.get(i-1).getTime())) / 1000 / 60 > 5) {
                        ((ReceiveViewHolder) viewHolder).binding.setTime(TimeUtil.formatTime(talks.get(i).getTime()));
                        ((ReceiveViewHolder) viewHolder).binding.tvTime.setVisibility(View.VISIBLE);
                    } else {
                        ((ReceiveViewHolder) viewHolder).binding.tvTime.setVisibility(View.GONE);
                    }
                } else {
                    ((ReceiveViewHolder) viewHolder).binding.tvTime.setVisibility(View.VISIBLE);
                }

                ((ReceiveViewHolder) viewHolder).binding.ivSendStatus.setVisibility(View.VISIBLE);
                // Same status rules as outgoing rows, with the left-side sending icon; no tag is
                // set here, and this icon has no click listener in ReceiveViewHolder.
                if (talks.get(i).getSendStatus() == 1) {
                    ((ReceiveViewHolder) viewHolder).binding.ivSendStatus.setImageResource(R.mipmap.sending_left);
                } else if (talks.get(i).getSendStatus() == 2) {
                    ((ReceiveViewHolder) viewHolder).binding.ivSendStatus.setImageResource(R.mipmap.send_err);
                } else {
                    ((ReceiveViewHolder) viewHolder).binding.ivSendStatus.setVisibility(View.GONE);
                }
                ((ReceiveViewHolder) viewHolder).binding.tvContent.setText(talks.get(i).getValue());
                ((ReceiveViewHolder) viewHolder).binding.setTime(TimeUtil.formatTime(talks.get(i).getTime()));
                ((ReceiveViewHolder) viewHolder).binding.setUser(otherUser);
            } else if (viewHolder instanceof MagazineViewHolder) {
                if (i != 0) {
                    if ((Long.parseLong(talks.get(i).getTime()) - Long.parseLong(talks.get(i-1).getTime())) / 1000 / 60 > 5) {
                        ((MagazineViewHolder) viewHolder).binding.setTime(TimeUtil.formatTime(talks.get(i).getTime()));
                        ((MagazineViewHolder) viewHolder).binding.tvTime.setVisibility(View.VISIBLE);
                    } else {
                        ((MagazineViewHolder) viewHolder).binding.tvTime.setVisibility(View.GONE);
                    }
                } else {
                    ((MagazineViewHolder) viewHolder).binding.tvTime.setVisibility(View.VISIBLE);
                }

                // Status 0 means the invitation is still open, so the accept and reject actions
                // are shown; any decided status hides them.
                if (talks.get(i).getStatus() == 0) {
                    ((MagazineViewHolder) viewHolder).binding.layoutActions.setVisibility(View.VISIBLE);
                } else {
                    ((MagazineViewHolder) viewHolder).binding.layoutActions.setVisibility(View.GONE);
                }
                ((MagazineViewHolder) viewHolder).binding.setTime(TimeUtil.formatTime(talks.get(i).getTime()));
                ((MagazineViewHolder) viewHolder).binding.tvContent.setText(talks.get(i).getValue());
                ((MagazineViewHolder) viewHolder).binding.setUser(otherUser);
                ((MagazineViewHolder) viewHolder).binding.setPosition(i);
                ((MagazineViewHolder) viewHolder).binding.setMook(talks.get(i).getMook());
            } else if (viewHolder instanceof RejectViewHolder) {
                if (i != 0) {
                    if ((Long.parseLong(talks.get(i).getTime()) - Long.parseLong(talks.get(i-1).getTime())) / 1000 / 60 > 5) {
                        ((RejectViewHolder) viewHolder).binding.setTime(TimeUtil.formatTime(talks.get(i).getTime()));
                        ((RejectViewHolder) viewHolder).binding.tvTime.setVisibility(View.VISIBLE);
                    } else {
                        ((RejectViewHolder) viewHolder).binding.tvTime.setVisibility(View.GONE);
                    }
                } else {
                    ((RejectViewHolder) viewHolder).binding.tvTime.setVisibility(View.VISIBLE);
                }

                // An undecided talk shows its own text; a decided one is reworded depending on
                // whether the logged-in user sent it, with status 1 read as accepted and any other
                // status as rejected.
                if (talks.get(i).getStatus() == 0) {
                    ((RejectViewHolder) viewHolder).binding.setContent(talks.get(i).getValue());
                } else {
                    if (talks.get(i).getUser().get("id").equals(UserSession.LOGIN_USER.getId())) {
                        if (talks.get(i).getStatus() == 1) {
                            ((RejectViewHolder) viewHolder).binding.setContent("您已经同意了" + otherUser.getNickname() + "的邀请");
                        } else {
                            ((RejectViewHolder) viewHolder).binding.setContent("您已经拒绝了" + otherUser.getNickname() + "的邀请");
                        }
                    } else {
                        if (talks.get(i).getStatus() == 1) {
                            ((RejectViewHolder) viewHolder).binding.setContent(otherUser.getNickname() + "已经同意了您的邀请");
                        } else {
                            ((RejectViewHolder) viewHolder).binding.setContent(otherUser.getNickname() + "已经拒绝了您的邀请");
                        }
                    }
                }

                ((RejectViewHolder) viewHolder).binding.setTime(TimeUtil.formatTime(talks.get(i).getTime()));
            }
        }
    };

    /**
     * Holder for incoming text rows; it keeps the generated binding so onBindViewHolder can set
     * fields directly.
     */
    private class ReceiveViewHolder extends RecyclerView.ViewHolder {

        private ItemChatFromBinding binding;

        public ReceiveViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Holder for invitation-result rows, bound to the reject layout.
     */
    private class RejectViewHolder extends RecyclerView.ViewHolder {

        private ItemChatRejectBinding binding;

        public RejectViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    private class MagazineViewHolder extends RecyclerView.ViewHolder {

        private ItemChatMagazineBinding binding;

        public MagazineViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // The activity is handed to the magazine binding as its click handler, which is how
            // the accept and reject buttons reach onClick.
            binding.setClick(ChatActivity.this);
        }
    }

    private class SendViewHolder extends RecyclerView.ViewHolder {

        private ItemChatToBinding binding;

        public SendViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Only outgoing rows make their status icon clickable, so resend is offered for
            // messages the user sent.
            binding.ivSendStatus.setOnClickListener(ChatActivity.this);
        }
    }
}
