/*
 * Keeps a JSON object that maps year keys to month arrays in preferences, and builds the static
 * dateList from it. saveDates writes the string and parses it at once, while getDates rebuilds the
 * list from what was stored. Both use the same parsing loop.
 */
package db;

import android.content.Context;
import android.content.SharedPreferences;

import com.orange.maichong.bean.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import utils.StringUtil;

public class ThemesDao {

    private static final String XML_THEMES = "themes";

    public static List<Date> dateList;

    public static void saveDates(Context with,String dates){
        SharedPreferences xml=with.getSharedPreferences(XML_THEMES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= xml.edit();
        editor.putString(XML_THEMES,dates);
        editor.commit();

        // A null or empty string is still written above but leaves dateList as it was, so callers
        // may see an older list or null.
        if(StringUtil.stringNotNullAndEmpty(dates)){
            dateList = new ArrayList<>();
            JSONObject result = JSON.parseObject(dates);
            // Each key becomes one Date. For example, {"2016":[1,2]} gives a Date with year "2016"
            // and the month array [1,2].
            for(String year:result.keySet()){
                Date date = new Date();
                date.setYear(year);
                JSONArray month = result.getJSONArray(year);
                date.setMonth(month);
                dateList.add(date);
            }
        }
    }



    public static void getDates(Context with) {
        SharedPreferences xml = with.getSharedPreferences(XML_THEMES,Context.MODE_PRIVATE);
        String dates = xml.getString(XML_THEMES,"");

        if(StringUtil.stringNotNullAndEmpty(dates)){
            dateList = new ArrayList<>();
            JSONObject result = JSON.parseObject(dates);
            for(String year:result.keySet()){
                Date date = new Date();
                date.setYear(year);
                JSONArray month = result.getJSONArray(year);
                date.setMonth(month);
                dateList.add(date);

            }
        }
    }
}
