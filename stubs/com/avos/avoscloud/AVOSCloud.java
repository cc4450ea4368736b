// Stand-in for LeanCloud's AVOSCloud (com.avos.avoscloud, not served by any registry).
// There is no LeanCloud service here: storage, push and IM run inside the process.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    /** Nothing to connect to: the stand-ins keep their state in the process. */
    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
