/*
 * Declares an empty Activity with no behavior of its own.
 */
package activity;

import android.app.Activity;

public class WeiboStartActivity extends Activity {
}
