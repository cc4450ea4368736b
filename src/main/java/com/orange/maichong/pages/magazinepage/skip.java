/*
 * Handles the magazine list's tap and swipe events for MagazineActivity, using that activity's
 * package-private fields, presenter and dialogs directly. Front-view taps are routed by view id to
 * reprint, manager, subscribe, status and content-toggle actions, mostly collapsing expanded
 * header content first. Any other tap opens the tapped article's link. Back-view taps act on the
 * swiped row's article at position - 1 and leave its id or position for the confirm handlers in
 * the activity.
 */
package com.orange.maichong.pages.magazinepage;

import com.orange.maichong.R;
import com.orange.maichong.settings.UserSession;
import utils.TimeUtil;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.widget.LoginDialog;
import com.orange.maichong.widget.swipelistview.SwipeListViewListener;

class skip implements SwipeListViewListener {
    final MagazineActivity activity;

    skip(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpened(int position, boolean b) {

    }

    @Override
    public void onClosed(int position, boolean b) {

    }

    @Override
    public void onListChanged() {

    }

    @Override
    public void onMove(int position, float x) {

    }

    @Override
    public void onStartOpen(int position, int viewId, boolean b) {


    }

    @Override
    public void onStartClose(int position, boolean b) {

    }

    @Override
    public void onClickFrontView(int position, int viewId) {
        // No front-view tap does anything until the presenter has delivered the magazine.
        if (activity.magazine != null) {
            switch (viewId) {
                case R.id.reprint_text:
                    if (activity.contentExpanded) {
                        activity.toggleContentExpand();
                    }
                    // Owners and managers go to reprint management. Other users request a reprint,
                    // and if not logged in, LoginDialog runs requestReprint once login has
                    // finished.
                    if (UserSession.isManagedMook(activity.magazineId) || UserSession.isOwnMook(activity.magazineId)) {
                        activity.presenter.manageReprint();
                    } else {
                        if (UserSession.isLogin()) {
                            requestReprint();
                        } else {
                            // request again once the login has finished
                            LoginDialog.show(activity, this::requestReprint);
                        }
                    }
                    break;
                case R.id.tv_manager:
                    if (activity.contentExpanded) {
                        activity.toggleContentExpand();
                    }
                    if (activity.magazine != null) {
                        activity.presenter.openManager(activity.magazine);
                    }
                    break;
                case R.id.subscribe_button:
                    if (activity.contentExpanded) {
                        activity.toggleContentExpand();
                    }
                    if (activity.magazine != null && UserSession.isSubscribed(activity.magazine.getId())) {
                        activity.presenter.unsubscribe();
                    } else if (activity.magazine != null &&
                            !UserSession.isSubscribed(activity.magazine.getId())) {
                        activity.presenter.subscribe();
                    }
                    break;
                case R.id.tv_magazine_pass2:
                    if (activity.contentExpanded) {
                        activity.toggleContentExpand();
                    }
                    // Status 2 with 15 or more days since creation opens the expired dialog. A
                    // status other than 1, with mark 0 and fewer than 15 days, opens the reprint
                    // dialog. Any other case does nothing.
                    if (activity.magazine.getStatus() == 2 && TimeUtil.hasDaysPassed(activity.magazine
                            .getCreatedAt(), 15)) {
                        activity.expiredDialog.show();
                    } else if (activity.magazine.getStatus() != 1 && activity.magazine
                            .getMark() == 0 && !TimeUtil.hasDaysPassed(activity.magazine.getCreatedAt(), 15)) {
                        activity.reprintDialog.show();
                    }
                    break;
                case R.id.tv_magazine_subscribe2:
                case R.id.tv_magazine_subscribe:
                    if (activity.contentExpanded) {
                        activity.toggleContentExpand();
                    }
                    activity.presenter.handleHeaderSubscribe();
                    break;
                case R.id.content_text:
                case R.id.content_toggle:
                    activity.toggleContentExpand();
                    break;
                default:
                    // Taps on article rows open that article's link. A tap on the header at
                    // position 0, or on any out-of-range position, only collapses expanded
                    // content.
                    if (position > 0 && position - 1 < activity.articles.size()) {
                        IntentUtils.openLink(activity, activity.articles.get(position - 1).getLink());
                    } else {
                        if (activity.contentExpanded) {
                            activity.toggleContentExpand();
                        }
                    }
                    break;


            }
        }
    }

    final void requestReprint() {
        activity.presenter.reprint();
    }

    @Override
    public void onClickBackView(int position, int viewId) {
        switch (viewId) {
            case R.id.tv_column:
                // Back-view positions are adapter positions, so the article index is position - 1.
                String id = activity.articles.get(position - 1).getId();
                activity.presenter.setArticleColumn(id);
                break;
            case R.id.top_button:
                activity.selectedArticleId = activity.articles.get(position - 1).getId();
                if (activity.articles.get(position - 1).getMookArticleType() == 2) {
                    activity.cancelTopDialog.show();
                } else {
                    activity.topDialog.show();
                }
                break;
            case R.id.tv_delete:
                // Stores the adapter position on the confirm view so that onDeleteSure can find
                // the article and the row to remove.
                activity.deleteSureView.setTag(position);
                activity.deleteDialog.show();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDismiss(int[] positions) {

    }

    @Override
    public int onChangeSwipeMode(int position) {
        // Returns 3 for magazines the user owns or manages and 0 for all others, so back-view
        // actions are offered only to owners and managers.
        return UserSession.isOwnMook(activity.magazineId) || UserSession.isManagedMook(activity.magazineId) ? 3 : 0;
    }

    @Override
    public void onChoiceChanged(int position, boolean b) {

    }

    @Override
    public void onChoiceStarted() {

    }

    @Override
    public void onChoiceEnded() {

    }

    @Override
    public void onFirstListItem() {

    }

    @Override
    public void onLastListItem() {

    }


}
