package com.orange.maichong.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.orange.maichong.R;

/**
 * The dialogs of both generations' screens. Each is built hidden; the screen looks up its
 * buttons by id, wires them and shows it. Pop-up menus sit at the bottom, questions in the middle.
 */
public class DialogUtils {

    /**
     * The dialog made last for the current screen (see init).
     */
    public static Dialog dialog;

    /**
     * Binds dialog to this screen: a dialog kept from another screen is forgotten.
     */
    public static void init(Activity activity) {
        if (dialog != null && dialog.getOwnerActivity() != activity) {
            dialog = null;
        }
    }

    private static Dialog create(Context context, int layout, boolean bottom) {
        Dialog d = new Dialog(context, R.style.DialogStyle);
        d.setContentView(layout);
        if (context instanceof Activity) {
            d.setOwnerActivity((Activity) context);
        }
        Window window = d.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (bottom) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
        } else {
            params.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
            params.gravity = Gravity.CENTER;
        }
        window.setAttributes(params);
        dialog = d;
        return d;
    }

    private static Dialog wrapWidth(Dialog d) {
        Window window = d.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        return d;
    }

    private static Dialog withText(Dialog d, int id, int text) {
        ((TextView) d.findViewById(id)).setText(text);
        return d;
    }

    /**
     * A question with tv_cancel and tv_sure.
     */
    private static Dialog confirm(Context context, int question) {
        return withText(create(context, R.layout.dialog_confirm, false), R.id.tv_title, question);
    }

    /**
     * A message with one button, tv_cancel.
     */
    private static Dialog notice(Context context, int message) {
        return withText(create(context, R.layout.dialog_notice, false), R.id.tv_title, message);
    }

    /**
     * A spinner shown while work runs; a tap beside it does not close it, back does.
     */
    public static Dialog createLoadingDialog(Context context) {
        Dialog d = wrapWidth(create(context, R.layout.dialog_loading, false));
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    public static Dialog createConfirmDialog(Context context) {
        return confirm(context, R.string.confirm_generic);
    }

    public static Dialog createDeleteDialog(Context context) {
        return confirm(context, R.string.confirm_delete);
    }

    public static Dialog createRemoveDialog(Context context) {
        return confirm(context, R.string.confirm_remove_editor);
    }

    public static Dialog createTopDialog(Context context) {
        return confirm(context, R.string.confirm_top);
    }

    public static Dialog createCancelTopDialog(Context context) {
        return confirm(context, R.string.confirm_cancel_top);
    }

    public static Dialog createExpiredDialog(Context context) {
        return confirm(context, R.string.confirm_expired);
    }

    public static Dialog createMoveToDraftDialog(Context context) {
        return confirm(context, R.string.confirm_move_draft);
    }

    public static Dialog createResendDialog(Context context) {
        return confirm(context, R.string.confirm_resend);
    }

    public static Dialog createStopLiveDialog(Context context) {
        return confirm(context, R.string.confirm_stop_live);
    }

    public static Dialog createSubmitDialog(Context context) {
        return confirm(context, R.string.confirm_submit);
    }

    public static Dialog createWebLoginDialog(Context context) {
        return confirm(context, R.string.confirm_web_login);
    }

    /**
     * Asks whether to give the tapped image a link.
     */
    public static Dialog createImageDialog(Context context) {
        return confirm(context, R.string.confirm_image_link);
    }

    public static Dialog createStatusDialog(Context context) {
        return notice(context, R.string.notice_status);
    }

    public static Dialog createReprintDialog(Context context) {
        return notice(context, R.string.notice_magazine_reprint);
    }

    public static Dialog createNoReprintDialog(Context context) {
        return notice(context, R.string.notice_no_reprint);
    }

    public static Dialog createSuccessDialog(Context context) {
        return notice(context, R.string.notice_success);
    }

    /**
     * tv_kick_name shows whom the host removes from the live; tv_delete_cancel, tv_delete_sure.
     */
    public static Dialog createKickDialog(Context context) {
        return create(context, R.layout.dialog_kick, false);
    }

    /**
     * tv_dialog_cancel, tv_dialog_sure.
     */
    public static Dialog createClearCacheDialog(Context context) {
        return withText(create(context, R.layout.dialog_clean_cache, false), R.id.tv_title, R.string.confirm_clear_cache);
    }

    /**
     * Stopping a book's updates; tv_dialog_cancel, tv_dialog_sure.
     */
    public static Dialog createStopDialog(Context context) {
        return withText(create(context, R.layout.dialog_clean_cache, false), R.id.tv_title, R.string.confirm_stop_book);
    }

    /**
     * et_feedback, tv_cancel, tv_sure.
     */
    public static Dialog createFeedbackDialog(Context context) {
        return withText(create(context, R.layout.dialog_edit_name, false), R.id.tv_title, R.string.feedback_title);
    }

    /**
     * The nickname asked for after a third-party login: et_feedback, tv_cancel, tv_sure.
     */
    public static Dialog createEditNameDialog(Context context) {
        Dialog d = withText(create(context, R.layout.dialog_edit_name, false), R.id.tv_title, R.string.edit_name_title);
        ((TextView) d.findViewById(R.id.et_feedback)).setHint(R.string.edit_name_hint);
        return d;
    }

    /**
     * A column name: tv_edit_name_title, et_add_column, tv_cancel, tv_sure.
     */
    public static Dialog createAddColumnDialog(Context context) {
        return create(context, R.layout.dialog_add_column, false);
    }

    /**
     * A new article class: et_dialog, tv_cancel, tv_sure.
     */
    public static Dialog createInputDialog(Context context) {
        return create(context, R.layout.dialog_input, false);
    }

    /**
     * The comment box above the keyboard: et_article_comment, tv_send.
     */
    public static Dialog createCommentDialog(Context context) {
        Dialog d = create(context, R.layout.dialog_add_commet, true);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return d;
    }

    /**
     * tv_dialog_like, tv_dialog_comment, tv_dialog_delete, tv_dialog_cancel.
     */
    public static Dialog createCommentActionDialog(Context context) {
        return create(context, R.layout.dialog_comment_action, true);
    }

    /**
     * A link with its text: et_title, et_link, tv_cancel, tv_sure.
     */
    public static Dialog createLinkDialog(Context context) {
        return create(context, R.layout.dialog_link, false);
    }

    /**
     * An address only: et_link, tv_cancel, tv_sure.
     */
    public static Dialog createUrlDialog(Context context) {
        Dialog d = create(context, R.layout.dialog_link, false);
        d.findViewById(R.id.et_title).setVisibility(View.GONE);
        return d;
    }

    /**
     * What to do with an editor image: tv_dialog_retry, v_deliver, tv_dialog_delete,
     * tv_dialog_cancel.
     */
    public static Dialog createOptionDialog(Context context) {
        return create(context, R.layout.dialog_option, true);
    }

    /**
     * Whether to restore the unsaved edit of an article: tv_select_cancel (no), tv_select_sure
     * (yes).
     */
    public static Dialog createSelectDialog(Context context) {
        return create(context, R.layout.dialog_select, false);
    }

    /**
     * Leaving an editor: tv_dialog_save, tv_dialog_exit, tv_dialog_cancel.
     */
    public static Dialog createExitDialog(Context context) {
        return create(context, R.layout.dialog_exit, true);
    }

    /**
     * An image from tv_dialog_camera or tv_dialog_photo; tv_dialog_cancel.
     */
    public static Dialog createPhotoDialog(Context context) {
        Dialog d = create(context, R.layout.dialog_photo, true);
        d.findViewById(R.id.tv_dialog_default).setVisibility(View.GONE);
        return d;
    }

    /**
     * A cover image: the photo dialog plus tv_dialog_default, the default images.
     */
    public static Dialog showBgDialog(Context context) {
        return create(context, R.layout.dialog_photo, true);
    }

    /**
     * Uploading without a cover: tv_dialog_add_bg, tv_dialog_upload, tv_dialog_cancel.
     */
    public static Dialog createNoBgDialog(Context context) {
        return create(context, R.layout.dialog_no_bg, true);
    }

    /**
     * Sharing a link: fl_share_wechat, fl_share_circle, fl_share_qq, fl_share_qq_zone,
     * fl_share_weibo, fl_share_db, fl_copy, fl_share_long_image.
     */
    public static Dialog createShareDialog(Context context) {
        return create(context, R.layout.dialog_share, true);
    }

    /**
     * Sharing an image: fl_share_wechat, fl_share_qq, fl_share_qq_zone, fl_share_sina.
     */
    public static Dialog createLongShareDialog(Context context) {
        return create(context, R.layout.dialog_long_share, true);
    }

    /**
     * Report reasons tv_warn_sex, tv_warn_zz, tv_warn_copy, tv_warn_f, tv_warn_garbage;
     * tv_dialog_cancel.
     */
    public static Dialog createWarnDialog(Context context) {
        return create(context, R.layout.dialog_warn, true);
    }

    /**
     * tv_praise, tv_warn, tv_dialog_cancel.
     */
    public static Dialog createPraiseDialog(Context context) {
        return create(context, R.layout.dialog_praise, true);
    }

    /**
     * tv_article_reprint_title (the screen writes the question), tv_article_reprint_cancel,
     * tv_article_reprint_sure.
     */
    public static Dialog createArticleReprintDialog(Context context) {
        return create(context, R.layout.dialog_reprint_article, false);
    }

    /**
     * tv_unbind_cancel, tv_unbind_sure.
     */
    public static Dialog createUnbindDialog(Context context) {
        return create(context, R.layout.dialog_unbind_account, false);
    }

    /**
     * Year and month wheels wl_year, wl_month; tv_user_dialog_sure.
     */
    public static Dialog createBirthdayDialog(Context context) {
        return create(context, R.layout.dialog_age, true);
    }

    /**
     * Province and city wheels wl_povince, wl_city; tv_user_dialog_sure.
     */
    public static Dialog createLocationDialog(Context context) {
        return create(context, R.layout.dialog_location, true);
    }

    /**
     * The magazine's column menu, layout magazine_menu (bound by the screen through rl_root).
     */
    public static Dialog createColumnDialog(Context context) {
        return create(context, R.layout.magazine_menu, true);
    }

    /**
     * Voice recording: rl_recoder (iv_voice_sound, tv_warn) while recording, rl_recoder_back when
     * the recording is about to be dropped.
     */
    public static Dialog createRecordDialog(Context context) {
        return wrapWidth(create(context, R.layout.dialog_record, false));
    }
}
