/*
 * Builds dialogs from the DialogUtils factories against a plain Robolectric activity and checks
 * what they return. assertHas applies a factory to the activity and asserts that each given view
 * id is found in the dialog, naming a missing id by its resource entry in the failure message. The
 * first test groups the factories by the ids their callers look up. The second checks a fixed
 * title text and which option rows are hidden or shown. The third checks that DialogUtils.init
 * keeps the static dialog only for the activity that created it.
 */
package com.orange.maichong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.orange.maichong.R;

import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * The Function takes a Context, so every factory referenced below must take one argument that
     * an Activity satisfies; each call builds a fresh dialog.
     */
    private static void assertHas(Activity activity, Function<Context, Dialog> factory, int... ids) {
        Dialog dialog = factory.apply(activity);
        for (int id : ids) {
            // The failure message is the id's entry name, such as tv_sure, so a missing view is
            // reported by name rather than as a bare integer.
            assertNotNull(activity.getResources().getResourceEntryName(id), dialog.findViewById(id));
        }
    }

    /**
     * Every dialog holds the views its screens look up.
     */
    @Test
    public void dialogsHoldTheViewsTheirScreensWire() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        int[] sureCancel = {R.id.tv_cancel, R.id.tv_sure};
        // The explicit type witness on asList is needed because bare method references give Java
        // no element type to infer here. These twelve dialogs must each hold both a cancel and a
        // sure view.
        for (Function<Context, Dialog> f : java.util.Arrays.<Function<Context, Dialog>>asList(DialogUtils::createConfirmDialog,
                DialogUtils::createDeleteDialog, DialogUtils::createRemoveDialog, DialogUtils::createTopDialog,
                DialogUtils::createCancelTopDialog, DialogUtils::createExpiredDialog, DialogUtils::createMoveToDraftDialog,
                DialogUtils::createResendDialog, DialogUtils::createStopLiveDialog, DialogUtils::createSubmitDialog,
                DialogUtils::createWebLoginDialog, DialogUtils::createImageDialog)) {
            assertHas(a, f, sureCancel);
        }
        // These four dialogs are checked for the cancel view only.
        for (Function<Context, Dialog> f : java.util.Arrays.<Function<Context, Dialog>>asList(DialogUtils::createStatusDialog,
                DialogUtils::createReprintDialog, DialogUtils::createNoReprintDialog, DialogUtils::createSuccessDialog)) {
            assertHas(a, f, R.id.tv_cancel);
        }
        // From here each dialog has its own id set, since the same role carries different names,
        // such as tv_dialog_sure in the cache and stop dialogs against tv_sure elsewhere.
        assertHas(a, DialogUtils::createKickDialog, R.id.tv_kick_name, R.id.tv_delete_cancel, R.id.tv_delete_sure);
        assertHas(a, DialogUtils::createClearCacheDialog, R.id.tv_dialog_cancel, R.id.tv_dialog_sure);
        assertHas(a, DialogUtils::createStopDialog, R.id.tv_dialog_cancel, R.id.tv_dialog_sure);
        assertHas(a, DialogUtils::createFeedbackDialog, R.id.et_feedback, R.id.tv_cancel, R.id.tv_sure);
        // The name editor is looked up by the same et_feedback id as the feedback dialog.
        assertHas(a, DialogUtils::createEditNameDialog, R.id.et_feedback, R.id.tv_cancel, R.id.tv_sure);
        assertHas(a, DialogUtils::createAddColumnDialog, R.id.tv_edit_name_title, R.id.et_add_column, R.id.tv_cancel, R.id.tv_sure);
        assertHas(a, DialogUtils::createInputDialog, R.id.et_dialog, R.id.tv_cancel, R.id.tv_sure);
        assertHas(a, DialogUtils::createCommentDialog, R.id.et_article_comment, R.id.tv_send);
        assertHas(a, DialogUtils::createCommentActionDialog, R.id.tv_dialog_like, R.id.tv_dialog_comment, R.id.tv_dialog_delete, R.id.tv_dialog_cancel);
        assertHas(a, DialogUtils::createLinkDialog, R.id.et_title, R.id.et_link, R.id.tv_cancel, R.id.tv_sure);
        assertHas(a, DialogUtils::createUrlDialog, R.id.et_link, R.id.tv_cancel, R.id.tv_sure);
        assertHas(a, DialogUtils::createOptionDialog, R.id.tv_dialog_retry, R.id.v_deliver, R.id.tv_dialog_delete, R.id.tv_dialog_cancel);
        assertHas(a, DialogUtils::createSelectDialog, R.id.tv_select_cancel, R.id.tv_select_sure);
        assertHas(a, DialogUtils::createExitDialog, R.id.tv_dialog_save, R.id.tv_dialog_exit, R.id.tv_dialog_cancel);
        // showBgDialog goes through the same check; the visibility of its default row is tested
        // separately below.
        assertHas(a, DialogUtils::showBgDialog, R.id.tv_dialog_camera, R.id.tv_dialog_photo, R.id.tv_dialog_default, R.id.tv_dialog_cancel);
        assertHas(a, DialogUtils::createNoBgDialog, R.id.tv_dialog_add_bg, R.id.tv_dialog_upload, R.id.tv_dialog_cancel);
        assertHas(a, DialogUtils::createShareDialog, R.id.fl_share_wechat, R.id.fl_share_circle, R.id.fl_share_qq, R.id.fl_share_qq_zone,
                R.id.fl_share_weibo, R.id.fl_share_db, R.id.fl_copy, R.id.fl_share_long_image);
        assertHas(a, DialogUtils::createLongShareDialog, R.id.fl_share_wechat, R.id.fl_share_qq, R.id.fl_share_qq_zone, R.id.fl_share_sina);
        assertHas(a, DialogUtils::createWarnDialog, R.id.tv_warn_sex, R.id.tv_warn_zz, R.id.tv_warn_copy, R.id.tv_warn_f,
                R.id.tv_warn_garbage, R.id.tv_dialog_cancel);
        assertHas(a, DialogUtils::createPraiseDialog, R.id.tv_praise, R.id.tv_warn, R.id.tv_dialog_cancel);
        assertHas(a, DialogUtils::createArticleReprintDialog, R.id.tv_article_reprint_title, R.id.tv_article_reprint_cancel, R.id.tv_article_reprint_sure);
        assertHas(a, DialogUtils::createUnbindDialog, R.id.tv_unbind_cancel, R.id.tv_unbind_sure);
        assertHas(a, DialogUtils::createBirthdayDialog, R.id.wl_year, R.id.wl_month, R.id.tv_user_dialog_sure);
        assertHas(a, DialogUtils::createLocationDialog, R.id.wl_povince, R.id.wl_city, R.id.tv_user_dialog_sure);
        assertHas(a, DialogUtils::createColumnDialog, R.id.rl_root, R.id.cancel_view, R.id.tv_all_article, R.id.tv_column5);
        assertHas(a, DialogUtils::createRecordDialog, R.id.rl_recoder, R.id.rl_recoder_back, R.id.iv_voice_sound, R.id.tv_warn);
        // With no ids given, the loading dialog only has to be created without throwing.
        assertHas(a, DialogUtils::createLoadingDialog);
    }

    @Test
    public void questionsCarryTheirTextAndPickersShowOnlyTheirChoices() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Of the dialogs, only the delete dialog's title is checked for its exact text.
        assertEquals("确定删除吗？", ((TextView) DialogUtils.createDeleteDialog(a).findViewById(R.id.tv_title)).getText().toString());
        // The photo and background pickers use the same default-row id, which is hidden in the
        // photo picker and shown in the background one.
        assertEquals(View.GONE, DialogUtils.createPhotoDialog(a).findViewById(R.id.tv_dialog_default).getVisibility());
        assertEquals(View.VISIBLE, DialogUtils.showBgDialog(a).findViewById(R.id.tv_dialog_default).getVisibility());
        // The URL dialog holds an et_title view, as the link dialog does, but keeps it hidden.
        assertEquals(View.GONE, DialogUtils.createUrlDialog(a).findViewById(R.id.et_title).getVisibility());
    }

    @Test
    public void theLastDialogBelongsToTheScreenThatMadeIt() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is made before init is called, so init is expected to keep the static dialog
        // when the activity matches.
        Dialog made = DialogUtils.createWebLoginDialog(first);
        DialogUtils.init(first);
        assertSame(made, DialogUtils.dialog);
        // An init for a different activity clears the static dialog to null, so a dialog from a
        // previous screen is not kept.
        DialogUtils.init(Robolectric.buildActivity(Activity.class).setup().get());
        assertNull(DialogUtils.dialog);
    }
}
