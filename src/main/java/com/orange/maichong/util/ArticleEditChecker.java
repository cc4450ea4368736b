package com.orange.maichong.util;

import com.orange.maichong.bean.ArticleApi;

/**
 * Whether the reader may open an article in the editor.
 */
public class ArticleEditChecker {

    /**
     * The article status the server sends for a work entered in a running contest (1 is a
     * published article): such works can't be edited or deleted until the contest ends.
     */
    static final int STATUS_IN_CONTEST = 2;

    public static boolean canEdit(ArticleApi article) {
        return article != null && article.getStatus() != STATUS_IN_CONTEST;
    }
}
