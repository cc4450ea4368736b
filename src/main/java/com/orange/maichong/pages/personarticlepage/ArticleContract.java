package com.orange.maichong.pages.personarticlepage;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.ArticleClass;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * A user's article list: by class, in a chosen order, paged; the owner edits, files and deletes.
 */
public interface ArticleContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showTitle(String username);

        /**
         * The user whose list this is (the owner gets the swipe actions).
         */
        void setUserId(int userId);

        void setManagerVisibility(int visibility);

        void setArticleClasses(List<ArticleClass> articleClasses);

        /**
         * The class the list shows, before the classes are shown.
         */
        void setArticleClass(ArticleClass articleClass);

        void updateClassSelection(ArticleClass articleClass);

        void setArticleCount(int articleCount);

        void decreaseArticleCount();

        void setArticles(List<ArticleApi> articles);

        void addArticles(List<ArticleApi> articles);

        void removeArticle(int position);

        void refreshAllItems();

        void setPage(int page);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        /**
         * 1: the list ended.
         */
        void setLoadMoreState(int refreshCode);

        void stopRefresh();

        /**
         * The list is known to be empty or could not load: the empty row may show.
         */
        void onLoadFailed(boolean close);

        void showDeleteDialog(int position);

        void dismissLoading();
    }

    interface Presenter {
        /**
         * Title, owner tools, classes and the first page.
         */
        void start();

        void loadArticles(int page);

        void loadArticleClasses();

        /**
         * 0 newest first, 1 oldest first, 2 most read.
         */
        void setSortType(int sortType);

        /**
         * null: every class.
         */
        void selectArticleClass(ArticleClass articleClass);

        void editArticle(ArticleApi article);

        /**
         * Asks to confirm deleting the article at this position of the list.
         */
        void requestDelete(ArticleApi article, int position);

        void deleteArticle(ArticleApi article, int position);

        /**
         * The class screen for an article (articleId null: the owner's classes), where classes
         * may be added when canAddClass.
         */
        void openManager(String articleId, boolean canAddClass);

        void refreshAfterManage();

        void refreshData();

        void publishArticle();
    }
}
