package db;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.orange.garlalor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDataDao {
	private static String WX_APPID;
	private static String WX_APPSECRET;
	private static String QQ_APPID ;
	private static String QQ_APPKEY;
	private static String WB_SID;
	private static String SHARE_DETAIL;
	private static String SHARE_TITLE;
	private static String SHARE_URL;
	private static String CLICK_LINK;
	private static String  SALT;
	private static String  ISWORDSHOW;
	private static String  FLASHIMAGE;
	private static String  SHOW_IMAGE;
	private static final String SHARE_DATA="share_data";
	
	private static  Context  context;
	
	/**
	 * init must run before any getter or saveShareData, because they all read this context.
	 */
	public static void init(Application c){
		context=c;
	}
	
	public static void  setShareData(String data){
		try {
			// Every field is required. The first missing key throws and the catch swallows it, so
			// nothing is saved. All keys are read before any field is assigned, so the fields in
			// memory keep their previous values.
			JSONObject  jo=new JSONObject(data);
			
			String wxAppid=jo.getJSONObject("wx").getString("appId");
			String wxAppsecret=jo.getJSONObject("wx").getString("appSecret");
			String qqAppid=jo.getJSONObject("qq").getString("appId");
			String qqAppkey=jo.getJSONObject("qq").getString("appKey");
			String wbSid=jo.getJSONObject("weibo").getString("sid");
			String shareDetail=jo.getJSONObject("shareApp").getString("shareDetail");
			String shareTitle=jo.getJSONObject("shareApp").getString("shareTitle");
			String shareUrl=jo.getJSONObject("shareApp").getString("shareUrl");
			String salt=jo.getString("salt");
			String flashImage=jo.getJSONObject("flashImage").getString("image");
			String isWordShow=jo.getJSONObject("flashImage").getString("isWordShow");
			// The background image comes from the top-level "shareBgImage" key, not from
			// flashImage.
			String showImage=jo.getString("shareBgImage");
			String clickLink=jo.getJSONObject("flashImage").getString("link");
			WX_APPID=wxAppid;
			WX_APPSECRET=wxAppsecret;
			QQ_APPID=qqAppid;
			QQ_APPKEY=qqAppkey;
			WB_SID=wbSid;
			SHARE_DETAIL=shareDetail;
			SHARE_TITLE=shareTitle;
			SHARE_URL=shareUrl;
			SALT=salt;
			FLASHIMAGE=flashImage;
			ISWORDSHOW=isWordShow;
			SHOW_IMAGE=showImage;
			CLICK_LINK=clickLink;
			saveShareData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void saveShareData(){
		SharedPreferences preference=context.getSharedPreferences(SHARE_DATA,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=preference.edit();
		// Preference keys differ from JSON keys: "weibo" holds the sid and "showImage" holds the
		// background image. Each getter must read the key written here.
		edit.putString("wx_appid", WX_APPID);
		edit.putString("wx_appSecret", WX_APPSECRET);
		edit.putString("qq_appId", QQ_APPID);
		edit.putString("qq_appKey", QQ_APPKEY);
		edit.putString("weibo", WB_SID);
		edit.putString("shareDetail", SHARE_DETAIL);
		edit.putString("shareTitle", SHARE_TITLE);
		edit.putString("shareUrl", SHARE_URL);
		edit.putString("salt", SALT);
		edit.putString("image", FLASHIMAGE);
		edit.putString("isWordShow", ISWORDSHOW);
		edit.putString("showImage", SHOW_IMAGE);
		edit.putString("link", CLICK_LINK);
		edit.commit();
	}
	
	/*
	 * 分享Url
	 */
	public static String getShareUrl(){
		// Lookup order is memory, then saved preferences, then the bundled string resource. Once
		// set, the value is not re-read, so only setShareData changes it within the process.
		if(SHARE_URL==null){
			SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
			SHARE_URL=preference.getString("shareUrl", null);
			if(SHARE_URL==null){//读取默认的分享URL
				SHARE_URL=context.getResources().getString(R.string.shareUrl);
			}
		}
		return SHARE_URL;
	}
	/*
	 * 欢迎界面点击跳转的链接
	 */
	public static String getClickLink(){
		// Unlike the other cached getters, this one has no resource fallback. It returns null
		// until a click link has been saved.
		if(CLICK_LINK==null){
			SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
			CLICK_LINK=preference.getString("link", null);
		}
		return CLICK_LINK;
	}
	/*
	 * 分享标题
	 */
	public static String getShareTitle(){
		if(SHARE_TITLE==null){
			SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
			SHARE_TITLE=preference.getString("shareTitle", null);
			if(SHARE_TITLE==null){
				SHARE_TITLE=context.getResources().getString(R.string.shareTitle);
			}
		}
		
		return SHARE_TITLE;
	}
	
	/*
	 * 分享详情
	 */
	public static String getShareDetail(){
		if(SHARE_DETAIL==null){
			SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
			SHARE_DETAIL=preference.getString("shareDetail", null);
			if(SHARE_DETAIL==null){
				SHARE_DETAIL=context.getResources().getString(R.string.shareDetail);
			}
		}
		return SHARE_DETAIL;
	}
	
	/*
	 * 微博sid
	 */
	public static String getWbSid(){
		if(WB_SID==null){
			SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
			WB_SID=preference.getString("weibo", null);
			if(WB_SID==null){
				WB_SID=context.getResources().getString(R.string.sid);
			}
		}
		return WB_SID;
	}
	
	/*
	 * QQAppkey
	 */
	public static String getQqAppkey(){
		if(QQ_APPKEY==null){
			SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
			QQ_APPKEY=preference.getString("qq_appKey", null);
			if(QQ_APPKEY==null){
				QQ_APPKEY=context.getResources().getString(R.string.qq_appKey);
				}
		}
		return QQ_APPKEY;
	}
	/*
	 * QQAppid
	 */
	public static String getQqAppid() {
		if(QQ_APPID==null){
			SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
			QQ_APPID=preference.getString("qq_appId", null);
			if(QQ_APPID==null){
				QQ_APPID=context.getResources().getString(R.string.qq_appid);
				}
		}
		return QQ_APPID;
	}
	/*
	 * WXAppsecret
	 */
	public static String getWxAppsecret() {
		if(WX_APPSECRET==null){
			SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
			WX_APPSECRET=preference.getString("wx_appSecret", null);
			if(WX_APPSECRET==null){
				WX_APPSECRET=context.getResources().getString(R.string.wx_appSecret);
				}
		}
		return WX_APPSECRET;
	}
	/*
	 * WXAppid
	 */
	public static String getWxAppid() {
		if(WX_APPID==null){
			SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
			WX_APPID=preference.getString("wx_appid", null);
			if(WX_APPID==null){
				WX_APPID=context.getResources().getString(R.string.wx_appid);
				}
		}
		return WX_APPID;
	}
	/*
	 * salt
	 */
	public static String getSalt(){
		if(SALT==null){
			SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
			SALT=preference.getString("salt", null);
			if(SALT==null){//读取默认的盐
				SALT=context.getResources().getString(R.string.salt);
				}
		}
		
		return SALT;
	}
	/*
	 * 欢迎图片
	 */
	public static String getWelcomeImage(){
		// Read from preferences on every call, with no memory cache. It returns "" when no image
		// was saved.
		SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
		return preference.getString("image", "");
	}
	
	/*
	 * 首页动态背景图
	 */
	public static String getShowImage(){
		SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
		return preference.getString("showImage", null);
	}
	
	/*
	 * 欢迎动画文字
	 */
	public static String getWordShow(){
		SharedPreferences preference=context.getSharedPreferences(SHARE_DATA, Context.MODE_PRIVATE);
		// Defaults to "1" when no value was saved.
		return preference.getString("isWordShow", "1");
	}
	
}
