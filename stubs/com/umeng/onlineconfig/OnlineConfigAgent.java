// Stand-in for umeng's online config agent (com.umeng.onlineconfig, not served). Parameters are
// read from the app's local settings file "umeng_onlineconfig" (SharedPreferences); no server
// feeds it, so an absent key answers "" and the app keeps its own defaults.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** There is no online source to fetch from; the settings file stays as it is. */
    public void updateOnlineConfig(Context context) {
    }

    public void setDebugMode(boolean debug) {
    }

    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences("umeng_onlineconfig", Context.MODE_PRIVATE).getString(key, "");
    }
}
