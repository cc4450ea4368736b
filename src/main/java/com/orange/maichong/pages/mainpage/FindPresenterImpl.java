/*
 * Backs the 发现 tab. loadData shows the cached answer only until the first successful answer, then
 * always asks the server. A success stores the answer, marks the tab loaded and hands it to the
 * view. A failure only ends the refresh and shows the message. Each open method starts another
 * screen through the held activity, and section kinds travel under the "tag" extra.
 */
package com.orange.maichong.pages.mainpage;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.bean.Collection;
import com.orange.maichong.pages.findlabelpage.FindLabelActivity;
import com.orange.maichong.pages.findmagazinepage.FindMagazineActivity;
import activity.SearthActivity;
import com.orange.maichong.pages.starweeklypage.StarWeeklyActivity;
import com.orange.maichong.pages.todaymainpage.TodayMainActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.pages.matchpage.WebMatchActivity;
import com.orange.maichong.util.ResponseParser;

import utils.ToastUtil;

/**
 * Loads the 发现 tab (banner, sections, contest) from the server, showing the last answer first,
 * and opens the screens of its entries. Sections are shown by kind: 0 today, 3 and above 6 in
 * the two-column weekly grid, 6 serials.
 */
class FindPresenterImpl implements FindContract.FindPresenter {

    /**
     * Cache key of the last successful answer; onFindData writes it and loadData reads it.
     */
    static final String CACHE_FIND = "find";
    /**
     * The kind the ranking list is served under.
     */
    static final int TYPE_RANKING = 7;

    private final Activity activity;
    private final FindContract.FindView view;
    /**
     * Only a successful answer sets this, so a failed first load still shows the cache again on
     * the next try.
     */
    private boolean loaded;

    FindPresenterImpl(Activity activity, FindContract.FindView view) {
        this.activity = activity;
        this.view = view;
        view.attachPresenter(this);
    }

    @Override
    public void loadData() {
        if (!loaded) {
            JSONObject cached = JSON.parseObject(CacheUtils.get(CACHE_FIND));
            if (cached != null) {
                view.onDataLoaded(cached);
            }
        }
        // Sent on every call, cached or not, so the cached answer is shown only until this one
        // replaces it.
        ResponseParser.request(ApiClient.service.getFindData(UserSession.TOKEN), this::onFindData, this::onFindError);
    }

    final void onFindData(JSONObject json) {
        // The refresh spinner ends on success and failure alike (see onFindError).
        view.finishRefresh();
        loaded = true;
        // Stored as text before it is shown, so the next start can show this answer while its new
        // request runs.
        CacheUtils.put(CACHE_FIND, json.toJSONString());
        view.onDataLoaded(json);
    }

    final void onFindError(String msg) {
        view.finishRefresh();
        ToastUtil.getToastError(msg, activity);
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void openByType(int type) {
        Intent intent = new Intent(activity, TodayMainActivity.class);
        intent.putExtra("tag", type);
        activity.startActivity(intent);
    }

    @Override
    public void openRankingList() {
        // The ranking list opens the weekly screen as kind 7, with the ranking title as its
        // heading.
        openWeekly(TYPE_RANKING, activity.getString(R.string.find_ranking_list));
    }

    private void openWeekly(int type, String title) {
        Intent intent = new Intent(activity, StarWeeklyActivity.class);
        intent.putExtra("tag", type);
        intent.putExtra("under_line", title);
        activity.startActivity(intent);
    }

    @Override
    public void openStoryLabel() {
        activity.startActivity(new Intent(activity, FindLabelActivity.class));
    }

    @Override
    public void openMagazine() {
        activity.startActivity(new Intent(activity, FindMagazineActivity.class));
    }

    @Override
    public void openSearch() {
        activity.startActivity(new Intent(activity, SearthActivity.class));
    }

    @Override
    public void openMore(Collection collection) {
        // Kind 3 and kinds above 6 open the weekly screen under the section's own title; any other
        // kind goes to openByType. For example, 3 gives StarWeeklyActivity with tag 3, 7 gives it
        // with tag 7, and 0 or 6 give TodayMainActivity with that tag.
        if (collection.getType() == 3 || collection.getType() > 6) {
            openWeekly(collection.getType(), collection.getTitle());
        } else {
            openByType(collection.getType());
        }
    }

    @Override
    public void openMatch(String link) {
        activity.startActivity(new Intent(activity, WebMatchActivity.class).putExtra("url", link));
    }
}
