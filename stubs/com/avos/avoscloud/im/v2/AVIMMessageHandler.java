// Stand-in for LeanCloud IM's AVIMMessageHandler (not served): receives, on the main thread, the
// messages sent to a conversation by its other members (see AVIMConversation.sendMessage).
// Receipts are never asked for, so onMessageReceipt is not called.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {

    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }

    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
