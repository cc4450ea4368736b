package com.orange.maichong.pages.articlepage;

import com.orange.maichong.bean.ArticleApi;

/**
 * The reader screen's actions on its article.
 */
interface ArticleContract {

    interface View {
        void setPresenter(Object presenter);

        /** The article's praise changed on the server: flip the praise shown. */
        void togglePraise();

        /** The article was collected (true) or taken out of the collection (false). */
        void onCollectResult(boolean faved);
    }

    interface Presenter {
        void start();

        void praise(ArticleApi article);

        void collect(ArticleApi article);

        void cancelCollect(ArticleApi article);

        void comment(ArticleApi article);

        void report(String articleId, int type);

        void shareLongImage(ArticleApi article);

        void reprint(ArticleApi article);

        /** The author offers the article to magazines. */
        void contribute(ArticleApi article);

        void edit(ArticleApi article);

        /** The author takes the article back to the drafts. */
        void move(String articleId);

        void confirm(String articleId);

        /** The list the article is read in (source), or else its author. */
        void openOptions(ArticleApi article, int position, String source);

        /** Shares the selected excerpt as a card. */
        void openTip(ArticleApi article, String tip);
    }
}
