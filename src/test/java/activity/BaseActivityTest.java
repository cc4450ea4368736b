/*
 * Checks that an activity built after ThemeUtils.saveTheme takes the stored day or night theme, by
 * comparing the primary color its theme resolves.
 */
package activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.util.TypedValue;

import com.orange.maichong.R;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.settings.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void oldScreensTakeTheStoredDayOrNightTheme() {
        Application app = RuntimeEnvironment.getApplication();
        // SearthActivity is built after each save, so the theme it resolves reflects the value
        // saved just before.
        ThemeUtils.saveTheme(app, Theme.DARK);
        assertEquals(app.getResources().getColor(R.color.theme_primary_dark),
                primary(Robolectric.buildActivity(SearthActivity.class).setup().get()));
        ThemeUtils.saveTheme(app, Theme.NORMAL);
        assertEquals(app.getResources().getColor(R.color.theme_primary),
                primary(Robolectric.buildActivity(SearthActivity.class).setup().get()));
    }

    private static int primary(Activity page) {
        TypedValue value = new TypedValue();
        // Resolving with references followed leaves the final color value in data, ready to
        // compare with the color resource.
        page.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
