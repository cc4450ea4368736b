// Stand-in for LeanCloud IM's AVIMMessageManager (not served): the handlers that the IM
// stand-in calls for every client in the process.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {

    static volatile AVIMMessageHandler messageHandler;
    static volatile AVIMConversationEventHandler eventHandler;

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        messageHandler = handler;
    }

    public static void setConversationEventHandler(AVIMConversationEventHandler handler) {
        eventHandler = handler;
    }
}
