/*
 * Base for fragment-hosting screens: sets up OauthUtil and applies the dark or normal style from
 * ThemeDao, the same theme choice BaseActivity makes.
 */
package activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.orange.maichong.bean.Theme;

import com.orange.garlalor.R;

import db.ThemeDao;

import utils.OauthUtil;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OauthUtil.init(this);

        if (ThemeDao.getTheme(this).equals(Theme.DARK))
            setTheme(R.style.DarkTheme);
        else
            setTheme(R.style.NormalTheme);

    }

}
