// Stand-in for umeng share's WBShareCallBackActivity (com.umeng.socialize, not served): the
// screen Weibo returns to after a share. No share reaches Weibo, so it has nothing to handle.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
