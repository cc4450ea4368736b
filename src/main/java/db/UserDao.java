/*
 * Holds the logged-in user and token in static fields, backed by one preferences file that also
 * stores two boolean flags. init loads the user and token into the cache and then calls
 * UserSession.open. saveLoginUser and saveToken update both preferences and cache, then call it
 * again. The user and token getters read preferences only when the cache is empty, but the flag
 * getters always read preferences.
 */
package db;

import android.content.Context;
import android.content.SharedPreferences;

import com.orange.maichong.bean.User;
import com.orange.maichong.settings.UserSession;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;

import utils.StringUtil;

public class UserDao {
    public static User LOGIN_USER;

    public static String TOKEN;

    public static void init(Context c){
        getLoginUser(c);
        getToken(c);
        UserSession.open();
    }



    private static final String XML_USER="LOGIN_USER";

    public static void saveLoginUser(Context with,User user){
        // This uses the user held before the new one is stored. It sets a push alias made of a
        // prefix plus that user's id, and only when that user has a link.
        if(LOGIN_USER != null && LOGIN_USER.getLink() != null ){
            JPushInterface.setAlias(with.getApplicationContext(),"garlalor_" + LOGIN_USER.getId(),null);
        }
        SharedPreferences xml  = with.getSharedPreferences(XML_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =xml.edit();
        editor.putString("user", JSON.toJSONString(user));
        LOGIN_USER=user;
        editor.commit();
        UserSession.open();
    }

    public static User getLoginUser(Context with){
        // A cached user counts only if its id is non-empty. Otherwise the stored JSON is parsed
        // again.
        if(LOGIN_USER != null && StringUtil.stringNotNullAndEmpty(LOGIN_USER.getId()))return LOGIN_USER;
        SharedPreferences xml  = with.getSharedPreferences(XML_USER, Context.MODE_PRIVATE);
        String usrj = xml.getString("user","");
        User user = null;
        try {
            user=JSON.parseObject(usrj,User.class);
        }catch (Exception e){}
        LOGIN_USER=user;
        return user;
    }

    public static void saveToken(Context with,String token){
        SharedPreferences xml  = with.getSharedPreferences(XML_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =xml.edit();
        editor.putString("token", token);
        editor.commit();
        TOKEN = token;
        UserSession.open();
    }
    public static void saveMask(Context with,boolean showMask){
        SharedPreferences xml  = with.getSharedPreferences(XML_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =xml.edit();
        editor.putBoolean("mask", showMask);
        editor.commit();

    }

    public static String getToken(Context with){
        // A null value from preferences leaves TOKEN null, so the next call reads preferences
        // again.
        if(TOKEN==null) {
            SharedPreferences xml = with.getSharedPreferences(XML_USER, Context.MODE_PRIVATE);
            TOKEN = xml.getString("token", null);
        }
        return TOKEN;
    }

    public static boolean getMask(Context with) {
        SharedPreferences xml = with.getSharedPreferences(XML_USER, Context.MODE_PRIVATE);
        // Both mask flags default to true until they are saved.
        return xml.getBoolean("mask", true);
    }

    public static void saveFindMask(Context with, boolean mask) {
        SharedPreferences xml = with.getSharedPreferences(XML_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =xml.edit();
        editor.putBoolean("findMask", mask);
        editor.commit();
    }

    public static boolean getFindMask(Context with) {
        SharedPreferences xml = with.getSharedPreferences(XML_USER, Context.MODE_PRIVATE);
        return xml.getBoolean("findMask", true);
    }
}
