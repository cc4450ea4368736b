package com.orange.maichong.pages.chatpage;

import com.orange.maichong.bean.Talk;
import com.orange.maichong.bean.User;

/**
 * One private chat: the messages with one other user, kept in TalkDao and sent through the IM
 * conversation of the two users; magazine-editor invitations accepted or rejected in it.
 */
public interface ChatContract {

    interface ChatView {
        void attachPresenter(ChatPresenter presenter);

        void bindUser(User otherUser);

        void setCurrentChatId(String id);

        void setInputText(String tempInputContent);

        boolean isTalkListEmpty();

        void setLoading(boolean b);

        void insertTalk(int i, Talk talk);

        /**
         * Scrolls to the row i places from the end of the list (-1 is the last row).
         */
        void scrollToPosition(int i);

        void setRefreshing(boolean b);

        int getTalkCount();

        void updateTalkSendStatus(int i, String talkId, int status);

        void notifyItemChanged(int i);

        boolean isNewTalk(Talk talk);

        void onInviteResult(boolean isAgree, int position);
    }

    interface ChatPresenter {
        void start();

        /**
         * Messages older than time; toBottom scrolls to the newest afterwards.
         */
        void loadMoreTalks(String time, boolean toBottom);

        void saveInputText(String text);

        void sendTalk(String text, int type, int status);

        void deleteTalk(String id);

        void saveTalk(Talk talk);

        void receiveTalk(Talk talk);

        void acceptInvitation(String haveId, int position);

        void rejectInvitation(String haveId, int position);
    }
}
