// Stand-in for LeanCloud IM's AVIMConversation (not served). A conversation is shared by every
// client in the process: its members, attributes and messages are kept here, under its id. It
// comes to exist the first time any client asks for its id (AVIMClient.getConversation), so a
// room that the server names (a live's convId) needs no creating. Each AVIMConversation object
// is one client's view: join, quit and sendMessage act for that client. A sent message reaches
// the AVIMMessageManager message handler of every other open member (one LeanCloud's server
// posted, every open member: receive); events reach its conversation event handler. Callbacks
// run on the main thread. Its member list is also a row of class "_conversation" in the AVObject
// store (fields "objectId" and "m").
package com.avos.avoscloud.im.v2;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMConversation {

    private static final Map<String, Room> ROOMS = new HashMap<>();

    /** What every client shares about one conversation. */
    private static final class Room {
        final String id;
        final List<String> members = new ArrayList<>();
        final Map<String, Object> attributes = new HashMap<>();
        final List<AVIMMessage> messages = new ArrayList<>();
        /** Messages sent while a member's client was not open, by member. */
        final Map<String, Integer> unread = new HashMap<>();
        final AVObject row = new AVObject("_conversation");

        Room(String id) {
            this.id = id;
            row.put("objectId", id);
            row.put("m", new ArrayList<String>());
            row.saveInBackground();
        }

        void membersChanged() {
            row.put("m", new ArrayList<>(members));
        }
    }

    private interface Event {
        void fire(AVIMConversationEventHandler handler, AVIMClient client, AVIMConversation conversation);
    }

    private final AVIMClient client;
    private final Room room;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.room = room(conversationId);
    }

    /** The shared conversation of that id, made on first use; call with LOCK held. */
    private static Room room(String conversationId) {
        Room shared = ROOMS.get(conversationId);
        if (shared == null) {
            shared = new Room(conversationId);
            ROOMS.put(conversationId, shared);
        }
        return shared;
    }

    public String getConversationId() {
        return room.id;
    }

    public Object getAttribute(String key) {
        synchronized (AVIMClient.LOCK) {
            return room.attributes.get(key);
        }
    }

    public void setAttribute(String key, Object value) {
        synchronized (AVIMClient.LOCK) {
            room.attributes.put(key, value);
        }
    }

    public void join(AVIMConversationCallback callback) {
        addMembers(Collections.singletonList(client.getClientId()), callback);
    }

    public void quit(AVIMConversationCallback callback) {
        kickMembers(Collections.singletonList(client.getClientId()), callback);
    }

    /** Adds members: each open one added by another gets onInvited, the others onMemberJoined. */
    public void addMembers(List<String> memberIds, AVIMConversationCallback callback) {
        changeMembers(memberIds, true, callback);
    }

    /** Removes members: each open one removed by another gets onKicked, those left onMemberLeft. */
    public void kickMembers(List<String> memberIds, AVIMConversationCallback callback) {
        changeMembers(memberIds, false, callback);
    }

    private void changeMembers(final List<String> memberIds, boolean add, AVIMConversationCallback callback) {
        final String by = client.getClientId();
        Event toChanged = add ? (h, c, v) -> h.onInvited(c, v, by) : (h, c, v) -> h.onKicked(c, v, by);
        Event toOthers = add ? (h, c, v) -> h.onMemberJoined(c, v, memberIds, by)
                : (h, c, v) -> h.onMemberLeft(c, v, memberIds, by);
        List<Runnable> events = new ArrayList<>();
        AVIMException error;
        synchronized (AVIMClient.LOCK) {
            error = checkOpen();
            if (error == null) {
                for (String id : memberIds) {
                    boolean changed = add ? !room.members.contains(id) && room.members.add(id) : room.members.remove(id);
                    if (changed && !id.equals(by)) {
                        event(events, id, toChanged);
                    }
                }
                room.membersChanged();
                for (String id : room.members) {
                    if (!memberIds.contains(id)) {
                        event(events, id, toOthers);
                    }
                }
            }
        }
        answer(callback, error, events);
    }

    public void sendMessage(final AVIMMessage message, AVIMConversationCallback callback) {
        List<Runnable> deliveries = new ArrayList<>();
        AVIMException error;
        synchronized (AVIMClient.LOCK) {
            error = checkOpen();
            if (error == null && !room.members.contains(client.getClientId())) {
                error = new AVIMException(client.getClientId() + " is not a member of " + room.id);
            }
            if (error == null) {
                deliver(room, message, UUID.randomUUID().toString(), client.getClientId(), deliveries);
            }
        }
        answer(callback, error, deliveries);
    }

    /**
     * A message LeanCloud's server posted (fetched by AVIMClient): kept in its conversation, made
     * with the members and attributes it names, and delivered to every open member, once.
     */
    static void receive(JSONObject posted) {
        List<Runnable> deliveries = new ArrayList<>();
        synchronized (AVIMClient.LOCK) {
            Room shared = room(posted.getString("convId"));
            if (indexOf(shared, posted.getString("id")) >= 0) {
                return;
            }
            for (Object id : posted.getJSONArray("members")) {
                if (!shared.members.contains(id)) {
                    shared.members.add((String) id);
                }
            }
            shared.membersChanged();
            shared.attributes.putAll(posted.getJSONObject("attributes"));
            AVIMTextMessage message = new AVIMTextMessage();
            message.setText(posted.getString("text"));
            message.setAttrs(posted.getJSONObject("attrs"));
            deliver(shared, message, posted.getString("id"), null, deliveries);
        }
        for (Runnable delivery : deliveries) {
            AVIMClient.post(delivery);
        }
    }

    /** Keeps the message in the room and delivers it to its open members but the sender; call with LOCK held. */
    private static void deliver(Room room, final AVIMMessage message, String messageId, String senderId,
                                List<Runnable> deliveries) {
        message.conversationId = room.id;
        message.messageId = messageId;
        message.timestamp = System.currentTimeMillis();
        room.messages.add(message);
        for (String id : room.members) {
            if (id.equals(senderId)) {
                continue;
            }
            final AVIMClient member = AVIMClient.openClient(id);
            if (member == null) {
                Integer count = room.unread.get(id);
                room.unread.put(id, count == null ? 1 : count + 1);
            } else {
                final AVIMConversation view = member.getConversation(room.id);
                deliveries.add(() -> {
                    AVIMMessageHandler handler = AVIMMessageManager.messageHandler;
                    if (handler != null) {
                        handler.onMessage(message, view, member);
                    }
                });
            }
        }
    }

    /** The newest {@code limit} messages, oldest first. */
    public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
        queryMessages(null, 0, limit, callback);
    }

    /**
     * The {@code limit} messages sent before the message {@code msgId} (or, when it is unknown,
     * before {@code timestamp}), oldest first; the newest ones when neither is given.
     */
    public void queryMessages(String msgId, long timestamp, int limit, final AVIMMessagesQueryCallback callback) {
        final List<AVIMMessage> page = new ArrayList<>();
        final AVIMException error;
        synchronized (AVIMClient.LOCK) {
            error = checkOpen();
            if (error == null) {
                int end = room.messages.size();
                if ((msgId != null && !msgId.isEmpty()) || timestamp > 0) {
                    end = indexOf(room, msgId);
                    if (end < 0) {
                        end = 0;
                        while (end < room.messages.size() && room.messages.get(end).timestamp < timestamp) {
                            end++;
                        }
                    }
                }
                page.addAll(room.messages.subList(Math.max(0, end - limit), end));
            }
        }
        AVIMClient.post(() -> callback.done(error == null ? page : null, error));
    }

    private static int indexOf(Room room, String msgId) {
        for (int i = 0; i < room.messages.size(); i++) {
            if (room.messages.get(i).messageId.equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    /** For a client that opens: one onOfflineMessagesUnread per conversation with messages it missed. */
    static List<Runnable> takeUnread(AVIMClient client) {
        List<Runnable> events = new ArrayList<>();
        for (Room shared : ROOMS.values()) {
            final Integer count = shared.unread.remove(client.getClientId());
            if (count != null) {
                event(events, client.getClientId(), shared.id, (h, c, v) -> h.onOfflineMessagesUnread(c, v, count));
            }
        }
        return events;
    }

    private AVIMException checkOpen() {
        return client.isOpen() ? null : new AVIMException("client " + client.getClientId() + " is not open");
    }

    private void event(List<Runnable> events, String memberId, Event event) {
        event(events, memberId, room.id, event);
    }

    private static void event(List<Runnable> events, String memberId, String conversationId, final Event event) {
        final AVIMClient member = AVIMClient.openClient(memberId);
        if (member != null) {
            final AVIMConversation view = member.getConversation(conversationId);
            events.add(() -> {
                AVIMConversationEventHandler handler = AVIMMessageManager.eventHandler;
                if (handler != null) {
                    event.fire(handler, member, view);
                }
            });
        }
    }

    private static void answer(final AVIMConversationCallback callback, final AVIMException error, List<Runnable> events) {
        AVIMClient.post(() -> callback.done(error));
        for (Runnable event : events) {
            AVIMClient.post(event);
        }
    }
}
