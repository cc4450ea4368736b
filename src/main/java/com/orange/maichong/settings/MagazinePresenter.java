package com.orange.maichong.settings;

import android.content.Context;

/**
 * Reads the unsaved edit of a published article that the editor kept (DraftSyncHelper's store).
 */
public class MagazinePresenter extends DraftSyncHelper {

    public MagazinePresenter(Context context) {
        super(context);
    }

    /**
     * The kept edit under uniqueDraft for the logged-in user, or null (also for an article
     * without one).
     */
    public String getCache(String uniqueDraft) {
        return uniqueDraft == null ? null : getDraft(uniqueDraft, UserSession.LOGIN_USER.getId());
    }
}
