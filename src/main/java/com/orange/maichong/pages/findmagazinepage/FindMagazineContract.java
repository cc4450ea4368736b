package com.orange.maichong.pages.findmagazinepage;

import com.orange.maichong.bean.MookApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The magazine discovery page: the latest and the hottest magazines, page by page. Every view call
 * says which of the two lists it is about (isHot).
 */
public interface FindMagazineContract {

    interface FindMagazineView {
        void attachPresenter(Object presenter);

        void setTotalPage(int page, boolean isHot);

        void setRefreshMode(PullToRefreshBase.Mode mode, boolean isHot);

        void setCurrentPage(int page, boolean isHot);

        void finishRefresh(boolean isHot);

        void finishLoadMore(int noMore, boolean isHot);

        void showList(List<MookApi> mookApiList, boolean isHot);

        void appendList(List<MookApi> mookApiList, boolean isHot);
    }

    interface FindMagazinePresenter {
        void loadLatest(int page);

        void loadHot(int page);
    }
}
