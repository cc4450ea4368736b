/*
 * Contract between the label-articles screen and its presenter. The presenter loads pages and
 * tells the view which list to set or extend, the next page number, the total and the pull modes.
 */
package com.orange.maichong.pages.findarticlepage;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The articles of one story label, newest first or featured.
 */
public interface FindArticleContract {

    interface View {
        void setPresenter(Presenter presenter);

        void setTotalPage(int totalPage);

        void setMode(PullToRefreshBase.Mode mode);

        void setPage(int page);

        void stopRefreshing();

        void stopLoadMore(int total);

        void setArticles(List<ArticleApi> articles);

        void appendArticles(List<ArticleApi> articles);

        /**
         * Called after the first page of the newest order has been set.
         */
        void backupArticles();
    }

    interface Presenter {
        void start();

        void loadNewArticles(int page);

        void loadFeaturedArticles(int page);
    }
}
