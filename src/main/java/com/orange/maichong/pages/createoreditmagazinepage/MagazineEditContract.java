package com.orange.maichong.pages.createoreditmagazinepage;

import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.User;

import java.util.List;

/**
 * Creating a magazine, or editing one's own: name, intro, background, columns and the editors
 * invited.
 */
public interface MagazineEditContract {

    interface View2 {
        void setPresenter(Object presenter);

        void bindMagazine(MookApi mook);

        void setEditors(List<User> editors);

        void refreshEditors();

        void addEditor(User au);

        void removeEditor(int index);

        void showDeleteDialog();

        void onInputSubmit(String column);

        void removeContent(int index);

        void showEditorDeleteDialog(int editorIndex);

        void setCoverUrl(String coverUrl);

        void showSuccessDialog(MookApi mook);
    }

    interface Presenter {
        /**
         * Shows the magazine being edited, once.
         */
        void loadMagazine();

        void addColumn(String column);

        void updateColumn(String column, int index);

        void confirmDeleteColumn(int index);

        void deleteColumn(int index);

        void pickEditor(List<User> editors);

        void onEditorPicked(User au);

        void confirmDeleteEditor(int index);

        void deleteEditor(User au, int index);

        void useDefaultBackground();

        /**
         * A picture chosen for the background: it is cut to the background's shape first.
         */
        void onImagePicked(String path);

        /**
         * The cut picture: uploaded, then shown as the background.
         */
        void onLinkPicked(String path);

        void submit(String coverUrl, String name, String desc, String columns, List<User> editors);
    }
}
