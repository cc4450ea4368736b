// Stand-in for LeanCloud IM's AVIMMessage (not served). Conversation id, message id and
// timestamp are set when the message is sent.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

    String conversationId;
    String messageId;
    long timestamp;

    public String getConversationId() {
        return conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
