/*
 * Caches, at init, whether ActionBarProxy reports a smart bar on API 11 or higher.
 */
package utils;

import android.os.Build;

import com.meizu.flyme.reflect.ActionBarProxy;

public class MeizuUtil {


    public static boolean hasSmartBar = false;
    public static void init(){
        hasSmartBar = ActionBarProxy.hasSmartBar() && (Build.VERSION.SDK_INT > 10);
    }
}
