/*
 * Until a user is known nothing is set up: the chat opens at once when the user came in, or after
 * one server lookup otherwise, and only then are conId and the conversation set, so loading, draft
 * saving and sending do nothing before that. Older messages come from TalkDao in pages until a
 * short page; a sent message is shown at once with send status 1, then marked 0 or 2 when the IM
 * callback answers and only then stored on the device with the chat-list row.
 */
package com.orange.maichong.pages.chatpage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.orange.maichong.bean.Talk;
import com.orange.maichong.bean.TalkList;
import com.orange.maichong.bean.User;
import com.orange.maichong.settings.TalkDao;
import com.orange.maichong.settings.TalkListDao;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.PreferenceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.SchemeUtil;

/**
 * The chat with one user: its messages are those TalkDao keeps for the conversation of the two
 * users (received ones are stored by BaseApplication's IM handlers), sent ones go through that IM
 * conversation. The other user is the "au" extra, or the id of the chat link (imId), whose user is
 * then asked of the server.
 */
public class ChatPresenterImpl implements ChatContract.ChatPresenter {

    /**
     * Messages read per page; a page shorter than this sets ended.
     */
    private static final int PAGE_SIZE = 20;

    private final ChatContract.ChatView view;
    private final Activity activity;
    private final String imId;
    private final TalkDao talkDao;
    private final TalkListDao talkListDao;
    /**
     * Null until the "au" extra or the server lookup supplies it.
     */
    private User otherUser;
    /**
     * Set on the first open; keys the stored messages, the chat-list row and the saved draft.
     */
    private String conId;
    private AVIMConversation conversation;
    /**
     * Keeps repeated starts from asking the server for the user more than once.
     */
    private boolean started;
    /**
     * Set once a page comes back short; after that loadMoreTalks does nothing.
     */
    private boolean ended;

    public ChatPresenterImpl(User otherUser, ChatContract.ChatView view, String imId) {
        this.otherUser = otherUser;
        this.view = view;
        this.imId = imId;
        activity = (Activity) view;
        talkDao = new TalkDao(activity);
        talkListDao = new TalkListDao(activity);
        view.attachPresenter(this);
    }

    /**
     * The one conversation of two users, whichever of them opens it.
     */
    static String conversationId(String userId, String otherId) {
        // Ordering the two ids by string comparison gives both sides the same id: for users "a1"
        // and "b2", either order yields chat_a1_b2.
        return userId.compareTo(otherId) < 0 ? "chat_" + userId + "_" + otherId : "chat_" + otherId + "_" + userId;
    }

    @Override
    public void start() {
        // Once the lookup has filled otherUser, later starts take this branch too and reopen the
        // chat.
        if (otherUser != null) {
            open();
        } else if (!started) {
            // Set before the request, so if this lookup fails no later start asks again and the
            // chat stays unopened.
            started = true;
            ApiClient.request(activity, ApiClient.apiService.getUserInfo(UserSession.TOKEN, SchemeUtil.getId(imId)), data -> {
                otherUser = data.toJavaObject(User.class);
                open();
            }, null);
        }
    }

