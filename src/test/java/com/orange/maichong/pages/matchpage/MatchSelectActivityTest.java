/*
 * Drives the story-type page that comes before building a contest entry. A novel needs one to
 * three tags, any other type needs none, and confirming passes the choice to the upload page as a
 * JSON-like "ln" array. The first test reaches the page as a user does, by logging in and tapping
 * "new entry" on the entry list. The second opens it directly.
 */
package com.orange.maichong.pages.matchpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.orange.maichong.Harness;
import com.orange.maichong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatchSelectActivityTest {

    /**
     * Builds and sets up the page directly, with no login and no entry list before it.
     */
    private static MatchSelectActivity open() {
        return Robolectric.buildActivity(MatchSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchSelectActivity.class)).setup().get();
    }

    /**
     * A click on a radio button or check box changes its checked state through the page's own
     * listeners, just as a tap would.
     */
    private static void check(MatchSelectActivity page, int id) {
        page.findViewById(id).performClick();
    }

    @Test
    public void aNovelTakesOneToThreeTagsThenTheEntryIsBuilt() {
        // Logs in first, because the page is reached from the entry list.
        Harness.login();
        MatchListActivity list = Robolectric.buildActivity(MatchListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchListActivity.class)).setup().get();
        list.findViewById(R.id.tv_new_entry).performClick();
        MatchSelectActivity page = Harness.open(shadowOf(list).getNextStartedActivity(), MatchSelectActivity.class);

        // With no type chosen, confirming is refused with a toast.
        page.findViewById(R.id.tv_sure).performClick();
        assertEquals("请选择故事标签哦~", Harness.toast());
        check(page, R.id.rb_novel);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_tags).getVisibility());
        // Choosing a novel but no tag is refused too, and no next page is started.
        page.findViewById(R.id.tv_sure).performClick();
        assertEquals("请选择故事标签哦~", Harness.toast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        // Three tags fill the limit, so a fourth (tag 1) is refused with a toast and left
        // unchecked.
        check(page, R.id.cb_tag2);
        check(page, R.id.cb_tag5);
        check(page, R.id.cb_tag8);
        check(page, R.id.cb_tag1);
        assertEquals("最多选择3个标签哦~", Harness.toast());
        assertFalse(((CheckBox) page.findViewById(R.id.cb_tag1)).isChecked());
        // Unchecking tag 5 frees a place, so tag 1 can now be checked.
        check(page, R.id.cb_tag5);
        check(page, R.id.cb_tag1);

        page.findViewById(R.id.tv_sure).performClick();
        Intent upload = shadowOf(page).getNextStartedActivity();
        // Tags stay in the order they were checked, not sorted: 2 and 8 stay, 5 is dropped and 1
        // is appended, giving "[2,8,1]".
        assertEquals("[2,8,1]", upload.getStringExtra("ln"));
        assertTrue(page.isFinishing());
        // The upload page must open with the intent built here.
        Harness.open(upload, MatchUploadActivity.class);
    }

    @Test
    public void theOtherTypeDropsTheTagsChosenForANovel() {
        MatchSelectActivity page = open();
        check(page, R.id.rb_novel);
        check(page, R.id.cb_tag3);
        // Switching to the other type unchecks the novel's tags and hides the tag row.
        check(page, R.id.rb_other);
        assertFalse(((CheckBox) page.findViewById(R.id.cb_tag3)).isChecked());
        assertEquals(View.GONE, page.findViewById(R.id.ll_tags).getVisibility());
        page.findViewById(R.id.tv_sure).performClick();
        // The other type is sent as "[0]", in place of tags.
        assertEquals("[0]", shadowOf(page).getNextStartedActivity().getStringExtra("ln"));
    }
}
