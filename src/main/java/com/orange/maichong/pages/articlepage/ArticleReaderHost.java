package com.orange.maichong.pages.articlepage;

import com.orange.maichong.bean.ArticleApi;

/**
 * The reader screen (ArticleActivity) as its two article fragments see it: the fragment tells
 * it which article is shown, the reading progress, the excerpt selected, and asks it to show or
 * hide its bars.
 */
interface ArticleReaderHost {

    /** The article now shown, and its place in the list it is read in. */
    void showArticle(ArticleApi article, int position);

    void updateNavigation(boolean hasPrevious, boolean hasNext);

    /** Progress through the article, 0 to 1. */
    void setReadProgress(double progress);

    /** The excerpt selected in the text; empty when none. */
    void setTipText(String tip);

    void toggleChrome();

    void showChrome();

    void hideChrome();

    void praise();

    void comment();

    void share();
}
