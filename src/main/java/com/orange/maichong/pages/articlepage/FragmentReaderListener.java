/*
 * Relays reader-container events to the fragment and its host: reaching either end loads the
 * neighbouring article as extra pages, page changes update the fragment's counters, host progress
 * and saved progress, and taps or drags toggle or hide the host's chrome.
 */
package com.orange.maichong.pages.articlepage;

import android.app.Activity;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.settings.ArticleStore;
import com.orange.maichong.widget.ArticleReaderContainer.ArticleReaderListener;

class FragmentReaderListener implements ArticleReaderListener {
    final ArticleReaderFragment fragment;

    FragmentReaderListener(ArticleReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageRefresh() {

    }

    @Override
    public void onPageBlank() {
    }

    @Override
    public void onReachStart() {
        // From index 0 this asks for -1, which loadPageAt ignores.
        fragment.loadPageAt(fragment.currentIndex - 1, ArticleReaderFragment.LoadPosition.ADD_BEFORE);
    }

    @Override
    public void onReachEnd() {
        fragment.loadPageAt(fragment.currentIndex + 1, ArticleReaderFragment.LoadPosition.ADD_NEXT);
    }

    @Override
    public void onPageShown(ArticleApi article) {
        if (article != null) {
            fragment.selectArticle(article.getId());
        }
    }

    @Override
    public void onPageInfo(int totalPages, int pageNumber, ArticleApi article) {
        if (article != null) {
            fragment.pageCount = totalPages;
            fragment.currentPage = pageNumber;
            fragment.host.showArticle(article, fragment.articleCount);
            fragment.host.setReadProgress(
                    pageNumber*1.0 / totalPages
            );
            ArticleStore.saveSchedule(article.getId(), pageNumber*1.0 / totalPages);
        }
    }

    @Override
    public void onTapCenter() {
        fragment.host.toggleChrome();
    }

    @Override
    public void onPageDragged() {
        fragment.host.hideChrome();
    }

    @Override
    public void onSdChanged(String title) {
        // Posted to the UI thread; without an activity the title is dropped.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> forwardTitle(title));
        }
    }

    void forwardTitle(String title) {
        fragment.host.setTipText(title);
    }
}
