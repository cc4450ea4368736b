package com.orange.maichong.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts user actions in umeng analytics.
 */
public class EventTracker {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
