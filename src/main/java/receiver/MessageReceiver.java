/*
 * Handles JPush broadcasts for custom messages and opened notifications. A custom message is
 * parsed from its JSON extra, stored through MessageDao and re-broadcast inside the app under the
 * action "message". Unless MessageDao.needCancel says otherwise, a system notification is then
 * posted. Tapping a pushed notification opens its "link" as a view intent, or MainActivity when
 * there is no link. Every parse or start failure is caught and printed, so a bad payload never
 * crashes the receiver.
 */
package receiver;

import activity.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.orange.garlalor.R;

import db.MessageDao;

import org.json.JSONObject;

import utils.StringUtil;

public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // The extra is a JSON object string, and its "link" key drives saving, the in-app
            // broadcast, the cancel check and the notification target.
            final String value = bundle.getString(JPushInterface.EXTRA_EXTRA);
            try {
                final JSONObject jsonObject = new JSONObject(value);
                // "actionlink" is optional: a missing key is caught here, and an empty string is
                // stored instead.
                String actionBtn = "";
                try {
                    actionBtn = jsonObject.getString("actionlink");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // getString("link") throws when the key is absent, so the outer catch then skips
                // saving, broadcasting and notifying together.
                MessageDao.saveMessage(context, jsonObject.getString("link"), bundle.getString(JPushInterface.EXTRA_TITLE), bundle.getString(JPushInterface.EXTRA_MESSAGE), actionBtn);
                Intent intent1 = new Intent();
                // Any in-app receiver listening for "message" gets the link of the message just
                // stored.
                intent1.setAction("message");
                intent1.putExtra("link", jsonObject.getString("link"));
                context.sendBroadcast(intent1);
                // MessageDao decides per link whether the system notification is suppressed; the
                // message is saved and broadcast either way.
                if (!MessageDao.needCancel(context, jsonObject.getString("link"))) {
                    processCustomMessage(context, bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Nothing to do when a notification is only received
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            //打开自定义的Activity
            String value = bundle.getString(JPushInterface.EXTRA_EXTRA);
            try {
                JSONObject jsonObject = new JSONObject(value);
                // optString returns an empty string for a missing key, so an absent link falls
                // through to MainActivity instead of throwing.
                if (StringUtil.stringNotNullAndEmpty(jsonObject.optString("link"))) {
                    Uri uri = Uri.parse(jsonObject.getString("link"));
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(uri);
                    // A receiver context is not an Activity, so a new task is needed for
                    // startActivity to succeed.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and posts a system notification from the title, message and JSON extra in the push
     * bundle.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Intent intent;
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // A missing "link" throws here, and the catch below falls back to MainActivity just
            // like an empty link does.
            if (StringUtil.stringNotNullAndEmpty(jsonObject.getString("link"))) {
                Uri uri = Uri.parse(jsonObject.getString("link"));
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(context, MainActivity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent(context, MainActivity.class);
        }
        // Using the current time, truncated to int, as the request code gives each notification
        // its own PendingIntent rather than a reused one. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 11 nothing is posted.
        if (Build.VERSION.SDK_INT >= 11) {
            Notification notification = new Notification.Builder(context)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(title)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.app_icon)
                    .setWhen(System.currentTimeMillis())
                    .getNotification();
            // The id is the current time in milliseconds modulo 100000, so it falls in 0..99999;
            // for example, 1234567 ms gives 34567. Distinct ids keep notifications from replacing
            // one another.
            nm.notify((int) (System.currentTimeMillis() % 100000), notification);
        }
    }

}
