// Stand-in for LeanCloud IM's AVIMClient (not served). Clients live in the process, one per id
// (the app uses the user id): getInstance(id), then open(cb) before joining, sending or
// querying. A client that is not open gets no messages; what was sent to its conversations
// meanwhile is announced by onOfflineMessagesUnread when it opens. What LeanCloud's server posts
// into conversations (the server stand-in's LeanCloud group, on the app server's word) is asked
// for over the network when a client opens and every POLL_MILLIS while one is open, on a
// background thread, and delivered as any message (AVIMConversation.receive).
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {

    /** Guards every client and conversation of the IM stand-in. */
    static final Object LOCK = new Object();
    private static final Map<String, AVIMClient> CLIENTS = new HashMap<>();
    private static final String SERVER_MESSAGES = "https://im.leancloud.example/messages";
    private static final long POLL_MILLIS = 200;
    /** The thread asking LeanCloud's server for messages, while a client is open. */
    private static Thread poller;

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();
    private boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        synchronized (LOCK) {
            AVIMClient client = CLIENTS.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                CLIENTS.put(clientId, client);
            }
            return client;
        }
    }

    /** No push service runs here; a closed client's messages wait for it to open. */
    public static void setOfflineMessagePush(boolean enable) {
    }

    public String getClientId() {
        return clientId;
    }

    public void open(final AVIMClientCallback callback) {
        List<Runnable> unread;
        synchronized (LOCK) {
            open = true;
            unread = AVIMConversation.takeUnread(this);
            if (poller == null) {
                poller = new Thread(AVIMClient::poll, "im-poll");
                poller.setDaemon(true);
                poller.start();
            }
        }
        post(() -> callback.done(this, null));
        for (Runnable event : unread) {
            post(event);
        }
    }

    public void close(final AVIMClientCallback callback) {
        synchronized (LOCK) {
            open = false;
        }
        post(() -> callback.done(this, null));
    }

    /** This client's view of the conversation; a conversation comes to exist on first use of its id. */
    public AVIMConversation getConversation(String conversationId) {
        synchronized (LOCK) {
            AVIMConversation conversation = conversations.get(conversationId);
            if (conversation == null) {
                conversation = new AVIMConversation(this, conversationId);
                conversations.put(conversationId, conversation);
            }
            return conversation;
        }
    }

    /** Until no client is open: what LeanCloud's server posted, each delivered once. */
    private static void poll() {
        while (true) {
            synchronized (LOCK) {
                if (CLIENTS.values().stream().noneMatch(AVIMClient::isOpen)) {
                    poller = null;
                    return;
                }
            }
            try (InputStream in = new URL(SERVER_MESSAGES).openStream()) {
                JSONArray posted = JSON.<JSONObject>parseObject(in, JSONObject.class).getJSONArray("data");
                for (int i = 0; i < posted.size(); i++) {
                    AVIMConversation.receive(posted.getJSONObject(i));
                }
            } catch (IOException e) {
                // the server is not up (yet): asked again
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                // nothing interrupts it: it ends when no client is open
            }
        }
    }

    /** The open client of that id, or null; call with LOCK held. */
    static AVIMClient openClient(String clientId) {
        AVIMClient client = CLIENTS.get(clientId);
        return client != null && client.open ? client : null;
    }

    boolean isOpen() {
        return open;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
