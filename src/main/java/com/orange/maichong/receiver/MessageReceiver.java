package com.orange.maichong.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import db.MessageDao;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.StringUtils;
import utils.SchemeUtil;
import com.tinkerpatch.sdk.TinkerPatch;

public class MessageReceiver extends BroadcastReceiver {

    /** The home, opened by a notification without a link. */
    private static final String MAIN_ACTIVITY = "com.orange.maichong.pages.mainpage.MainActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if ("com.udostory.push".equals(intent.getAction())) {
                UserSession.init(context);
                JSONObject jsonObject = JSON.parseObject(intent.getExtras().getString(
                        "com.avos.avoscloud.Data"));
                // When "patch" is present, nothing is stored or shown; values other than "clean"
                // and "update" are ignored.
                if (jsonObject.containsKey("patch")) {
                    if (jsonObject.getString("patch").equals("clean")) {
                        TinkerPatch.with().cleanPatch();
                    } else if (jsonObject.getString("patch").equals("update")) {
                        TinkerPatch.with().fetchPatchUpdate(true);
                    }
                } else {
                    // The link comes from d.l and the message id from d.id; a missing "d" object
                    // throws and ends handling in the catch below.
                    String url = jsonObject.getJSONObject("d").getString("l");
                    String messageId = jsonObject.getJSONObject("d").getString("id");
                    if (!MessageDao.needCancel(context, url)) {
                        String title = jsonObject.getString("title");
                        String content = jsonObject.getString("alert");
                        // url is reassigned only inside this branch, so the stored message keeps
                        // the deep link when a notification was shown and the raw link when it was
                        // suppressed.
                        url = toDeepLink(url);
                        // Keeps the value in 0..99999 (for example, 1234567 ms gives 34567); it is
                        // used as both the PendingIntent request code and the notification id.
                        int hashCode = (int) (System.currentTimeMillis() % 100000);
                        showNotification(context, title, content, url, hashCode);
                    }
                    // The message is saved even when needCancel suppressed the notification.
                    MessageDao.saveMessage(context, url, jsonObject.getString("title"), jsonObject.getString("alert"), messageId);
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("message");
                    context.sendBroadcast(intentBroadcast);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String toDeepLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The live.html check comes first, so a URL that matches both patterns becomes a live
            // link; non-http or unmatched URLs are returned unchanged.
            if (url.startsWith("http") && url.contains("live.html")) {
                url = "garlalor://live/get?id=" + SchemeUtil.getId(url);
            } else if (url.startsWith("http") && url.contains("live/info")) {
                url = "garlalor://liveInfo/get?id=" + SchemeUtil.getId(url);
            }
        }
        return url;
    }

    @SuppressWarnings("deprecation")
    public static void showNotification(Context context, final String title,
                                        final String content, final String url, int hashCode) {
        Intent notificationIntent = null;
        try {
            // A link opens through ACTION_VIEW on its URI; an empty link, or any failure while
            // building the intent, falls back to opening MAIN_ACTIVITY.
            if (StringUtils.isNotEmpty(url)) {
                Uri uri = Uri.parse(url);
                notificationIntent = new Intent();
                notificationIntent.setAction(Intent.ACTION_VIEW);
                notificationIntent.setData(uri);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                notificationIntent = new Intent().setClassName(context, MAIN_ACTIVITY);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notificationIntent = new Intent().setClassName(context, MAIN_ACTIVITY);
        }
        // A distinct request code per notification keeps the PendingIntents from replacing each
        // other; FLAG_ONE_SHOT lets each be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, hashCode,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 11 no notification is posted at all.
        if (Build.VERSION.SDK_INT >= 11) {
            // setDefaults(-1) is Notification.DEFAULT_ALL, which enables the default sound,
            // vibration and lights.
            Notification.Builder builder = new Notification.Builder(context)
                    .setDefaults(-1).setAutoCancel(true).setContentTitle(title)
                    .setContentText(content).setTicker(title)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.app_icon_color)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.app_icon))
                    .setWhen(System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder
                        .setColor(context.getResources().getColor(R.color.white));
            }
            notificationManager.notify(hashCode, builder.getNotification());
        }
    }

}
