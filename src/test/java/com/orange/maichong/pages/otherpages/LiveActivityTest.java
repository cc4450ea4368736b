/*
 * Covers the live list, a live's introduction and the live room, including chat through the IM
 * conversation and admin actions that mute a visitor and stop a live. card() walks the attached
 * rows for the n-th one holding a live card; open() taps it and returns the recorded intent, and
 * target() resolves that intent through the package manager to show which activity the manifest
 * routes it to. Admin actions are also sent directly through ApiClient with a token taken from a
 * separate login, while a room opened under the default login is checked for the toast, system
 * message and layout changes that follow. One test speaks as a second IM user through Harness
 * helpers.
 */
package com.orange.maichong.pages.otherpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.bean.Live;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshRecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /** The live list as the 消息 tab opens it, once its first cards are shown. */
    private static LiveListActivity liveList() {
        // Waits for the second card, index 1, because the tests use the first two cards.
        LiveListActivity page = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        Harness.await(() -> card(page, 1) != null);
        return page;
    }

    /** The n-th card shown (from 0); the newest live comes first. */
    private static View card(LiveListActivity page, int n) {
        RecyclerView list = ((PullToRefreshRecyclerView) page.findViewById(R.id.live_list)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i).findViewById(R.id.card_live);
            // n-- == 0 compares first and then decrements, so n counts down over card-bearing rows
            // only: for n = 1 the first card leaves n at 0 and the second is returned. Rows
            // without card_live are not counted, and null comes back when fewer cards are laid
            // out.
            if (card != null && n-- == 0) {
                return card;
            }
        }
        return null;
    }

    /** Taps a live's card; the screen it starts. */
    private static Intent open(LiveListActivity page, int n) {
        card(page, n).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    private static Class<?> target(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // resolveActivity picks the activity the manifest registers for the intent's action and
        // data, so this checks routing rather than an explicit component; a null result ends in a
        // NullPointerException here.
        return Class.forName(app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    private static String rows(LiveActivity room) {
        return Harness.texts(room.findViewById(R.id.rv_messages));
    }

    private static void send(LiveActivity room, String text) {
        EditText input = room.findViewById(R.id.et_message);
        input.setText(text);
        // Only an ENTER key-down is dispatched; the room is expected to send on it.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void theListOpensTheIntroductionOfALiveNotStartedYet() throws Exception {
        Harness.login();
        LiveListActivity page = liveList();
        // A card's texts joined by newlines: host, status, audience count.
        assertEquals("青木 \n未开始\n0人\n", Harness.texts(card(page, 0)));
        assertEquals("远山 \n直播中\n12人\n", Harness.texts(card(page, 1)));

        Intent intent = open(page, 0);
        assertEquals(LiveIntroduction.class, target(intent));
        LiveIntroduction intro = Robolectric.buildActivity(LiveIntroduction.class, intent).setup().get();
        assertEquals("状态:未开始", ((TextView) intro.findViewById(R.id.status_text)).getText().toString());
        assertEquals("主播：青木 ", ((TextView) intro.findViewById(R.id.hosts_text)).getText().toString());
        // The stop button is hidden from a user who is not the live's admin.
        assertEquals(View.GONE, intro.findViewById(R.id.stop_button).getVisibility());
        // a live that has not started cannot be entered
        intro.findViewById(R.id.enter_button).performClick();
        // Enter on a live that has not started opens nothing and keeps the introduction open.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void aStartedLiveIsEnteredAndATextSentStaysInTheRoom() throws Exception {
        Harness.login();
        Intent intent = open(liveList(), 1);
        // The list opens a started live through a link carrying its id rather than an explicit
        // component.
        assertEquals(Uri.parse("garlalor://live?id=1"), intent.getData());
        assertEquals(LiveActivity.class, target(intent));
        LiveActivity room = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        // The room's status reads 13 viewers where the list card read 12.
        Harness.await(() -> ((TextView) room.findViewById(R.id.tv_status)).getText().toString().equals("直播中 13人"));
        // currentLiveId is a static field on LiveActivity, set here to the id taken from the link.
        assertEquals(1, LiveActivity.currentLiveId);

        send(room, "第一次来听直播");
        // The input is cleared as soon as the message is sent.
        assertEquals("", ((EditText) room.findViewById(R.id.et_message)).getText().toString());
        RecyclerView messages = room.findViewById(R.id.rv_messages);
        // Besides the text showing, the last row's send-status icon must be GONE before the room
        // is closed.
        Harness.await(() -> rows(room).contains("第一次来听直播")
                && messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.iv_send_status).getVisibility() == View.GONE);
        // The first room is finished before a second instance is built from the same intent.
        room.finish();

        // entering again, the room's history holds it
        LiveActivity again = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        Harness.await(() -> rows(again).contains("第一次来听直播"));
        // The history shows the sender's name, 橙子, along with the text.
        assertTrue(rows(again).contains("橙子"));
    }

    @Test
    public void aMutedVisitorCannotSendAndSeesTheLiveStop() {
        // the admin of live 4, 编辑部, is logged in on another phone
        Harness.login("13800000004");
        // The admin's token is kept because the next login replaces UserSession.TOKEN; server
        // calls below act as the admin while the room runs as the default user.
        String admin = UserSession.TOKEN;
        Harness.login();
        // the live's link, as its notification opens it
        LiveActivity room = Robolectric.buildActivity(LiveActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://live?id=4"))).setup().get();
        Harness.await(() -> ((TextView) room.findViewById(R.id.tv_status)).getText().toString().startsWith("直播中"));

        // the admin's phone mutes 橙子, then stops the live, as the admin's room and introduction do
        Harness.answer(ApiClient.service.kickUser("1", "4", admin));
        // The mute reaches the room as a toast, and a text typed afterwards must not appear in the
        // list.
        Harness.await(() -> "您已经被管理员禁言".equals(Harness.toast()));
        send(room, "还能说话吗");
        assertFalse(rows(room).contains("还能说话吗"));

        Harness.answer(ApiClient.service.stopLive("4", admin));
        // Stopping the live adds an end message, hides the input bar and shows the end cover.
        Harness.await(() -> rows(room).contains("直播已经结束了"));
        assertEquals(View.GONE, room.findViewById(R.id.ll_input).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.end_cover).getVisibility());
    }

    @Test
    public void anAdminMutesAVisitorAndStopsTheLive() {
        // The admin of the live logs in with phone and password and opens the room through its
        // link.
        Harness.login("13800000004", "123456");
        LiveActivity room = Robolectric.buildActivity(LiveActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://live?id=1"))).setup().get();
        Harness.await(() -> ((TextView) room.findViewById(R.id.tv_status)).getText().toString().startsWith("直播中"));

        // a visitor, user 2, speaks in the room
        AVIMConversation visitor = Harness.imConversation("2", "live_1");
        visitor.setAttribute("conversationType", "live");
        Map<String, Object> data = new HashMap<>();
        data.put("user", Harness.imUser("2", "青木"));
        data.put("status", 0);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("type", 0);
        attrs.put("live_data", data);
        Harness.imSend(visitor, "大家好", attrs);
        Harness.await(() -> rows(room).contains("大家好"));
        // User 2 goes offline once the message is shown.
        Harness.imOffline("2");

        // the admin holds the visitor's picture and confirms
        RecyclerView messages = room.findViewById(R.id.rv_messages);
        // Every row whose texts contain the visitor's message has its avatar long-pressed, which
        // raises the kick confirmation.
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (Harness.texts(messages.getChildAt(i)).contains("大家好")) {
                messages.getChildAt(i).findViewById(R.id.si_icon).performLongClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_sure).performClick();
        Harness.await(() -> "踢人成功".equals(Harness.toast()));
        // After the kick, the live record's block list holds user 2 first.
        JSONObject live = Harness.answer(ApiClient.service.getLive("1", 1, UserSession.TOKEN)).getJSONObject("data");
        assertEquals("2", live.getJSONArray("block").getJSONObject(0).getString("id"));

        // the admin stops it from its introduction
        LiveIntroduction intro = Robolectric.buildActivity(LiveIntroduction.class,
                new Intent().putExtra("live", com.alibaba.fastjson.JSON.parseObject(live.toJSONString(), Live.class))).setup().get();
        // The introduction is built from the live fetched from the server, passed through JSON
        // into a Live bean as the "live" extra; for this admin the stop button is usable, and its
        // dialog is confirmed with tv_sure.
        intro.findViewById(R.id.stop_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Harness.await(() -> "停止成功".equals(Harness.toast()));
        // the admin's room, still open, is told too
        Harness.await(() -> rows(room).contains("直播已经结束了"));
        // The server then reports status 2 for the live.
        assertEquals(2, Harness.answer(ApiClient.service.getLive("1", 1, UserSession.TOKEN)).getJSONObject("data").getIntValue("status"));
        // once stopped, it cannot be stopped again
        assertEquals("直播不在进行中", Harness.answer(ApiClient.service.stopLive("1", UserSession.TOKEN)).getString("msg"));
    }
}
