package com.orange.maichong.pages.articlepage;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.pages.articlepage.ArticleReaderFragment.LoadPosition;

/**
 * The paged reader (ArticleReaderFragment) and its presenter.
 */
interface ArticleReaderContract {

    interface ArticleReaderView {
        void bindPresenter(ArticleReaderPresenter presenter);

        /** The article requested at index of the list, for the pages at loadPosition. */
        void onArticleLoaded(ArticleApi article, int index, LoadPosition loadPosition);
    }

    interface ArticleReaderPresenter {
        void requestArticle(String articleId, String source, int index, LoadPosition loadPosition);

        /** Tells the server the article was read since startTime (ms). */
        void reportReading(String articleId, long startTime);
    }
}
