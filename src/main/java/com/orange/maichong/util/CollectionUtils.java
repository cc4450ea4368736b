package com.orange.maichong.util;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.CollectionItem;

import utils.SchemeUtil;

/**
 * A serial's reading progress: the item the server keeps for it links the article last read,
 * with the read fraction as its "progress" parameter, e.g.
 * "garlalor://article/get?id=7&progress=0.4".
 */
public class CollectionUtils {

    /**
     * True when the progress item points at this article.
     */
    public static boolean isProgressArticle(CollectionItem progress, ArticleApi article) {
        return article != null && isProgressUrl(progress, article.getLink());
    }

    /**
     * True when the progress item points at the article of this link (same article id).
     */
    public static boolean isProgressUrl(CollectionItem progress, String articleUrl) {
        if (progress == null || progress.getLink() == null || articleUrl == null) {
            return false;
        }
        String id = SchemeUtil.getId(progress.getLink());
        return id != null && id.equals(SchemeUtil.getId(articleUrl));
    }

    /**
     * The read fraction kept for the article of this link, "0" when the item is about another
     * article or carries none.
     */
    public static String getProgress(CollectionItem progress, String articleUrl) {
        if (!isProgressUrl(progress, articleUrl)) {
            return "0";
        }
        Object value = SchemeUtil.getUrlMap(progress.getLink()).get("progress");
        return value == null ? "0" : value.toString();
    }
}
