/*
 * Reads conversations straight from TalkListDao for the logged-in user, so every load updates the
 * view within the same call, with no network step; opening a chat starts the chat screen for a
 * result with request code 0.
 */
package com.orange.maichong.pages.chatlistpage;

import android.app.Activity;
import android.content.Intent;

import com.orange.maichong.bean.TalkList;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.chatpage.ChatActivity;
import com.orange.maichong.settings.TalkListDao;
import com.orange.maichong.settings.UserSession;

import java.util.List;

/**
 * Pages through the stored conversations; opening one marks it read, deleting one forgets it.
 */
public class ChatListPresenter implements ChatListContract.ChatListPresenterContract {

    /**
     * Rows read per page; a shorter page means the store holds no more.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The empty state EmptyHolder shows as "nothing yet".
     */
    private static final int EMPTY = 1001;

    private final ChatListContract.ChatListView view;
    private final Activity activity;
    private final TalkListDao talkListDao;

    public ChatListPresenter(ChatListContract.ChatListView view) {
        this.view = view;
        activity = (Activity) view;
        talkListDao = new TalkListDao(activity);
        view.setPresenter(this);
    }

    @Override
    public void start() {
        loadTalkList(1);
    }

    @Override
    public void loadTalkList(int page) {
        List<TalkList> talkLists = talkListDao.list(UserSession.LOGIN_USER.getId(), page, PAGE_SIZE);
        view.setEmptyState(EMPTY);
        if (page == 1) {
            view.showTalkList(talkLists);
        } else {
            view.appendTalkList(talkLists);
        }
        // With PAGE_SIZE 20, a page of 20 rows keeps loading open, while 7 rows or 0 mark the list
        // finished; a last page of exactly 20 needs one more, empty, load to finish.
        view.setFinished(talkLists.size() < PAGE_SIZE);
        // Page 1 leaves the view asking for page 2 next.
        view.setPage(page + 1);
    }

    @Override
    public void openChat(User user, String id) {
        // Marked read before the chat screen opens, keyed by the conversation id and the logged-in
        // user.
        talkListDao.markRead(id, UserSession.LOGIN_USER.getId());
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("au", user);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void deleteTalk(String id) {
        // Only the stored row is removed; no server call is made here.
        talkListDao.delete(id, UserSession.LOGIN_USER.getId());
    }
}
