package com.orange.maichong.pages.collectionpage;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * My collection: the articles I collected, page by page, and taking one out.
 */
interface CollectionContract {

    interface View {
        void attachPresenter(Object presenter);

        /** 1000: the server can't be reached; 1001: nothing collected. */
        void setRefreshCode(int code);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        /** The page the next pull-up loads. */
        void setPage(int page);

        void finishRefresh();

        void onLoadMoreFinished(int responseSize);

        void showArticles(List<ArticleApi> articles);

        void appendArticles(List<ArticleApi> articles);

        void showLoading(boolean show);

        void removeArticle(int position);
    }

    interface Presenter {
        void start();

        void loadArticles(int page);

        void deleteArticle(String articleId, int position);
    }
}
