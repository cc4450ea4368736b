package com.orange.maichong.util;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.orange.maichong.R;

/**
 * Title bars and shared click handlers of the new screens.
 */
public class ToolbarUtils {

    /**
     * Makes a view clickable without doing anything, so taps stop at it.
     */
    public static final View.OnClickListener EMPTY_CLICK_LISTENER = v -> {
    };

    /**
     * Opens the article whose link the clicked view carries as its tag.
     */
    public static final View.OnClickListener ARTICLE_CLICK = v -> IntentUtils.openLink(v.getContext(), (String) v.getTag());

    /**
     * The screen's title bar: a back arrow that acts as the back key.
     */
    public static void setup(Toolbar toolbar, final Activity activity) {
        toolbar.setNavigationIcon(R.mipmap.back_black);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
    }

    /**
     * A back button of the screen's own.
     */
    public static void initBack(View back, final Activity activity) {
        back.setOnClickListener(v -> activity.onBackPressed());
    }
}
