package com.orange.maichong.pages.personpage;

import android.net.Uri;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.ArticleClass;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.SubscribeData;
import com.orange.maichong.bean.User;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * A user's profile: header, then three tabs (articles by class, magazines, what the user did),
 * each paged on its own; following, chat, the owner's edits.
 */
public interface PersonContract {

    interface PersonView {
        void setPresenter(PersonPresenter presenter);

        void showUser(User user);

        void hideZoomLoading();

        void stopRefresh();

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void setArticleClasses(List<ArticleClass> articleClasses);

        void setArticleCount(int count);

        /**
         * The page pulling up asks for next; likewise setMagazinePage, setSubPage.
         */
        void setArticlePage(int page);

        void setArticles(List<ArticleApi> articles);

        void appendArticles(List<ArticleApi> articles);

        void setHasMoreArticles(boolean hasMore);

        /**
         * The last page came: the footer says the list ends.
         */
        void onArticleSectionEnd(int count);

        void setMagazineCount(int count);

        void setMagazinePage(int page);

        void setMagazines(List<MookApi> mooks);

        void appendMagazines(List<MookApi> mooks);

        void setHasMoreMagazines(boolean hasMore);

        void onMagazineSectionEnd(int count);

        void setSubCount(int count);

        void setSubPage(int page);

        void setSubs(List<SubscribeData> subscribes);

        void appendSubs(List<SubscribeData> subscribes);

        void setHasMoreSubs(boolean hasMore);

        void onSubSectionEnd(int count);

        void onFollowChanged(boolean followed);
    }

    interface PersonPresenter {
        /**
         * Loads the profile, its article classes and the first page of articles.
         */
        void start();

        void loadPerson();

        /**
         * Drops an article page still on its way, so pages arrive in order.
         */
        void beforeLoadMoreArticles();

        void loadArticles(int page);

        void loadMagazines(int page);

        void loadSubscribes(int page);

        void follow();

        void unfollow();

        void startChat(User user);

        void editProfile();

        /**
         * A picked or taken photo for the profile's background: it is cropped first.
         */
        void uploadBackground(String path);

        /**
         * The cropped background at path is uploaded and shown.
         */
        void onEditResult(String path);

        void showImages(List<String> imageUrls, Uri uri);

        void openFollowing(String userLink);

        void openFans(String userLink);

        void openMagazines(String userId);

        /**
         * The user's articles, of one class (null: all).
         */
        void openArticleClass(ArticleClass articleClass, User user);
    }
}
