/*
 * Sends LeanCloud-shaped push broadcasts to the app and checks what its receiver does with them:
 * the comment unread count in MsgCountDao, notifications posted through NotificationManager, a
 * "message" broadcast, and the screen each notification's PendingIntent opens. push builds the
 * JSON payload with a nested object carrying the link and an id. Each broadcast is followed by
 * idling the main looper, so the receiver has run before anything is asserted. Counts and posted
 * notifications carry over between steps within one test, and the second count check relies on
 * that.
 */
package com.orange.maichong.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.Harness;
import com.orange.maichong.pages.mainpage.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activity.MarkActivity;
import db.CancelNoticeDao;
import db.MsgCountDao;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    /** A LeanCloud push as the manifest's receiver gets it. */
    private static Intent push(String link, String id) {
        // The inner object holds the link under "l" and the message id under "id"; it is nested
        // under "d" of the outer payload, beside the title and alert text.
        JSONObject d = new JSONObject();
        d.put("l", link);
        d.put("id", id);
        JSONObject data = new JSONObject();
        data.put("title", "有读故事");
        data.put("alert", "有人评论了你的文章");
        data.put("d", d);
        // The whole payload travels as one JSON string in a single extra, not as separate extras.
        return new Intent("com.udostory.push").putExtra("com.avos.avoscloud.Data", data.toJSONString());
    }

    @Test
    public void pushesCountUnreadByKindAndMutedKindsNotify() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(push("garlalor://ArticleCommentScene?id=3", "m1"));
        // Broadcasts are delivered on the main looper, so until it is idled the receiver has not
        // run and the count would still be 0.
        shadowOf(Looper.getMainLooper()).idle();
        // the count the 消息 tab and the home badge show
        assertEquals(1, MsgCountDao.getCommentCount(app));
        assertEquals(1, shadowOf(notifications).size());
        // Besides storing the count, the receiver is expected to send a broadcast with action
        // "message".
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "message".equals(i.getAction())));

        // the comment switch of the notice settings turned off: counted, not notified
        CancelNoticeDao.cancelComment(app, true);
        app.sendBroadcast(push("garlalor://ArticleCommentScene?id=4", "m2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MsgCountDao.getCommentCount(app));
        // Still one notification: the second comment push raised the count to 2 but posted
        // nothing.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void pushesAboutMarksOpenTheMarksList() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A mark-comment link and a mark-list link must both open MarkActivity. Each link also
        // serves as the message id, so the two pushes get different ids.
        for (String link : new String[]{"garlalor://MarkCommentScene?id=1", "garlalor://MarkListScene?id=1"}) {
            app.sendBroadcast(push(link, link));
            shadowOf(Looper.getMainLooper()).idle();
            // Taking index 0 works because cancelAll at the end of each round empties the manager
            // before the next push.
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            Harness.open(shadowOf(shown.contentIntent).getSavedIntent(), MarkActivity.class);
            notifications.cancelAll();
        }
    }

    @Test
    public void eachNotificationOfPushesWithoutALinkOpensTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(push("", "m5"));
        shadowOf(Looper.getMainLooper()).idle();
        // The pause means the two pushes are not handled in the same millisecond; two separate
        // notifications are then expected.
        Thread.sleep(5);
        app.sendBroadcast(push("", "m6"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(notifications).size());
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            // Each PendingIntent is sent and the next started activity is read right after it, so
            // every notification, not only the latest, must lead to MainActivity.
            shown.contentIntent.send();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
