package com.orange.maichong.pages.writingclasspage;

import com.orange.maichong.bean.ArticleClass;

import java.util.List;

/**
 * Picking or creating the class of an article; an author's published article can go back to the
 * drafts from here.
 */
public interface ClassSelectContract {

    interface ClassSelectView {
        void setPresenter(ClassSelectPresenter presenter);

        void showClasses(List<ArticleClass> classes);

        void addClass(ArticleClass articleClass);

        void onMovedToDraft();
    }

    interface ClassSelectPresenter {
        void loadClasses();

        void saveClass(int classId, String className);

        void createClass(String name);

        void moveToDraft(String articleId);
    }
}
