package com.orange.maichong.pages.selectpage;

/**
 * Choosing reading interests (tags).
 */
public interface SelectContract {

    interface SelectView {
        void setPresenter(SelectPresenter presenter);
    }

    interface SelectPresenter {
        /**
         * Saves the tags (comma separated) as the user's interests and leaves the screen.
         */
        void submitTags(String tags);
    }
}
