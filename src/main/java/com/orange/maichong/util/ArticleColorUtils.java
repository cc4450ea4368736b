package com.orange.maichong.util;

import android.content.Context;
import android.widget.TextView;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.settings.ArticleStore;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;

/**
 * Text colours of article rows: read articles are greyed, in the day and the night palette.
 * colors holds four colour resources: unread day, read day, unread night, read night.
 */
public class ArticleColorUtils {

    /**
     * Colours the text by whether the article has been read (it is in the reading history).
     */
    public static void setTextColor(TextView view, int[] colors, Context context, ArticleApi article) {
        setReadColor(view, colors, context, ArticleStore.exists(article.getId()));
    }

    /**
     * As above for the articles of the user userId: to that user their own articles never show
     * as read.
     */
    public static void setTextColor(TextView view, int[] colors, Context context, ArticleApi article, String userId) {
        boolean own = UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals(userId);
        setReadColor(view, colors, context, !own && ArticleStore.exists(article.getId()));
    }

    public static void setReadColor(TextView view, int[] colors, Context context, boolean read) {
        boolean dark = Theme.DARK.equals(ThemeUtils.getTheme(context));
        int color = colors[(dark ? 2 : 0) + (read ? 1 : 0)];
        view.setTextColor(context.getResources().getColor(color));
    }
}
