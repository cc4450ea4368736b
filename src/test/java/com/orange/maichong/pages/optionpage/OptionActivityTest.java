/*
 * Exercises the settings screen and the screens its rows open: cache clearing, feedback, sharing,
 * about, per-kind notice switches, reading interests and logout. open() clicks a row, checks that
 * the started intent names the expected activity, and builds that activity from the same intent so
 * its extras and data carry over. Dialogs are reached through ShadowDialog.getLatestDialog, so
 * each step reads the dialog raised by the click just before it. Persistence is checked by
 * building a fresh activity and reading its state, or by asking the server through ApiClient.
 */
package com.orange.maichong.pages.optionpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.pages.aboutpage.AboutActivity;
import com.orange.maichong.pages.noticeswitchpage.NoticeSwitchActivity;
import com.orange.maichong.pages.selectpage.SelectActivity;
import com.orange.maichong.pages.webpage.WebActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

    /**
     * Each call builds a new settings activity through setup(), so its labels reflect whatever is
     * stored at that moment.
     */
    private static OptionActivity settings() {
        return Robolectric.buildActivity(OptionActivity.class).setup().get();
    }

    /** The screen a settings row opens. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> page) {
        // getNextStartedActivity removes the recorded intent from the shadow's queue, so a second
        // call reads the next start, or null if there is none.
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        // A 3 MiB file of zero bytes goes into the app cache directory so the size label starts
        // with "3"; startsWith keeps the check independent of the exact format after the leading
        // digit. The label text is also the failure message.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        OptionActivity page = settings();
        assertTrue(text(page, R.id.tv_clean_cache), text(page, R.id.tv_clean_cache).startsWith("3"));

        page.findViewById(R.id.ll_option_clean_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        // Idling the main looper runs whatever the confirm click queued before the label and toast
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0M", text(page, R.id.tv_clean_cache));
        assertEquals("清除缓存成功", Harness.toast());
        assertFalse(cached.exists());
        // A new settings page must also read 0M, so the size is computed from the cache directory
        // and not only written into the first page's label.
        assertEquals("0M", text(settings(), R.id.tv_clean_cache));
    }

    @Test
    public void feedbackIsSentButNotEmpty() {
        Harness.login();
        OptionActivity page = settings();
        page.findViewById(R.id.tv_feedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Sending with an empty field must toast an error and leave the dialog showing.
        feedback.findViewById(R.id.tv_sure).performClick();
        assertEquals("内容不能为空", Harness.toast());
        assertTrue(feedback.isShowing());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望能按字数排序");
        feedback.findViewById(R.id.tv_sure).performClick();
        Harness.await(() -> !feedback.isShowing());
        assertEquals("感谢您的反馈", Harness.toast());
        // After a successful send the field is empty, checked on the same dialog object even
        // though it is no longer showing.
        assertEquals("", ((EditText) feedback.findViewById(R.id.et_feedback)).getText().toString());
    }

    @Test
    public void theAppIsSharedThroughTheSharePanel() {
        OptionActivity page = settings();
        page.findViewById(R.id.tv_recommend_friend).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof ShareDialog);
        assertTrue(panel.isShowing());
        // no platform is installed here: the share ends at once and the panel closes
        panel.findViewById(R.id.fl_share_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        // Only the share panel closes; the settings page itself must not finish.
        assertFalse(page.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionTheGuideAndRating() {
        AboutActivity about = open(settings(), R.id.tv_about_us, AboutActivity.class);
        assertEquals("版本 1.0", text(about, R.id.tv_version));
        about.findViewById(R.id.tv_beginner_guide).performClick();
        Intent guide = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), guide.getComponent().getClassName());
        // The guide opens in WebActivity, with its address passed as the "url" extra.
        assertEquals("https://www.app.example/guide", guide.getStringExtra("url"));
        about.findViewById(R.id.tv_give_score).performClick();
        // Rating starts an intent whose data is a market URI naming the app's own package.
        assertEquals("market://details?id=com.orange.maichong", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachNoticeKindIsSwitchedOffAndOnAndRemembered() {
        // The six notice switches covered here; every one must start checked.
        int[] kinds = {R.id.sb_praise, R.id.sb_comment, R.id.sb_follow, R.id.sb_contribute, R.id.sb_magazine_subscribe, R.id.sb_other};
        NoticeSwitchActivity page = open(settings(), R.id.tv_notice, NoticeSwitchActivity.class);
        for (int kind : kinds) {
            assertTrue(((Switch) page.findViewById(kind)).isChecked());
        }
        // For each kind: switch it off on one instance, check on a new instance that exactly that
        // kind is off, then switch it on and check on a third instance. Turning it back on before
        // the next pass keeps "only kinds[off] is off" true for every pass.
        for (int off = 0; off < kinds.length; off++) {
            NoticeSwitchActivity before = Robolectric.buildActivity(NoticeSwitchActivity.class).setup().get();
            ((Switch) before.findViewById(kinds[off])).setChecked(false);
            NoticeSwitchActivity after = Robolectric.buildActivity(NoticeSwitchActivity.class).setup().get();
            for (int kind : kinds) {
                assertEquals(kind != kinds[off], ((Switch) after.findViewById(kind)).isChecked());
            }
            ((Switch) after.findViewById(kinds[off])).setChecked(true);
            assertTrue(((Switch) Robolectric.buildActivity(NoticeSwitchActivity.class).setup().get()
                    .findViewById(kinds[off])).isChecked());
        }
    }

    @Test
    public void readingInterestsArePickedAndKept() {
        Harness.login();
        SelectActivity page = open(settings(), R.id.tv_select, SelectActivity.class);
        // Submitting with no interest selected is refused with a toast.
        page.findViewById(R.id.tv_go_in).performClick();
        assertEquals("您至少需要选择一个兴趣", Harness.toast());

        // Tags are found by their view tag inside the container; each click selects one.
        page.findViewById(R.id.tag_container).findViewWithTag("小说").performClick();
        page.findViewById(R.id.tag_container).findViewWithTag("诗歌").performClick();
        page.findViewById(R.id.tv_go_in).performClick();
        Harness.await(page::isFinishing);
        // The server's user record keeps the chosen tags joined by a comma, in the order they were
        // tapped.
        assertEquals("小说,诗歌", Harness.answer(ApiClient.apiService.getUserInfo(UserSession.TOKEN, "1"))
                .getJSONObject("data").getString("tags"));

        SelectActivity again = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // On a new instance picked tags are drawn in select_blue and 散文, never tapped, is not; the
        // tag is passed as the failure message.
        int blue = again.getResources().getColor(R.color.select_blue);
        for (String tag : Arrays.asList("小说", "诗歌", "散文")) {
            TextView view = again.findViewById(R.id.tag_container).findViewWithTag(tag);
            assertEquals(tag, !"散文".equals(tag), view.getCurrentTextColor() == blue);
        }
    }

    @Test
    public void loggingOutEndsTheSession() {
        Harness.login();
        // The token is kept before logout, which ends the session, so the old token can be tried
        // against the server afterwards.
        String token = UserSession.TOKEN;
        OptionActivity page = settings();
        page.findViewById(R.id.tv_exit).performClick();
        assertFalse(UserSession.isLogin());
        assertTrue(page.isFinishing());
        // The server must reject the old token, answering getBind with its login-required message.
        Harness.await(() -> "请先登录".equals(Harness.answer(ApiClient.service.getBind(token)).getString("msg")));
    }
}
