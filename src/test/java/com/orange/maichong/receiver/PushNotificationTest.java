/*
 * Checks the notice path of incoming pushes end to end. push broadcasts a LeanCloud-shaped
 * payload, and the receiver is expected to store the message in MsgDao and raise the notice count
 * in MsgCountDao. tapLastNotification turns the newest posted notification back into the concrete
 * activity intent a tap would start, and tests then launch that activity with Robolectric and wait
 * for its content. A notice pushed while no user is logged in must still be listed after a later
 * login. A web link to a live page must be routed to the in-app introduction screen.
 */
package com.orange.maichong.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.bean.NotifyApi;
import com.orange.maichong.pages.noticepage.NoticeActivity;
import com.orange.maichong.pages.otherpages.LiveIntroduction;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import db.MsgCountDao;
import db.MsgDao;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /** A LeanCloud push as the manifest's receiver gets it. */
    private static void push(String link, String alert) {
        JSONObject d = new JSONObject();
        d.put("l", link);
        // The id comes from the link's hashCode, so pushes with the same link share an id, while
        // different links almost always get different ones.
        d.put("id", "m-" + link.hashCode());
        JSONObject data = new JSONObject();
        data.put("title", "有读故事");
        data.put("alert", alert);
        data.put("d", d);
        // Unlike the helper in MessageReceiverTest, this one does not idle the looper itself;
        // callers wait with Harness.await instead.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.udostory.push")
                .putExtra("com.avos.avoscloud.Data", data.toJSONString()));
    }

    /** The screen the last notification's tap starts, with the intent it starts it with. */
    private static Intent tapLastNotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The newest notification is the last in the list, and its saved intent is what a tap
        // would start.
        Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        // The component is cleared and resolved again through the package manager, so the class
        // set here is the activity the intent's action and data actually match. The caller can
        // then compare it and build it; a null resolution would throw here.
        intent.setComponent(null);
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    @Test
    public void aNoticePushIsStoredCountedAndItsNotificationOpensTheNotices() {
        Application app = RuntimeEnvironment.getApplication();
        Harness.login();
        push("garlalor://NotifyScene?id=7", "青木喜欢了你的文章");
        // Waiting until the notice count reaches 1 lets the receiver finish before the stored
        // message is read.
        Harness.await(() -> MsgCountDao.getNoticeCount(app) == 1);
        List<NotifyApi> stored = new MsgDao(app).getMsgByType("notice");
        assertEquals("青木喜欢了你的文章", stored.get(0).getMsg());

        Intent intent = tapLastNotification();
        assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        // The notice list is expected to show a reworded line rather than the raw alert text.
        Harness.await(() -> Harness.texts(notices.getWindow().getDecorView()).contains("青木 喜欢了文章"));
    }

    @Test
    public void aNoticePushedWhileNoOneIsLoggedInIsListedAfterALogin() {
        Application app = RuntimeEnvironment.getApplication();
        // No login happens before this push, so the message must be kept without a user and stay
        // readable afterwards.
        push("garlalor://NotifyScene?id=8", "新一期征文开始了");
        Harness.await(() -> MsgCountDao.getNoticeCount(app) == 1);
        Harness.login();
        List<NotifyApi> stored = new MsgDao(app).getMsgByType("notice");
        // Exactly one stored notice means the login neither dropped nor duplicated it.
        assertEquals(1, stored.size());
        assertEquals("新一期征文开始了", stored.get(0).getMsg());
    }

    @Test
    public void aPushAboutALiveOnTheWebOpensItsIntroductionInTheApp() {
        Harness.login();
        push("https://www.app.example/live/info?id=2", "直播预告");
        Harness.await(() -> !shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        Intent intent = tapLastNotification();
        // The https live link is expected to be rewritten to the app's own scheme with the same
        // id, 2, before a tap starts anything.
        assertEquals("garlalor://liveInfo/get?id=2", intent.getDataString());
        assertEquals(LiveIntroduction.class.getName(), intent.getComponent().getClassName());
        LiveIntroduction intro = Robolectric.buildActivity(LiveIntroduction.class, intent).setup().get();
        // Both checks wait rather than assert at once, so the introduction may fill its views
        // after setup.
        Harness.await(() -> "状态:未开始".equals(((TextView) intro.findViewById(R.id.status_text)).getText().toString()));
        Harness.await(() -> Harness.texts(intro.getWindow().getDecorView()).contains("诗与远方"));
    }
}
