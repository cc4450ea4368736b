/*
 * Pages a magazine's subscribers into the view and toggles following for one of them. The
 * direction of the toggle comes from the session's followed ids. After the server agrees, the
 * session is updated before the row is redrawn.
 */
package com.orange.maichong.pages.magazinesubscribepersonpage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.User;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * Loads the subscribers; following one (or no longer) changes the session's ids too, which the
 * row's label is drawn from.
 */
public class SubscribePersonPresenterImpl implements SubscribePersonContract.SubscribePersonPresenter {

    private final SubscribePersonContract.SubscribePersonView view;
    /**
     * The view must be the hosting Activity, as it is cast for the requests.
     */
    private final Activity activity;
    private final String mookId;

    public SubscribePersonPresenterImpl(SubscribePersonContract.SubscribePersonView view, String mookId) {
        this.view = view;
        this.activity = (Activity) view;
        this.mookId = mookId;
    }

    @Override
    public void start() {
        loadPage(1);
    }

    @Override
    public void loadPage(int page) {
        ApiClient.request(activity, ApiClient.service.getMookSubscribers(mookId, page), data -> {
            List<User> users = JSON.parseArray(data.getString("list"), User.class);
            view.setTotalPage(1001);
            if (page == 1) {
                view.showUsers(users);
            } else {
                view.appendUsers(users);
            }
            view.setPage(page + 1);
            // With totalPage 2, page 1 leaves both pull directions on. Page 2 keeps only pull-down
            // and reports its user count to finishLoadMore.
            boolean more = page < data.getIntValue("totalPage");
            view.setRefreshMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            view.finishRefresh();
            if (!more) {
                view.finishLoadMore(users.size());
            }
        }, view::finishRefresh);
    }

    @Override
    public void toggleFollow(int position, String userId) {
        // Tapping the logged-in user's own row does nothing; this check needs a session user to be
        // set.
        if (userId.equals(UserSession.LOGIN_USER.getId())) {
            return;
        }
        if (UserSession.isFollowing(userId)) {
            ApiClient.request(activity, ApiClient.service.unfollowUser(UserSession.TOKEN, userId), data -> {
                // The session changes only after success, so a failed request leaves the row's
                // label as it was.
                UserSession.removeFollowing(userId);
                view.refreshItem(position);
            }, null);
        } else {
            ApiClient.request(activity, ApiClient.service.followUser(UserSession.TOKEN, userId), data -> {
                UserSession.addFollowing(userId);
                view.refreshItem(position);
            }, null);
        }
    }
}
