package com.orange.maichong.pages.chatpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.chatlistpage.ChatListActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** The chat with a user, as the user's page opens it. */
    private static ChatActivity chatWith(String id, String nickname) {
        User user = new User();
        user.setId(id);
        user.setNickname(nickname);
        user.setAvatar("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("au", user);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String content(RecyclerView list, int position) {
        View row = row(list, position);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void aMessageReachesTheOtherUserUnreadAndItsNotificationOpensTheChat() {
        Application app = RuntimeEnvironment.getApplication();
        Harness.login();
        ChatActivity chat = chatWith("2", "青木");
        ((EditText) chat.findViewById(R.id.et_input)).setText("周末一起去旧书店吗");
        chat.findViewById(R.id.tv_send).performClick();
        RecyclerView talks = chat.findViewById(R.id.rv_chat);
        Harness.await(() -> "周末一起去旧书店吗".equals(content(talks, 0))
                && row(talks, 0).findViewById(R.id.iv_send_status).getVisibility() == View.GONE);
        assertEquals("", ((EditText) chat.findViewById(R.id.et_input)).getText().toString());
        chat.finish();

        // user 2 logs in on this phone: the IM client of user 2 gets what was sent meanwhile
        UserSession.logout(chat);
        Harness.login("13800000002", "123456");
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        RecyclerView rows = chats.findViewById(R.id.swipe_list_view);
        Harness.await(() -> {
            chats.onResume();
            return rows.getAdapter().getItemCount() == 1 && row(rows, 0) != null
                    && "周末一起去旧书店吗".equals(((TextView) row(rows, 0).findViewById(R.id.tv_message)).getText().toString());
        });
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.v_unread).getVisibility());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("橙子发了一条私信", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        RecyclerView received = opened.findViewById(R.id.rv_chat);
        Harness.await(() -> "周末一起去旧书店吗".equals(content(received, 0)));
        assertEquals("1", ChatActivity.currentChatId);

        chats.onResume();
        Harness.await(() -> row(rows, 0) != null && row(rows, 0).findViewById(R.id.v_unread).getVisibility() == View.GONE);
    }

    private static final AVIMConversationCallback IGNORE = new AVIMConversationCallback() {
        @Override
        public void done(AVIMException e) {
        }
    };

    /** What the server sends when a magazine's owner invites a user to edit it. */
    private static void invite(String ownerId, String ownerName, String userId, String invitationId, String mookId, String title) {
        AVIMClient owner = AVIMClient.getInstance(ownerId);
        owner.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        AVIMConversation conversation = owner.getConversation(ChatPresenterImpl.conversationId(ownerId, userId));
        conversation.addMembers(Arrays.asList(ownerId, userId), IGNORE);
        Map<String, String> from = new HashMap<>();
        from.put("id", ownerId);
        from.put("nickname", ownerName);
        from.put("avatar", "");
        JSONObject mook = new JSONObject();
        mook.put("id", mookId);
        mook.put("title", title);
        Map<String, Object> data = new HashMap<>();
        data.put("user", from);
        data.put("mook", mook);
        data.put("haveId", invitationId);
        data.put("status", 0);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("data", data);
        attrs.put("type", 10);
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(ownerName + "邀请您成为《" + title + "》杂志编辑");
        message.setAttrs(attrs);
        conversation.sendMessage(message, IGNORE);
    }

    @Test
    public void anInvitationToEditAMagazineIsAcceptedAndAnotherRejected() {
        Harness.login("13800000003", "123456");
        invite("1", "橙子", "3", "1", "2", "四季");
        invite("4", "编辑部", "3", "2", "1", "夜读");

        ChatActivity chat = chatWith("1", "橙子");
        RecyclerView talks = chat.findViewById(R.id.rv_chat);
        Harness.await(() -> "橙子邀请您成为《四季》杂志编辑".equals(content(talks, 0)));
        row(talks, 0).findViewById(R.id.tv_pass).performClick();
        Harness.await(() -> row(talks, 0).findViewById(R.id.layout_actions).getVisibility() == View.GONE);
        Harness.await(() -> row(talks, 1) != null);
        assertTrue(Harness.texts(row(talks, 1)).contains("您已经同意了橙子的邀请"));

        ChatActivity other = chatWith("4", "编辑部");
        RecyclerView otherTalks = other.findViewById(R.id.rv_chat);
        Harness.await(() -> "编辑部邀请您成为《夜读》杂志编辑".equals(content(otherTalks, 0)));
        row(otherTalks, 0).findViewById(R.id.tv_reject).performClick();
        Harness.await(() -> row(otherTalks, 0).findViewById(R.id.layout_actions).getVisibility() == View.GONE);

        // the server made user 3 an editor of 四季 only
        JSONObject relations = Harness.answer(ApiClient.service.getRelations(UserSession.TOKEN)).getJSONObject("data");
        assertTrue(relations.getJSONArray("managedMookIds").contains("2"));
        assertFalse(relations.getJSONArray("managedMookIds").contains("1"));
        // an answered invitation cannot be answered again
        assertEquals("邀请已处理", Harness.answer(ApiClient.service.acceptInvitation(UserSession.TOKEN, "2")).getString("msg"));
    }
}
