/*
 * Backs a ListView with a list of ArticleWithTagData and binds each row through data binding.
 * setArticles replaces the list and recomputes the time range from scratch, while appendArticles
 * adds to the same list and only widens the range. Each time comes from the article's createdAt
 * parsed as a long; values that fail to parse or are not positive are skipped. Callers read the
 * range with getFirstTime and getLastTime and can overwrite it with the setters.
 */
package com.orange.maichong.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orange.maichong.R;
import com.orange.maichong.bean.ArticleWithTagData;
import com.orange.maichong.databinding.ItemRecommendArticleBinding;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the 推荐 list, newest first; a tap opens the article. It keeps the time range its
 * articles cover (firstTime the newest, lastTime the oldest publishing time, in seconds), which
 * the list pages by.
 */
public class ArticleListAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * setArticles stores the caller's list itself rather than a copy, so appendArticles later
     * writes into that same list.
     */
    private List<ArticleWithTagData> articles = new ArrayList<>();
    /**
     * Zero means no timed article has been seen yet. addTimes treats 0 as unset rather than as a
     * time.
     */
    private long firstTime;
    private long lastTime;
    private int totalCount;
    private int loadedCount;
    private boolean darkMode;

    public ArticleListAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<ArticleWithTagData> getArticles() {
        return articles;
    }

    /**
     * Shows these articles instead; the time range becomes theirs.
     */
    public void setArticles(List<ArticleWithTagData> articles) {
        // Null becomes an empty modifiable list, so getCount and appendArticles never meet null.
        this.articles = articles == null ? new ArrayList<>() : articles;
        // The range is reset before addTimes because addTimes only widens it. Without the reset,
        // the old range would survive a refresh.
        firstTime = 0;
        lastTime = 0;
        addTimes(this.articles);
        notifyDataSetChanged();
    }

    /**
     * Adds older articles below; the range widens to them.
     */
    public void appendArticles(List<ArticleWithTagData> page) {
        // A null page is ignored and nothing changes.
        if (page != null) {
            articles.addAll(page);
            addTimes(page);
        }
    }

    /**
     * Example: times 300, 100 and 200 starting from zero give firstTime 300 and lastTime 100. A
     * later page holding 50 makes lastTime 50 and leaves firstTime at 300.
     */
    private void addTimes(List<ArticleWithTagData> page) {
        for (ArticleWithTagData item : page) {
            long time = timeOf(item);
            // Times of 0 or below, including the 0 that timeOf returns on failure, are skipped so
            // they cannot pull lastTime down to 0.
            if (time > 0) {
                firstTime = firstTime == 0 ? time : Math.max(firstTime, time);
                lastTime = lastTime == 0 ? time : Math.min(lastTime, time);
            }
        }
    }

    /**
     * Any failure is caught and turned into 0, the value addTimes skips. This covers a null item,
     * a null article, and a null or non-numeric createdAt.
     */
    private static long timeOf(ArticleWithTagData item) {
        try {
            return Long.parseLong(item.getArticle().getCreatedAt());
        } catch (Exception e) {
            return 0;
        }
    }

    public long getFirstTime() {
        return firstTime;
    }

    /**
     * Overwrites the computed value. appendArticles widens from whatever is set here, while
     * setArticles resets it.
     */
    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * The number of articles in the whole feed.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The number of them the list holds.
     */
    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public ArticleWithTagData getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemRecommendArticleBinding binding;
        // New rows bind the shared ARTICLE_CLICK handler once at inflation; recycled rows keep the
        // handler bound then.
        if (convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.item_recommend_article, parent, false);
            binding.setClick(ToolbarUtils.ARTICLE_CLICK);
        } else {
            // This relies on convertView having come from the inflate above, so getBinding can
            // find its binding.
            binding = DataBindingUtil.getBinding(convertView);
        }
        binding.setArticle(articles.get(position).getArticle());
        binding.setDark(darkMode);
        // Applies the bindings now rather than on the next frame, so a recycled row does not
        // briefly show the previous article.
        binding.executePendingBindings();
        return binding.getRoot();
    }
}
