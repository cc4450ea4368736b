/*
 * Saves a JSON array string of MainShowList entries under one preferences key and caches it in
 * static fields. saveSubscribe writes only the raw string. getSubscribe must run before
 * getSubscribeList, because it loads and parses the list that getSubscribeList returns.
 */
package db;

import android.content.Context;
import android.content.SharedPreferences;

import bean.MainShowList;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class SubscribeDao {
    public static List<MainShowList> subscribeLists;
    public static String Subscribes;
    private static final String XML_MAIN_SHOW="subscribe";
    public static void saveSubscribe(Context with,String Subscribe){
        SharedPreferences xml=with.getSharedPreferences(XML_MAIN_SHOW,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = xml.edit();
        editor.putString(XML_MAIN_SHOW,Subscribe);
        editor.commit();
    }
    public static void getSubscribe(Context with){
        SharedPreferences xml=with.getSharedPreferences(XML_MAIN_SHOW,Context.MODE_PRIVATE);
        Subscribes=xml.getString(XML_MAIN_SHOW,null);
        if(Subscribes!=null){
            // The list is replaced only when a string is stored. Otherwise the earlier list, which
            // may be null, is kept.
            subscribeLists = JSON.parseArray(Subscribes,MainShowList.class);
        }
    }

    public static List<MainShowList> getSubscribeList(Context with) {
        return subscribeLists;
    }
}
