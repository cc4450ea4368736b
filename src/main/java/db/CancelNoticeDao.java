/*
 * Keeps six on/off switches for notification kinds (praise, message, comment, mark, contribute,
 * everyday) in the private SharedPreferences file CANCEL_XML, one boolean key per switch. Every
 * switch has a setter that commits the new value and copies it into a static field, and a getter
 * that reads the stored value, copies it into the same field and returns it. init calls all six
 * getters once so the static copies match what is on disk. A switch that was never saved reads as
 * false.
 */
package db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;


public class CancelNoticeDao {

    private static final String CANCEL_PRAISE = "CANCEL_PRAISE";
    private static final String CANCEL_MESSAGE = "CANCEL_MESSAGE";
    private static final String CANCEL_COMMENT = "CANCEL_COMMENT";
    private static final String CANCEL_MARK = "CANCEL_MARK";
    private static final String CANCEL_CONTRIBUTE = "CANCEL_CONTRIBUTE";
    private static final String CANCEL_EVERYDAY = "CANCEL_EVERYDAY";
    private static final String CANCEL_XML = "CANCEL_XML";

    /**
     * In-memory copies of the six stored switches. Each one changes only when its own getter or
     * setter runs, or when init loads all of them.
     */
    private static boolean isCancelPraise;
    private static boolean isCancelMessage;
    private static boolean isCancelComment;
    private static boolean isCancelMark;
    private static boolean isCancelContribute;
    private static boolean isCancelEveryday;

    /**
     * The six reads are independent of one another, so their order here has no effect. Each getter
     * refreshes its own static copy as a side effect.
     */
    public static void init(Context context) {
        isCancelPraise(context);
        isCancelComment(context);
        isCancelContribute(context);
        isCancelMark(context);
        isCancelMessage(context);
        isCancelEveryday(context);
    }

    /**
     * The preference is committed before the static copy is updated. If commit throws, the
     * in-memory value stays at the previous setting.
     */
    public static void cancelPraise(Context context, boolean isCancel) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(CANCEL_PRAISE, isCancel);
        editor.commit();
        isCancelPraise = isCancel;
    }

    /**
     * With no saved value this returns false, meaning the praise notice counts as not cancelled.
     */
    public static boolean isCancelPraise(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        isCancelPraise = sharedPreferences.getBoolean(CANCEL_PRAISE, false);
        return isCancelPraise;
    }

    /**
     * Writes the message switch synchronously and then mirrors it into isCancelMessage.
     */
    public static void cancelMessage(Context context, boolean isCancel) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(CANCEL_MESSAGE, isCancel);
        editor.commit();
        isCancelMessage = isCancel;
    }

    public static boolean isCancelMessage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        isCancelMessage = sharedPreferences.getBoolean(CANCEL_MESSAGE, false);
        return isCancelMessage;
    }

    /**
     * Writes the comment switch and mirrors it, following the same order as cancelPraise.
     */
    public static void cancelComment(Context context, boolean isCancel) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(CANCEL_COMMENT, isCancel);
        editor.commit();
        isCancelComment = isCancel;
    }

    public static boolean isCancelComment(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        isCancelComment = sharedPreferences.getBoolean(CANCEL_COMMENT, false);
        return isCancelComment;
    }

    /**
     * Writes the mark switch and mirrors it, following the same order as cancelPraise.
     */
    public static void cancelMark(Context context, boolean isCancel) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(CANCEL_MARK, isCancel);
        editor.commit();
        isCancelMark = isCancel;
    }

    public static boolean isCancelMark(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        isCancelMark = sharedPreferences.getBoolean(CANCEL_MARK, false);
        return isCancelMark;
    }

    /**
     * Writes the contribute switch and mirrors it into isCancelContribute.
     */
    public static void cancelContribute(Context context, boolean isCancel) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(CANCEL_CONTRIBUTE, isCancel);
        editor.commit();
        isCancelContribute = isCancel;
    }

    public static boolean isCancelContribute(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        isCancelContribute = sharedPreferences.getBoolean(CANCEL_CONTRIBUTE, false);
        return isCancelContribute;
    }

    /**
     * Writes the everyday switch and mirrors it into isCancelEveryday.
     */
    public static void cancelEveryday(Context context, boolean isCancel) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(CANCEL_EVERYDAY, isCancel);
        editor.commit();
        isCancelEveryday = isCancel;
    }

    /**
     * Reads the everyday switch with a default of false and refreshes the static copy.
     */
    public static boolean isCancelEveryday(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CANCEL_XML,
                Activity.MODE_PRIVATE);
        isCancelEveryday = sharedPreferences.getBoolean(CANCEL_EVERYDAY, false);
        return isCancelEveryday;
    }

}
