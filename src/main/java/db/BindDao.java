/*
 * Persists two kinds of account-binding data in private SharedPreferences. The BIND_API file holds
 * four int flags for phone, qq, sina and wechat, copied to and from a BindApi. The SINA_TOKEN file
 * holds one string under key "sina", which is the Weibo Oauth2AccessToken serialised as JSON by
 * fastjson. getSina turns that string back into a token.
 */
package db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.orange.maichong.bean.BindApi;

import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import utils.StringUtil;

public class BindDao {

    private static final String XML_BIND = "BIND_API";
    private static final String XML_SINA_TOKEN = "SINA_TOKEN";

    /**
     * commit() writes synchronously, so the four values are on disk when this returns. Its boolean
     * result is ignored.
     */
    public static void saveBind(Context context, BindApi bindApi) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(XML_BIND,
                Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt("phone",bindApi.getPhone());
        editor.putInt("qq",bindApi.getQq());
        editor.putInt("sina",bindApi.getSina());
        editor.putInt("wechat", bindApi.getWechat());
        editor.commit();
    }

    /**
     * A key that was never saved reads as 0, so a fresh install yields a BindApi with all four
     * fields at 0.
     */
    public static BindApi getBindApi(Context context){
        BindApi bindApi = new BindApi();
        SharedPreferences sharedPreferences = context.getSharedPreferences(XML_BIND,
                Activity.MODE_PRIVATE);
        bindApi.setPhone(sharedPreferences.getInt("phone",0));
        bindApi.setQq(sharedPreferences.getInt("qq",0));
        bindApi.setSina(sharedPreferences.getInt("sina",0));
        bindApi.setWechat(sharedPreferences.getInt("wechat",0));
        return bindApi;
    }

    public static void saveSina(Context context, Oauth2AccessToken accessToken){
        SharedPreferences sharedPreferences = context.getSharedPreferences(XML_SINA_TOKEN,
                Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("sina", JSON.toJSONString(accessToken));
        editor.commit();
    }

    /**
     * Stores the text exactly as given. getSina later parses it with fastjson, so it needs to be
     * JSON for an Oauth2AccessToken, like the output of the other saveSina.
     */
    public static void saveSina(Context context, String token){
        SharedPreferences sharedPreferences = context.getSharedPreferences(XML_SINA_TOKEN,
                Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("sina", token);
        editor.commit();
    }

    public static Oauth2AccessToken getSina(Context context){
        Oauth2AccessToken oauth2AccessToken = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(XML_SINA_TOKEN,
                Activity.MODE_PRIVATE);
        // The empty-string default makes a missing key fall through the check below, so the method
        // returns null and doesn't attempt a parse.
        String token = sharedPreferences.getString("sina","");
        if(StringUtil.stringNotNullAndEmpty(token)){
            oauth2AccessToken =  JSON.parseObject(token, Oauth2AccessToken.class);
        }
        return oauth2AccessToken;
    }


}
