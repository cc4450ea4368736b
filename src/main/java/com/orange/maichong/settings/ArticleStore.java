package com.orange.maichong.settings;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.History;

import db.HistoryDao;

/**
 * Articles read, with the reader's progress: the reading history of both generations (HistoryDao).
 * The new reader counts progress as a fraction (0 to 1); the history keeps it in percent, as the
 * old history list shows it.
 */
public class ArticleStore {

    private static HistoryDao historyDao;

    public static void init(Context context) {
        historyDao = new HistoryDao(context);
    }

    public static boolean exists(String articleId) {
        return historyDao.getHistory(articleId) != null;
    }

    /**
     * Progress of an article already in the history.
     */
    public static void saveSchedule(String articleId, double progress) {
        String article = historyDao.getHistory(articleId);
        if (article != null) {
            historyDao.setHistory(articleId, article, String.valueOf(progress * 100));
        }
    }

    /**
     * Puts the article in the history with its progress; a null progress keeps the stored one.
     */
    public void save(String articleId, ArticleApi article, String schedule) {
        History history = findHistory(articleId);
        if (schedule == null) {
            schedule = history == null ? "0" : history.getSchedule();
        }
        historyDao.setHistory(articleId, JSON.toJSONString(article), String.valueOf(Double.parseDouble(schedule) * 100));
    }

    public History findHistory(String articleId) {
        History history = historyDao.findHistory(articleId);
        if (history != null && history.getSchedule() != null) {
            history.setSchedule(String.valueOf(Double.parseDouble(history.getSchedule()) / 100));
        }
        return history;
    }

    public String getArticleJson(String articleId) {
        return historyDao.getHistory(articleId);
    }
}
