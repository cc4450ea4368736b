/*
 * Base for launch screens. On creation it sets up the shared utilities, storage and base URL
 * configuration with the application or the activity, and it declares the findViews, setAction and
 * init steps for subclasses to call. Resume and pause are forwarded to JPush and to Umeng
 * analytics, with each page tracked under the activity's local class name.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import config.Config;

import db.ShareDataDao;

import utils.ClickUtil;
import utils.FileUtil;
import utils.HttpUtil;
import utils.OauthUtil;
import utils.ToastUtil;

public abstract class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage and file helpers get the application context, while the other helpers are given
        // this activity.
        ShareDataDao.init(getApplication());
        FileUtil.init(getApplication());
        ClickUtil.init(this);
        HttpUtil.init(this);
        ToastUtil.init(this);
        Config.getBaseUrl(this);
        OauthUtil.init(this);
    }

    public abstract void findViews();

    public abstract void setAction();

    public abstract void init();

    @Override
    public void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // The page is opened on resume and closed on pause, so each visible period is logged as
        // one page view.
        MobclickAgent.onPageStart(getLocalClassName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
    }
}
