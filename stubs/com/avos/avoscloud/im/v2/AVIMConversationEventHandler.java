// Stand-in for LeanCloud IM's AVIMConversationEventHandler (not served): membership events and
// unread counts, called on the main thread for open clients (see AVIMConversation).
package com.avos.avoscloud.im.v2;

import java.util.List;

public abstract class AVIMConversationEventHandler {

    public abstract void onMemberLeft(AVIMClient client, AVIMConversation conversation, List<String> members, String kickedBy);

    public abstract void onMemberJoined(AVIMClient client, AVIMConversation conversation, List<String> members, String invitedBy);

    public abstract void onKicked(AVIMClient client, AVIMConversation conversation, String kickedBy);

    public abstract void onInvited(AVIMClient client, AVIMConversation conversation, String invitedBy);

    public abstract void onOfflineMessagesUnread(AVIMClient client, AVIMConversation conversation, int count);
}
