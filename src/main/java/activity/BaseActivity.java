/*
 * Base for the older screens. Its onCreate sets up the shared utility classes with the current
 * activity, registers the activity with ActivityUtil and picks a theme. onResume and onPause
 * report to push and analytics and re-point the utilities at whichever activity comes to the
 * front. Subclasses call super.onCreate, set their layout, then run their own findViews, setAction
 * and init, as AttentionActivity does.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.garlalor.R;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.pages.mainpage.MainActivity;
import com.umeng.analytics.MobclickAgent;

import config.Config;

import db.ThemeDao;
import db.UserDao;

import utils.ActivityUtil;
import utils.ClickUtil;
import utils.ColorUtil;
import utils.FileUtil;
import utils.HttpUtil;
import utils.OauthUtil;
import utils.ToastUtil;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileUtil.init(getApplication());
        ActivityUtil.addActivity(this);
        ClickUtil.init(this);
        HttpUtil.init(this);
        ToastUtil.init(this);
        ColorUtil.init(this);
        OauthUtil.init(this);

        // This runs inside super.onCreate, before the subclass calls setContentView, so the chosen
        // style applies to the subclass's views.
        if (ThemeDao.getTheme(this).equals(Theme.DARK))
            setTheme(R.style.DarkTheme);
        else
            setTheme(R.style.NormalTheme);

        Config.getBaseUrl(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart(this.getLocalClassName());
        MobclickAgent.onResume(this);

        // Re-initialising on every resume points these utilities back at this activity after
        // another screen has replaced it.
        ClickUtil.init(this);
        HttpUtil.init(this);
        ToastUtil.init(this);
        ColorUtil.init(this);
        UserDao.init(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd(this.getLocalClassName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.closeActivity(this);
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // When this is the only tracked activity, closing it opens MainActivity instead of leaving
        // the app with no screen.
        if (ActivityUtil.getList() != null && ActivityUtil.getList().size() == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    // 注意检查控件的id
    public abstract void findViews();

    public abstract void setAction();

    public abstract void init();

}
