/*
 * Drives the category-picking screen of the writing flow through Robolectric: open builds the
 * activity with its extras and waits for a default entry to show, list finds its RecyclerView, and
 * add clicks the first add row, types into the latest dialog and confirms it. Both tests log in
 * first. One checks that a new category persists across a fresh open and is returned to the
 * caller, and that a duplicate is refused with a toast. The other checks that an empty name keeps
 * the dialog open and adds no row.
 */
package com.orange.maichong.pages.writingclasspage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteClassActivityTest {

    /** The class list as the writing screen opens it. */
    static WriteClassActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteClassActivity.class)
                .putExtra("li", 0).putExtra("ln", "");
        WriteClassActivity page = Robolectric.buildActivity(WriteClassActivity.class, intent).setup().get();
        // The list text is waited on rather than asserted at once, so the categories may load
        // asynchronously; each row is matched with a trailing newline.
        Harness.await(() -> Harness.texts(list(page)).contains("诗歌\n"));
        return page;
    }

    static View list(WriteClassActivity page) {
        return page.findViewById(R.id.recycler_view);
    }

    static void add(WriteClassActivity page, String name) {
        // Only the first add row is clicked. The dialog is then taken as the most recent one
        // ShadowDialog recorded, so no other dialog may be created in between.
        Views.all(list(page), R.id.ll_add).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog)).setText(name);
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void aNewClassIsTheUsersFromThenOnAndTwiceTheSameIsRefused() {
        Harness.login();
        WriteClassActivity page = open();
        add(page, "随笔");
        Harness.await(() -> Harness.texts(list(page)).contains("随笔\n"));
        // The same name a second time is expected to produce the toast instead of a second row.
        add(page, "随笔");
        Harness.await(() -> "分类已存在".equals(Harness.toast()));

        // kept on the server: the next list has it, and picking it answers the editor with it
        WriteClassActivity again = open();
        assertTrue(Harness.texts(list(again)).contains("随笔\n"));
        // Index 3 is the fourth row: on a fresh list of three rows, as anEmptyNameIsNotSent counts
        // them, that is the category just added. The result then carries 4 as its "li" extra.
        Views.all(list(again), R.id.rv_class).get(3).performClick();
        again.findViewById(R.id.tv_label).performClick();
        assertEquals(87, shadowOf(again).getResultCode());
        assertEquals("随笔", shadowOf(again).getResultIntent().getStringExtra("ln"));
        assertEquals(4, shadowOf(again).getResultIntent().getIntExtra("li", 0));
    }

    @Test
    public void anEmptyNameIsNotSent() {
        Harness.login();
        WriteClassActivity page = open();
        add(page, "");
        // The toast is read at once, without Harness.await, so the refusal must happen
        // synchronously on the click.
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Three rows means nothing was added to the list opened for this test.
        assertEquals(3, Views.all(list(page), R.id.rv_class).size());
    }
}
