package db;

import android.content.Context;
import android.content.SharedPreferences;

import bean.MainShowList;
import bean.Product;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 首页推荐位
 *
 */
public class RecommendDao {
	
	/**
	 * 推荐位
	 */
	public static String Recommends;
	public static String Recommend2;
	private static final String XML_MAIN_SHOW="recommend";   //首页展示选项
	private static final String XML_MAIN_NEW_SHOW = "new_recommend";
	private static List<MainShowList>  recommendLists;
	private static List<Product> recommendLists2;

	//保存乱坐八糟的推荐(首页)
	public static void  saveRecommend(Context  context,String mainShow){
		// A null payload leaves the stored value untouched.
		if(mainShow!=null){
			SharedPreferences preference=context.getSharedPreferences(XML_MAIN_SHOW, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit=preference.edit();
			edit.putString(XML_MAIN_SHOW, mainShow);
			edit.commit();
		}
	}
	
	//获取保存在本地的首页推荐
	public static void getRecommend(Context context){
		// Loads from preferences only once per process. A later saveRecommend updates storage but
		// not Recommends or recommendLists.
		if(Recommends==null){
			SharedPreferences preference=context.getSharedPreferences(XML_MAIN_SHOW,Context.MODE_PRIVATE);
			Recommends=preference.getString(XML_MAIN_SHOW, null);
			if(Recommends!=null){
				recommendLists=JSON.parseArray(Recommends, MainShowList.class);
			}
		}
	}
	//获取首页Recommend
	public static List<MainShowList> getRecommendList(Context context){
		// This is null until getRecommend has found saved data.
		return recommendLists;
	}

	//保存乱坐八糟的推荐(新首页)
	public static void  saveRecommend2(Context  context,String mainShow){
		if(mainShow!=null){
			SharedPreferences preference=context.getSharedPreferences(XML_MAIN_NEW_SHOW, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit=preference.edit();
			edit.putString(XML_MAIN_NEW_SHOW, mainShow);
			edit.commit();
		}
	}
	//获取保存在本地的首页推荐
	public static List<Product> getRecommend2(Context context){
		// Same one-time load as getRecommend. It returns null when nothing was ever saved.
		if(Recommend2==null){
			SharedPreferences preference=context.getSharedPreferences(XML_MAIN_NEW_SHOW,Context.MODE_PRIVATE);
			Recommend2=preference.getString(XML_MAIN_NEW_SHOW, null);
			if(Recommend2!=null){
				recommendLists2= JSON.parseArray(Recommend2, Product.class);
			}
		}

		return recommendLists2;
	}
	//获取首页Recommend
	public static List<Product> getRecommendList2(Context context){
		return recommendLists2;
	}
}
