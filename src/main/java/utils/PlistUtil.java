/*
 * parsePlist loads the bundled city.json asset into the static listData. The result is a list with
 * one single-entry map per array element, keyed by the element's "name" and holding its "cities"
 * strings in file order.
 */
package utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlistUtil {
    public static List<Map<String, List<String>>> listData;
    public static void parsePlist(Context context){

        // The list is replaced on each call, before reading starts. A failed read or parse
        // therefore leaves an empty or partly filled list, not the previous one.
        listData=new ArrayList<>();
        try {
            //解析出city.json
            InputStream is = context.getAssets().open("city.json");
            int lenght = is.available();
            byte[]  buffer = new byte[lenght];
            is.read(buffer);
            is.close();
            String result = new String(buffer, "utf-8");
            JSONArray jsonArray=JSON.parseArray(result);
            for (int i=0;i<jsonArray.size();i++){
                String name = jsonArray.getJSONObject(i).getString("name");
                List<String> cities = JSON.parseArray(jsonArray.getJSONObject(i).getString("cities"), String.class);
                Map<String,List<String>> map=new HashMap<>();
                map.put(name,cities);
                listData.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
