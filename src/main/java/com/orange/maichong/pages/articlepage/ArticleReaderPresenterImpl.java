/*
 * Passes the paged reader's requests to ArticlePresenter's static helpers. fetch loads and stores
 * the article, then the view gets it with the index and loadPosition that the request carried, so
 * each answer is matched to its own request.
 */
package com.orange.maichong.pages.articlepage;

import android.app.Activity;

import com.orange.maichong.pages.articlepage.ArticleReaderContract.ArticleReaderPresenter;
import com.orange.maichong.pages.articlepage.ArticleReaderContract.ArticleReaderView;
import com.orange.maichong.pages.articlepage.ArticleReaderFragment.LoadPosition;

/**
 * Loads articles for the paged reader from the server (kept in the reading history as they come).
 */
class ArticleReaderPresenterImpl implements ArticleReaderPresenter {

    private final Activity activity;
    private final ArticleReaderView view;

    ArticleReaderPresenterImpl(Activity activity, ArticleReaderView view) {
        this.activity = activity;
        this.view = view;
        view.bindPresenter(this);
    }

    @Override
    public void requestArticle(String articleId, String source, int index, LoadPosition loadPosition) {
        // A null id sends no request, and the view gets no callback.
        if (articleId != null) {
            ArticlePresenter.fetch(activity, articleId, source, article -> view.onArticleLoaded(article, index, loadPosition));
        }
    }

    @Override
    public void reportReading(String articleId, long startTime) {
        // A null id is skipped inside sendReadTime.
        ArticlePresenter.sendReadTime(articleId, startTime);
    }
}
