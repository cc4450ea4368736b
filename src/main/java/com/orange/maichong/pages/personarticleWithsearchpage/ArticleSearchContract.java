package com.orange.maichong.pages.personarticleWithsearchpage;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * My articles, searchable, to put in one magazine: a reprint for its owner and editors, a
 * submission for anyone else.
 */
public interface ArticleSearchContract {

    interface ArticleSearchView {
        void attachPresenter(Object presenter);

        void showArticleList(List<ArticleApi> articles);

        void appendArticles(List<ArticleApi> articles);

        /**
         * My articles as the magazine holds them: articleId and status (0 waiting, 1 in, 2 refused).
         */
        void setStatusArticles(List<ArticleApi> articles);

        /**
         * 1001 once loaded (an empty list shows its empty row), 1000 when loading failed.
         */
        void setTotalCount(int count);

        void setPage(int page);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void finishRefreshing();

        void finishLoadingMore();
    }

    interface ArticlePresenter {
        /**
         * The statuses and the first page of the articles last searched for (all at first).
         */
        void refresh();

        void reload();

        void search(int page, String keyword);

        /**
         * The row's action as its label says: "投稿" submits, "转载" reprints.
         */
        void subscribe(String articleId, String label);

        /**
         * With no article yet: write one.
         */
        void submit();
    }
}
