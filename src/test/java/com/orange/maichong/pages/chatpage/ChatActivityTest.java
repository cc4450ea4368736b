/*
 * Drives the chat screens end to end under Robolectric, with Harness handling login, server calls
 * and the IM clients of the seed users. In most tests one user acts, the phone is then switched to
 * another user with UserSession.logout and Harness.login, and the other side is checked through
 * the local stores (TalkListDao, TalkDao), the chat list, the home badge, notifications and the
 * chat page. chatWith opens a ChatActivity the way a profile does. row and content read bound
 * RecyclerView rows and return null for a position that is not laid out yet, so that a condition
 * passed to Harness.await stays false instead of throwing.
 */
package com.orange.maichong.pages.chatpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.authorsearchpage.AuthorSearchActivity;
import com.orange.maichong.pages.chatlistpage.ChatListActivity;
import com.orange.maichong.pages.createoreditmagazinepage.CreateOrEditMagazineActivity;
import com.orange.maichong.pages.mainpage.MainActivity;
import com.orange.maichong.settings.TalkDao;
import com.orange.maichong.settings.TalkListDao;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** The chat with a user, as the user's page opens it. */
    private static ChatActivity chatWith(String id, String nickname) {
        User user = new User();
        user.setId(id);
        user.setNickname(nickname);
        user.setAvatar("");
        // The user goes in under the "au" extra, and setup() runs the activity through create,
        // start and resume, so the returned chat is already on screen and may already be loading
        // its messages.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("au", user);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Returns null while no holder is bound at that adapter position (not loaded yet, or outside
     * the laid-out area), so callers can test it inside Harness.await without a
     * NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Reads the row's tv_content text, or null when the row is not bound; the tests compare with
     * "expected".equals(content(...)) so that the null case simply reads as false.
     */
    private static String content(RecyclerView list, int position) {
        View row = row(list, position);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }

    /** The attributes of a plain chat text from that user, as the app's chat sends them. */
    private static Map<String, Object> textBy(String id, String nickname) {
        // Nests the sender and status 0 under "data", beside type 0 at the top level;
        // Harness.imSend attaches this map to each text so the receiving app treats it as a plain
        // text from that user.
        Map<String, Object> data = new HashMap<>();
        data.put("user", Harness.imUser(id, nickname));
        data.put("status", 0);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("data", data);
        attrs.put("type", 0);
        return attrs;
    }

    @Test
    public void aMessageReachesTheOtherUserUnreadAndItsNotificationOpensTheChat() {
        // User 1 sends to user 2, then the phone is switched to user 2. The message is followed
        // through the unread count, the chat-list row, the badge and the notification into an
        // opened chat, after which the chat must count as read.
        Application app = RuntimeEnvironment.getApplication();
        Harness.login();
        ChatActivity chat = chatWith("2", "青木");
        ((EditText) chat.findViewById(R.id.et_input)).setText("周末一起去旧书店吗");
        // The send counts as finished once row 0 holds the text and its iv_send_status view is
        // GONE; the input field must then be empty.
        chat.findViewById(R.id.tv_send).performClick();
        RecyclerView talks = chat.findViewById(R.id.rv_chat);
        Harness.await(() -> "周末一起去旧书店吗".equals(content(talks, 0))
                && row(talks, 0).findViewById(R.id.iv_send_status).getVisibility() == View.GONE);
        assertEquals("", ((EditText) chat.findViewById(R.id.et_input)).getText().toString());
        chat.finish();

        // user 2 logs in on this phone: the IM client of user 2 gets what was sent meanwhile
        UserSession.logout(chat);
        // User 2's login is what lets that IM client receive the message, so the unread count for
        // user 2 is awaited rather than asserted straight away.
        Harness.login("13800000002", "123456");
        Harness.await(() -> new TalkListDao(app).getUnreadCount("2") == 1);
        ActivityController<ChatListActivity> list = Robolectric.buildActivity(ChatListActivity.class).setup();
        RecyclerView rows = list.get().findViewById(R.id.swipe_list_view);
        Harness.await(() -> row(rows, 0) != null);
        assertEquals("橙子\n周末一起去旧书店吗\n", Harness.texts(row(rows, 0).findViewById(R.id.item_content)));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.v_unread).getVisibility());
        // the 消息 tab's badge counts it
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page's badge shows the one unread chat as "1".
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_badge)).getText().toString());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted. Its text names the sender, and its content intent
        // must resolve to ChatActivity, so tapping it opens the chat.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("橙子发了一条私信", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // The chat is built from that saved intent, just as the notification would start it; once
        // it shows the message, currentChatId holds "1", the id of the user on the other side.
        ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        RecyclerView received = opened.findViewById(R.id.rv_chat);
        Harness.await(() -> "周末一起去旧书店吗".equals(content(received, 0)));
        assertEquals("1", ChatActivity.currentChatId);

        // back in the list, the chat is read
        list.pause().resume();
        Harness.await(() -> row(rows, 0) != null && row(rows, 0).findViewById(R.id.v_unread).getVisibility() == View.GONE);
        assertEquals(0, new TalkListDao(app).getUnreadCount("2"));
    }

    /** The magazine's editor slot asks the author search; the user of that name is invited. */
    private static void invite(CreateOrEditMagazineActivity page, int slot, String name) {
        // The slot starts the author search for a result. The search is built from that same
        // intent, the name is typed, and the invite button is awaited until results bind. The
        // search's result code and intent are then handed back to the magazine page as Android
        // would deliver them.
        page.findViewById(slot).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        AuthorSearchActivity search = Robolectric.buildActivity(AuthorSearchActivity.class, pick.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(name);
        Harness.await(() -> search.findViewById(R.id.tv_invite) != null);
        search.findViewById(R.id.tv_invite).performClick();
        shadowOf(page).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void anInvitationToEditAMagazineReachesTheInvitedUsersChatAndIsAcceptedOrRejected() {
        Application app = RuntimeEnvironment.getApplication();
        // 橙子 edits 四季: 远山, invited in the seed, waits in the first editor slot; 青木 is invited to the second
        Harness.login();
        // Magazine 2 is read from the API and passed under the "M" extra, so the page opens in
        // edit mode with its existing editor in slot 1.
        MookApi seasons = Harness.answer(ApiClient.service.getMook("2")).getJSONObject("data").toJavaObject(MookApi.class);
        CreateOrEditMagazineActivity page = Robolectric.buildActivity(CreateOrEditMagazineActivity.class,
                new Intent(app, CreateOrEditMagazineActivity.class).putExtra("M", seasons)).setup().get();
        assertEquals("远山", ((TextView) page.findViewById(R.id.editor_name1)).getText().toString());
        // Slots avatar2 and avatar3 get the two new invitees; tv_create then saves the magazine,
        // and the invitation messages come from that save.
        invite(page, R.id.avatar2, "青木");
        invite(page, R.id.avatar3, "长歌");
        page.findViewById(R.id.tv_create).performClick();
        // the server's message reaches 橙子 too, kept as the invitation he sent
        String chatId = ChatPresenterImpl.conversationId("1", "2");
        Harness.await(() -> !new TalkDao(app).findBefore(chatId, "1", String.valueOf(Long.MAX_VALUE), 1).isEmpty());
        assertEquals("您邀请青木成为《四季》杂志编辑",
                new TalkDao(app).findBefore(chatId, "1", String.valueOf(Long.MAX_VALUE), 1).get(0).getValue());

        // 青木 logs in on this phone and opens his chat with 橙子 from the list
        UserSession.logout(page);
        Harness.login("13800000002");
        Harness.await(() -> new TalkListDao(app).getUnreadCount("2") == 1);
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.swipe_list_view);
        Harness.await(() -> row(rows, 0) != null);
        assertEquals("橙子\n橙子邀请您成为《四季》杂志编辑\n", Harness.texts(row(rows, 0).findViewById(R.id.item_content)));
        // The chat is the activity the list started on the tap, built from its recorded intent.
        Harness.tap(rows, row(rows, 0).findViewById(R.id.item_content));
        ChatActivity chat = Harness.open(shadowOf(list).getNextStartedActivity(), ChatActivity.class);
        RecyclerView talks = chat.findViewById(R.id.rv_chat);
        Harness.await(() -> "橙子邀请您成为《四季》杂志编辑".equals(content(talks, 0)));
        // Accepting must hide the row's action buttons and add a second row that confirms the
        // acceptance.
        row(talks, 0).findViewById(R.id.tv_pass).performClick();
        Harness.await(() -> row(talks, 0).findViewById(R.id.layout_actions).getVisibility() == View.GONE);
        Harness.await(() -> row(talks, 1) != null);
        assertTrue(Harness.texts(row(talks, 1)).contains("您已经同意了橙子的邀请"));

        // the server made 青木 an editor of 四季; an answered invitation cannot be answered again
        JSONObject relations = Harness.answer(ApiClient.service.getRelations(UserSession.TOKEN)).getJSONObject("data");
        assertTrue(relations.getJSONArray("managedMookIds").contains("2"));
        // (the third invitation: the seed holds two)
        assertEquals("邀请已处理", Harness.answer(ApiClient.service.acceptInvitation(UserSession.TOKEN, "3")).getString("msg"));

        // 长歌 rejects his: he does not edit 四季
        Harness.login("13800000006");
        // The third invitee opens the chat with user 1 directly and rejects; magazine 2 must then
        // be missing from his managed magazines.
        RecyclerView other = chatWith("1", "橙子").findViewById(R.id.rv_chat);
        Harness.await(() -> "橙子邀请您成为《四季》杂志编辑".equals(content(other, 0)));
        row(other, 0).findViewById(R.id.tv_reject).performClick();
        Harness.await(() -> row(other, 0).findViewById(R.id.layout_actions).getVisibility() == View.GONE);
        assertFalse(Harness.answer(ApiClient.service.getRelations(UserSession.TOKEN)).getJSONObject("data")
                .getJSONArray("managedMookIds").contains("2"));

        // back on 橙子's phone, the answers are unread messages from 青木 and 长歌
        Harness.login();
        // On user 1's phone the unread count must reach 2, one for each answer.
        Harness.await(() -> new TalkListDao(app).getUnreadCount("1") == 2);
    }

    @Test
    public void olderMessagesLoadAboveInTheirOrderWhenTheChatIsScrolledToTheTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 26 messages of user 2's, sent while user 1 is away
        AVIMConversation conversation = Harness.imConversation("2", ChatPresenterImpl.conversationId("2", "1"), "1");
        for (int i = 0; i < 26; i++) {
            Harness.imSend(conversation, "第" + i + "条", textBy("2", "青木"));
            // Sleeping 2 ms between sends keeps the sends at least a millisecond apart, so their
            // time order is the order sent, from 第0条 to 第25条.
            Thread.sleep(2);
        }
        Harness.imOffline("2");
        // User 1 logs in only after user 2 goes offline; the list must show one unread chat whose
        // last message is the 26th, 第25条.
        Harness.login();
        Harness.await(() -> new TalkListDao(app).getUnreadCount("1") == 1
                && "第25条".equals(new TalkListDao(app).list("1", 1, 1).get(0).getValue()));

        ChatActivity chat = chatWith("2", "青木");
        RecyclerView talks = chat.findViewById(R.id.rv_chat);
        // The first page holds 20 messages, the newest 20 of the 26 (第6条 to 第25条), with the newest
        // at position 19.
        Harness.await(() -> talks.getAdapter().getItemCount() == 20 && row(talks, 19) != null);
        assertEquals("第25条", content(talks, 19));
        // at the top, the 6 older ones come in above and the list stays where it was
        talks.scrollToPosition(0);
        Harness.await(() -> talks.getAdapter().getItemCount() == 26 && row(talks, 6) != null);
        for (int i = 0; i < talks.getChildCount(); i++) {
            int position = talks.getChildAdapterPosition(talks.getChildAt(i));
            assertEquals("第" + position + "条", content(talks, position));
        }
    }

    @Test
    public void messagesMissedOfflineAreAllKeptWhenOneOfThemIsTheUsersOwn() {
        Application app = RuntimeEnvironment.getApplication();
        // 橙子's phone is offline while he (on the web) invites 编辑部 to edit 四季 too
        Harness.login();
        // User 1's IM client goes offline before the magazine update, so this phone misses the
        // invitation message the server sends as user 1.
        Harness.imOffline("1");
        // The update is made straight through the API for magazine 2. The last argument lists
        // editors 3 and 4, which is what adds user 4 as an invitee.
        Harness.answer(ApiClient.service.updateMook(UserSession.TOKEN, "2", "写给每个季节", null, "冬", "3,4"));
        // logout needs an activity, so a bare Activity is built only to end the session.
        UserSession.logout(Robolectric.buildActivity(Activity.class).setup().get());
        // 编辑部 answers in their chat once the invitation is there
        AVIMConversation conversation = Harness.imConversation("4", ChatPresenterImpl.conversationId("1", "4"), "1");
        List<AVIMMessage> room = new ArrayList<>();
        // Polls user 4's conversation with user 1. Each pass queries the latest 10 messages and
        // refills room, and a failed query leaves it empty; the wait ends once a text mentions the
        // magazine.
        Harness.await(() -> {
            conversation.queryMessages(10, new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> messages, AVIMException e) {
                    room.clear();
                    if (messages != null) {
                        room.addAll(messages);
                    }
                }
            });
            return room.stream().anyMatch(m -> ((AVIMTextMessage) m).getText().contains("四季"));
        });
        // User 4 answers and then goes offline, so user 1's own invitation and this answer are
        // both waiting when user 1 comes back.
        Harness.imSend(conversation, "好，我来写第一期", textBy("4", "编辑部"));
        Harness.imOffline("4");

        // back online, his own invitation and the answer after it both arrive
        Harness.login();
        // The answer must be among the first 20 rows of user 1's chat list, even though the missed
        // batch also holds a message sent as user 1.
        Harness.await(() -> new TalkListDao(app).list("1", 1, 20).stream()
                .anyMatch(row -> "好，我来写第一期".equals(row.getValue())));
    }
}
