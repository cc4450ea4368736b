/*
 * The view pages through conversations as the presenter decides: the first page replaces, later
 * pages append and setFinished stops further loading; opening or deleting a conversation goes by
 * its id.
 */
package com.orange.maichong.pages.chatlistpage;

import com.orange.maichong.bean.TalkList;
import com.orange.maichong.bean.User;

import java.util.List;

/**
 * The private-chat conversations of the logged-in user, as TalkListDao keeps them.
 */
public interface ChatListContract {

    interface ChatListView {
        void showTalkList(List<TalkList> talkLists);

        void appendTalkList(List<TalkList> talkLists);

        void setEmptyState(int state);

        /**
         * True once a page comes back shorter than a full one.
         */
        void setFinished(boolean finished);

        void setPage(int page);

        void setPresenter(ChatListPresenterContract presenter);
    }

    interface ChatListPresenterContract {
        void start();

        void loadTalkList(int page);

        void openChat(User user, String id);

        void deleteTalk(String id);
    }
}
