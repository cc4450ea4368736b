/*
 * Pairs a paged image list view with its presenter: the presenter loads a page and tells the view
 * the images, whether more can be pulled and the next page to ask for.
 */
package com.orange.maichong.pages.defaultimagepage;

import com.orange.maichong.bean.DefaultImage;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The categories of default cover images, page by page.
 */
public interface DefaultImageContract {

    interface DefaultImageView {
        void bindPresenter(Object presenter);

        void stopRefresh();

        void setImages(List<DefaultImage> images);

        void appendImages(List<DefaultImage> images);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        // 上拉时请求的页
        void setPageIndex(int pageIndex);
    }

    interface DefaultImagePresenter {
        void start();

        void loadPage(int page);
    }
}
