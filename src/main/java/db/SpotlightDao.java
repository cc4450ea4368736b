package db;

import android.content.Context;
import android.content.SharedPreferences;

import bean.PartyApi;
import com.orange.maichong.bean.Spotlight;
import bean.Topic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 首页推荐位
 */
public class SpotlightDao {

    /**
     * 推荐位
     */
    public static String find;
    private static final String XML_FIND = "FIND";   //首页展示选项
    private static List<Spotlight> spotlights;
    private static List<PartyApi> dataParty;
    private static List<Topic> dataTopic;

    //保存乱坐八糟的推荐
    public static void saveFind(Context context, String find) {
        // Stores the raw JSON text under the key "find". getFind expects partyList, topicList and
        // spotlight inside it.
        SharedPreferences preference = context.getSharedPreferences(XML_FIND, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putString("find", find);
        edit.commit();
    }

    //获取保存在本地的首页推荐
    public static void getFind(Context context) {
        // Loads once per process, and saveFind does not refresh these lists. find is set before
        // parsing, so if parsing throws, later calls skip loading.
        if (find == null) {
            SharedPreferences preference = context.getSharedPreferences(XML_FIND, Context.MODE_PRIVATE);
            find = preference.getString("find", null);
            if (find != null) {
                JSONObject js = JSON.parseObject(find);
                dataParty = JSON.parseArray(js.getString("partyList"), PartyApi.class);
                dataTopic = JSON.parseArray(js.getString("topicList"), Topic.class);
                spotlights = JSON.parseArray(js.getString("spotlight"), Spotlight.class);
            }
        }
    }

    public static List<PartyApi> getDataParty() {
        return dataParty;
    }

    /**
     * The setters replace only the in-memory lists. Nothing is written back to preferences.
     */
    public static void setDataParty(List<PartyApi> dataParty) {
        SpotlightDao.dataParty = dataParty;
    }

    public static List<Topic> getDataTopic() {
        return dataTopic;
    }

    public static void setDataTopic(List<Topic> dataTopic) {
        SpotlightDao.dataTopic = dataTopic;
    }

    public static List<Spotlight> getSpotlights() {
        return spotlights;
    }

    public static void setSpotlights(List<Spotlight> spotlights) {
        SpotlightDao.spotlights = spotlights;
    }

}
