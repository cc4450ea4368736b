// Stand-in for LeanCloud's PushService (com.avos.avoscloud, not served): no push service runs
// here, so no push ever arrives and the default callback is never used.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }
}
