/*
 * Sends a refusal with the picked reasons for one submission; only when the server accepts it does
 * the screen show a toast, set result 452 for its caller and close.
 */
package com.orange.maichong.pages.rejectpage;

import android.app.Activity;

import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import utils.ToastUtil;

public class RejectPresenterImpl implements RejectContract.RejectContractView {

    /**
     * What the submissions screen reads as "refused".
     */
    static final int RESULT_REJECTED = 452;

    private final Activity activity;
    private final int haveId;

    /**
     * @param haveId the submission
     */
    public RejectPresenterImpl(Activity activity, int haveId) {
        this.activity = activity;
        this.haveId = haveId;
    }

    @Override
    public void isDissure(String reason) {
        // No failure handler is passed; setResult and finish run only inside the success callback.
        ApiClient.request(activity, ApiClient.service.rejectSubmission(UserSession.TOKEN, haveId, reason), data -> {
            ToastUtil.getToastSuccess("已拒绝", activity);
            activity.setResult(RESULT_REJECTED);
            activity.finish();
        }, null);
    }
}
