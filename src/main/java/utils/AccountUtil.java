/*
 * Clears the signed-in state on logout: it resets the push alias to "0", clears the token and the
 * saved user, and wipes message counts. It also empties the Sina binding and restores the normal
 * theme.
 */
package utils;

import android.app.Activity;

import com.orange.maichong.bean.Theme;

import cn.jpush.android.api.JPushInterface;

import db.BindDao;
import db.MsgCountDao;
import db.ThemeDao;
import db.UserDao;

public class AccountUtil {

    public static void logout(Activity activity) {
        JPushInterface.setAlias(activity, "0", null);
        UserDao.saveToken(activity, null);
        UserDao.saveLoginUser(activity, null);
        MsgCountDao.cleanAll(activity);
        BindDao.saveSina(activity,"");
        ThemeDao.saveTheme(activity,Theme.NORMAL);
    }

}
