package com.orange.maichong.pages.mainpage;

import com.orange.maichong.bean.ArticleWithTagData;
import com.orange.maichong.bean.Spotlight;
import com.orange.maichong.bean.SubscribeData;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The home tab: the 推荐 list (time-ranged pages of articles, spotlight banner) and the 关注 feed
 * (paged subscription updates).
 */
public interface RecommendContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showArticles(List<ArticleWithTagData> articles);

        void showSpotlights(List<Spotlight> spotlights);

        void showSubscribeList(List<SubscribeData> subscribeList);

        void finishListRefresh();

        void finishSubscribeRefresh();

        void updateArticleCounts(int articlesCount, int validArticlesCount);

        void refreshArticles(List<ArticleWithTagData> articles);

        void loadMoreArticles(List<ArticleWithTagData> articles);

        void setListMode(PullToRefreshBase.Mode mode);

        void updateSubscribeItem(int position);

        void finishRecyclerRefresh();

        void showSubscribeLoading();

        void replaceSubscribeList(List<SubscribeData> subscribeList);

        void refreshSubscribeList(List<SubscribeData> subscribeList);

        void setSubscribeMode(PullToRefreshBase.Mode mode);

        void setCurrentPage(int currentPage);
    }

    interface Presenter {
        void resume();

        /**
         * type 0 with no bounds: the newest page; type 0 below minTime: the page older than the
         * list; type 1: what is newer than maxTime.
         */
        void loadRecommend(long minTime, long maxTime, int type);

        void loadSubscribe(int page);
    }
}
