/*
 * Shows the message tab, with counts for notices, comments, private chats and contributions and
 * entries that open the matching screens. onCreateView binds the layout, creates the chat-count
 * DAO in initView, applies the stored theme and fills in the counts. MainActivity calls
 * refreshCounts again to compute its badge total. Opening the notice or comment screen clears that
 * count first.
 */
package com.orange.maichong.pages.mainpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseFragment;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.FragmentNotifyBinding;
import db.MsgCountDao;
import com.orange.maichong.settings.TalkListDao;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.pages.chatlistpage.ChatListActivity;
import com.orange.maichong.pages.commentspage.CommentsActivity;
import com.orange.maichong.pages.contributepage.ContributeActivity;
import com.orange.maichong.pages.noticepage.NoticeActivity;
import com.orange.maichong.pages.otherpages.LiveListActivity;

/**
 * 消息首页
 */
public class NoticeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in initView, so getMessageCount works only after onCreateView.
     */
    private TalkListDao unreadCounter;
    private FragmentNotifyBinding binding;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notify, container, false);
        binding = DataBindingUtil.bind(rootView);
        binding.setClick(this);
        initView();
        setDarkTheme(Theme.DARK.equals(ThemeUtils.getTheme(getActivity())));
        refreshCounts();
        return rootView;
    }

    @Override
    public void initView() {
        unreadCounter = new TalkListDao(getActivity());
    }

    @Override
    public void initData() {

    }

    private int getMessageCount() {
        if (UserSession.isLogin()) {
            return unreadCounter.getUnreadCount(UserSession.LOGIN_USER.getId());
        } else {
            return 0;
        }
    }

    public void setDarkTheme(boolean isDarkTheme) {
        binding.setDark(isDarkTheme);
        if (isDarkTheme)
            binding.ivLive.setImageResource(R.mipmap.live_label_dark);
        else
            binding.ivLive.setImageResource(R.mipmap.live);
    }


    public int refreshCounts() {
        int total = 0;
        // Before onCreateView the binding is null, and the method returns 0 without reading any
        // counts.
        if (binding != null) {
            int noticeCount = MsgCountDao.getNoticeCount(getActivity());
            binding.setNoticeCount(noticeCount);
            total += noticeCount;

            int commentCount = MsgCountDao.getCommentCount(getActivity());
            binding.setCommentCount(commentCount);
            total += commentCount;

            // The private message count is 0 when no user is logged in.
            int messageCount = getMessageCount();
            binding.setMessageCount(messageCount);
            total += messageCount;

            // The contribute count is shown through the binding's chatCount field.
            int chatCount = MsgCountDao.getContributeCount(getActivity());
            binding.setChatCount(chatCount);
            total += chatCount;
            return total;
        }
        return total;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_message_notice:
                intent.setClass(getActivity(), NoticeActivity.class);
                // Cleared before the screen opens, so a later badge refresh no longer counts these
                // notices.
                MsgCountDao.cleanNotice(getActivity());
                break;
            case R.id.ll_message_comment:
                intent.setClass(getActivity(), CommentsActivity.class);
                MsgCountDao.cleanComment(getActivity());
                break;
            case R.id.ll_message_chat:
                intent.setClass(getActivity(), ChatListActivity.class);
                break;
            case R.id.ll_messsage_lives:
                intent.setClass(getActivity(), LiveListActivity.class);
                break;
            // Any other clicked view, including one not listed above, opens the contribute screen.
            default:
                intent.setClass(getActivity(), ContributeActivity.class);
                break;
        }
        // Started for a result so that the host activity's onActivityResult runs on return and
        // refreshes the badge.
        startActivityForResult(intent,0);
    }
}
