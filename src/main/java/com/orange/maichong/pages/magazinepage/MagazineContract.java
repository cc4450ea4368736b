package com.orange.maichong.pages.magazinepage;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The magazine page: its header (the magazine, subscribing, the owner's review state) and its
 * articles, all or of one column, which the owner and editors can set as headline, move to a
 * column or take out.
 */
public interface MagazineContract {

    interface View2 {
        void setPresenter(Presenter presenter);

        void showMagazine(MookApi magazine);

        void setSubscribeCount(int count);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void setPageIndex(int index);

        void finishRefresh();

        void onLoadMoreState(int pageSize);

        void showArticles(List<ArticleApi> articles);

        void appendArticles(List<ArticleApi> articles);

        void stopProgress();

        /**
         * The magazine's review state as the owner's header shows it: 0 under review, 1 passed,
         * 2 refused.
         */
        void setHeaderState(int headerState);

        void refreshAfterAction();

        void removeArticle(int position);

        void toggleSubscribe(boolean subscribe);

        void showStatusDialog();
    }

    interface Presenter {
        /**
         * Loads the magazine and the first page of the list last asked for.
         */
        void start();

        void refreshMagazine();

        void loadArticles(int page);

        void loadColumnArticles(String columnId, int page);

        void subscribe();

        void unsubscribe();

        /**
         * Opens the magazine's subscribers.
         */
        void handleHeaderSubscribe();

        void setTop(String articleId);

        void cancelTop(String articleId);

        void deleteArticle(String articleId, int position);

        void reapply();

        /**
         * The owner's and editors' reprint: my articles to put in the magazine.
         */
        void manageReprint();

        /**
         * A reader's submission: my articles to submit to the magazine.
         */
        void reprint();

        void openManager(MookApi magazine);

        void setArticleColumn(String articleId);
    }
}
