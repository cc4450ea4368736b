package com.orange.maichong.pages.edituserpage;

import java.util.Map;

/**
 * Editing the logged-in user's profile: nickname, signature, gender, birthday, place, avatar.
 */
public interface EditUserContract {

    interface View {
        void setPresenter(Presenter presenter);

        /**
         * Shows the session user again (after the avatar changed).
         */
        void reloadUserInfo();
    }

    interface Presenter {
        /**
         * Saves the fields (token, nickname, signature, gender, province, city, birthday,
         * location) and leaves the screen.
         */
        void updateUserInfo(Map<String, String> info);

        /**
         * A picked or taken photo: it is cropped square first.
         */
        void uploadIcon(String path);

        /**
         * The cropped photo at path becomes the avatar.
         */
        void handleIconResult(String path);
    }
}
