/*
 * Contract for the serial detail screen. The presenter fetches the serial, its articles and the
 * reading progress for the view to show, and handles refresh, sharing and caching.
 */
package com.orange.maichong.pages.findserialdetailpage;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.CollectionItem;

import java.util.List;

/**
 * One serial: its header, its articles, the user's last-read mark; cache and share it.
 */
public interface FindSerialDetailContract {

    interface FindSerialDetailView {
        void attachPresenter(Object presenter);

        void showCollection(CollectionItem collectionItem);

        void showArticles(List<ArticleApi> articleApis);

        void showProgress(CollectionItem collectionProgress);

        void stopRefreshing();

        /**
         * The presenter calls it with 0 after the serial is cached.
         */
        void updateItem(int position);
    }

    interface FindSerialDetailPresenter {
        void loadData();

        void refresh();

        void share(CollectionItem collectionItem);

        void cache();
    }
}
