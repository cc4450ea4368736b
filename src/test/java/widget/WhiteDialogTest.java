/*
 * Tests the write menu under Robolectric: a bare activity hosts the WhiteDialog, and each check
 * opens a fresh menu, clicks one view in it and inspects the intent that the click started. The
 * tap helper also checks that the menu closed and that the intent resolves to a declared activity.
 * The intent is then returned for its target class or extras to be checked.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;
import com.orange.maichong.pages.articlewritingpage.ArticleWritingActivity;
import com.orange.maichong.pages.createoreditmagazinepage.CreateOrEditMagazineActivity;
import com.orange.maichong.pages.draftpage.DraftActivity;
import com.orange.maichong.scanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import activity.CreatePookActivity;

/** The write menu ("我要写"): each entry starts its screen and closes the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class WhiteDialogTest {

    /**
     * JUnit makes one test instance per test method, so every tap in eachEntryStartsItsScreen
     * shares this host and its queue of started intents.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** Opens the menu, taps the entry (the nth view of this id in the menu's rows), returns what it started. */
    private Intent tap(int id, int nth) {
        WhiteDialog menu = new WhiteDialog(host);
        menu.show();
        // Waits until two views with the left-row id exist, so that index 1 in the lookup below is
        // present before anything is clicked.
        Harness.await(() -> Views.all(menu.getWindow().getDecorView(), R.id.ll_write_dialog_left).size() == 2);
        Views.all(menu.getWindow().getDecorView(), id).get(nth).performClick();
        assertFalse(menu.isShowing());
        // Takes the oldest started intent not yet taken, so each tap reads the intent its own
        // click started.
        Intent started = shadowOf(host).getNextStartedActivity();
        // Robolectric resolves the intent against the test manifest, so a target activity that is
        // not declared fails here.
        assertNotNull(host.getPackageManager().resolveActivity(started, 0));
        return started;
    }

    @Test
    public void eachEntryStartsItsScreen() {
        // Each row id occurs once per row: index 0 picks the top row (drafts, article) and index 1
        // the second row (magazine, pook).
        assertEquals(DraftActivity.class.getName(), tap(R.id.ll_write_dialog_left, 0).getComponent().getClassName());
        assertEquals(ArticleWritingActivity.class.getName(), tap(R.id.ll_write_dialog_right, 0).getComponent().getClassName());
        assertEquals(CreateOrEditMagazineActivity.class.getName(), tap(R.id.ll_write_dialog_left, 1).getComponent().getClassName());
        assertEquals(CreatePookActivity.class.getName(), tap(R.id.ll_write_dialog_right, 1).getComponent().getClassName());
        assertEquals(CaptureActivity.class.getName(), tap(R.id.iv_write_dialog_scanner, 0).getComponent().getClassName());
        // a new magazine: the editor is opened with no magazine to edit
        assertEquals(null, tap(R.id.ll_write_dialog_left, 1).getSerializableExtra("M"));
    }
}
