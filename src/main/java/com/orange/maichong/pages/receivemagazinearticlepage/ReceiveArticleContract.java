package com.orange.maichong.pages.receivemagazinearticlepage;

import com.orange.maichong.bean.ReceiveArticle;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The submissions one magazine received: waiting ones ("0") or reviewed ones ("1,2").
 */
public interface ReceiveArticleContract {

    interface ReceiveArticleView {
        void setPresenter(ReceiveArticlePresenter presenter);

        void setArticles(List<ReceiveArticle> articles);

        void appendArticles(List<ReceiveArticle> articles);

        /**
         * 1001 once loaded (an empty list shows its empty row), 1000 when loading failed.
         */
        void setTotal(int total);

        void setPage(int page);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void onRefreshDone();

        void onRefreshFailed(int refreshCode);
    }

    interface ReceiveArticlePresenter {
        /**
         * Loads the first page of the statuses last asked for (waiting ones at first).
         */
        void start();

        void loadArticles(int page, String status);
    }
}
