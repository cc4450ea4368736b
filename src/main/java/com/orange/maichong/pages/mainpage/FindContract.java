package com.orange.maichong.pages.mainpage;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.Collection;

/**
 * The 发现 tab: banner, sections and the contest entry from one server answer, and the screens
 * its entries open.
 */
public interface FindContract {

    interface FindView {
        void attachPresenter(Object presenter);

        void onDataLoaded(JSONObject jsonObject);

        void finishRefresh();
    }

    interface FindPresenter {
        void loadData();

        void refresh();

        void openByType(int type);

        void openRankingList();

        void openStoryLabel();

        void openMagazine();

        void openSearch();

        void openMore(Collection collection);

        void openMatch(String link);
    }
}
