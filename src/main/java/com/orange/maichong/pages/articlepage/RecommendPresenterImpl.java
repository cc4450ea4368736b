package com.orange.maichong.pages.articlepage;

import com.orange.maichong.bean.ArticleApi;

/**
 * The web reader page (ArticleFragment) and its presenter: the article from the reading history
 * at once, then from the server; the reading progress kept in the history.
 */
interface RecommendPresenterImpl {

    interface View {
        void setPresenter(Presenter presenter);

        /** The article's place in the list it is read in; comes before onArticleLoaded. */
        void onPageTypeChanged(int pageType);

        void onArticleLoaded(ArticleApi article);
    }

    interface Presenter {
        /** The article as the reading history holds it, if it does. */
        void loadArticle(String articleId);

        /** The article from the server, read in the list source links to (may be null). */
        void loadArticleFromSource(String articleId, String source);

        /** Progress through the article last loaded, 0 to 1. */
        double getReadProgress();

        void saveReadProgress(String articleId, double progress);

        /** Tells the server the article was read since startTime (ms). */
        void recordReadTime(String articleId, long startTime);
    }
}
