package com.orange.maichong.pages.magazinecontrbutearticlepage;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * My articles for one magazine, each with what the magazine made of it, to submit them (or, for
 * the magazine's owner and editors, to put them in a column).
 */
public interface ContributeArticleContract {

    interface ContributeArticleView {
        void showArticles(List<ArticleApi> articles);

        void appendArticles(List<ArticleApi> articles);

        /**
         * My articles as the magazine holds them: articleId and status (0 waiting, 1 in, 2 refused).
         */
        void showPublishedArticles(List<ArticleApi> articles);

        void setTotalPage(int total);

        void setPage(int page);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void finishRefresh();

        void finishLoadMore(int statusCode);
    }

    interface ContributeArticlePresenter {
        /**
         * Loads the statuses and the first page of the articles last searched for (all at first).
         */
        void start();

        void search(int page, String keyword);

        void reloadContributions();

        void contribute(String articleId, int position);
    }
}