    /**
     * Every start: this chat is the current one and its conversation read; the first time also
     * the conversation with both users in it, the draft and the newest messages.
     */
    private void open() {
        String me = UserSession.LOGIN_USER.getId();
        // Done on every open, so this chat becomes the current one whenever the screen starts.
        view.setCurrentChatId(otherUser.getId());
        // The conversation, draft and first page are set up on the first open only; later opens
        // just mark the conversation read.
        if (conversation == null) {
            conId = conversationId(me, otherUser.getId());
            conversation = UserSession.imClient.getConversation(conId);
            // The callback is empty, so the outcome of adding the members is not checked.
            conversation.addMembers(Arrays.asList(me, otherUser.getId()), new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                }
            });
            view.bindUser(otherUser);
            String draft = PreferenceUtil.get(activity, draftKey());
            if (draft != null) {
                view.setInputText(draft);
            }
            view.setRefreshing(true);
            // Long.MAX_VALUE as the time bound fetches the newest page; refreshing can be turned
            // off right after because the read returns within this call.
            loadMoreTalks(String.valueOf(Long.MAX_VALUE), true);
            view.setRefreshing(false);
        }
        talkListDao.markRead(conId, me);
    }

    private String draftKey() {
        return "chat_draft_" + conId;
    }

    @Override
    public void loadMoreTalks(String time, boolean toBottom) {
        if (ended || conId == null) {
            return;
        }
        view.setLoading(true);
        List<Talk> older = talkDao.findBefore(conId, UserSession.LOGIN_USER.getId(), time, PAGE_SIZE);
        ended = older.size() < PAGE_SIZE;
        for (Talk talk : older) {
            // Each talk goes in at index 0, so the page lands above the rows already shown, in
            // reverse of the order the store returns it.
            view.insertTalk(0, talk);
        }
        if (toBottom) {
            view.scrollToPosition(-1);
        } else {
            // Keeps the reader in place: with 20 older talks making 50 rows, 20 - 50 = -30 points
            // at row 20, the first row shown before this load.
            view.scrollToPosition(older.size() - view.getTalkCount());
        }
        view.setLoading(false);
    }

    @Override
    public void saveInputText(String text) {
        // Without conId there is no key to keep the draft under.
        if (conId != null) {
            PreferenceUtil.put(activity, draftKey(), text);
        }
    }

    @Override
    public void sendTalk(String text, int type, int status) {
        if (conversation == null) {
            return;
        }
        Map<String, String> user = new HashMap<>();
        user.put("id", UserSession.LOGIN_USER.getId());
        user.put("nickname", UserSession.LOGIN_USER.getNickname());
        user.put("avatar", UserSession.LOGIN_USER.getAvatar());
        final Talk talk = new Talk();
        // One clock reading serves as both the provisional time and the local id until the server
        // answers.
        String now = String.valueOf(System.currentTimeMillis());
        talk.setConId(conId);
        talk.setUser(user);
        talk.setValue(text);
        talk.setType(type);
        talk.setStatus(status);
        talk.setTime(now);
        talk.setId(now);
        // 1 until the callback replaces it with 0 after a successful send or 2 after an error.
        talk.setSendStatus(1);
        // The callback updates the row at this index, which holds only while no rows are inserted
        // above it before the answer comes.
        final int position = view.getTalkCount();
        view.insertTalk(position, talk);
        view.scrollToPosition(-1);
        // Only type 0 clears the input box; other types leave the typed text.
        if (type == 0) {
            view.setInputText("");
        }

        // Sender details and status go into the message attributes beside the type.
        Map<String, Object> data = new HashMap<>();
        data.put("user", user);
        data.put("status", status);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("data", data);
        attrs.put("type", type);
        final AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        message.setAttrs(attrs);
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    // On success the server's timestamp and message id replace the local ones; on
                    // error the local id stays.
                    talk.setTime(String.valueOf(message.getTimestamp()));
                    view.updateTalkSendStatus(position, message.getMessageId(), 0);
                } else {
                    view.updateTalkSendStatus(position, talk.getId(), 2);
                }
                view.notifyItemChanged(position);
                // Stored after the answer, failed sends included, and the chat-list row is
                // rewritten from this talk.
                talkDao.insert(talk, UserSession.LOGIN_USER.getId());
                saveTalkList(talk);
            }
        });
    }

    /**
     * The conversation's row of the chat list: the other user and the last message, read.
     */
    private void saveTalkList(Talk talk) {
        TalkList talkList = TalkList.createTalkList(talk);
        // The row always names the other user and is marked read, since it is only written for
        // talks this user sent.
        talkList.setUserId(otherUser.getId());
        talkList.setUserName(otherUser.getNickname());
        talkList.setUserAvatar(otherUser.getAvatar());
        talkList.setUser(JSON.toJSONString(otherUser));
        talkList.setAuthorId(UserSession.LOGIN_USER.getId());
        talkList.setIsRead(1);
        talkListDao.save(talkList, UserSession.LOGIN_USER.getId());
    }

    @Override
    public void deleteTalk(String id) {
        talkDao.delete(id, UserSession.LOGIN_USER.getId());
    }

    @Override
    public void saveTalk(Talk talk) {
        talkDao.insert(talk, UserSession.LOGIN_USER.getId());
    }

    @Override
    public void receiveTalk(Talk talk) {
        // Only talks of this conversation that the view does not already hold are appended at the
        // bottom.
        if (talk != null && talk.getConId() != null && talk.getConId().equals(conId) && view.isNewTalk(talk)) {
            view.insertTalk(view.getTalkCount(), talk);
            view.scrollToPosition(-1);
        }
    }

    @Override
    public void acceptInvitation(String haveId, int position) {
        // On success the view gets the row position back with true; rejectInvitation does the same
        // with false.
        ApiClient.request(activity, ApiClient.service.acceptInvitation(UserSession.TOKEN, haveId),
                data -> view.onInviteResult(true, position), null);
    }

    @Override
    public void rejectInvitation(String haveId, int position) {
        ApiClient.request(activity, ApiClient.service.rejectInvitation(UserSession.TOKEN, haveId),
                data -> view.onInviteResult(false, position), null);
    }
}
