/*
 * Checks that tapping a label on the label screen starts the article screen with that label's id,
 * and that the article screen then shows the label's title and its articles. The second test
 * covers a label with no articles. The tall w400dp-h2000dp screen lets every row be laid out, so
 * view lookups see the whole list. Choosing the featured option narrows the list to the featured
 * article.
 */
package com.orange.maichong.pages.findarticlepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.pages.findlabelpage.FindLabelActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class FindArticleActivityTest {

    @Test
    public void pickedLabelShowsItsArticlesNewestFirstOrFeatured() {
        FindLabelActivity labels = Robolectric.buildActivity(FindLabelActivity.class).setup().get();
        // Tapping the fourth label should put "4" into the "li" extra. The article screen is then
        // built from that same intent, so the rest of the test uses exactly what the label screen
        // sent.
        labels.findViewById(R.id.ll_label4).performClick();
        Intent intent = shadowOf(labels).getNextStartedActivity();
        assertEquals(FindArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("li"));

        FindArticleActivity page = Robolectric.buildActivity(FindArticleActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        assertEquals("人情冷暖", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // Rows appear only after the load finishes, so the count is awaited before the order is
        // checked. An immediate assertion could read an empty list.
        Harness.await(() -> Views.texts(root, R.id.text_title).size() == 3);
        assertEquals(Arrays.asList("冬至", "旧书店", "山中来信"), Views.texts(root, R.id.text_title));

        // Choosing the featured option reloads the list. Waiting for exactly one row keeps the
        // test from reading the three old rows.
        page.findViewById(R.id.rd_featured).performClick();
        Harness.await(() -> Views.texts(root, R.id.text_title).size() == 1);
        assertEquals(Arrays.asList("冬至"), Views.texts(root, R.id.text_title));
    }

    @Test
    public void aLabelWithNoArticlesYetShowsAnEmptyList() {
        FindLabelActivity labels = Robolectric.buildActivity(FindLabelActivity.class).setup().get();
        labels.findViewById(R.id.ll_label1).performClick();
        FindArticleActivity page = Robolectric.buildActivity(FindArticleActivity.class,
                shadowOf(labels).getNextStartedActivity()).setup().get();
        assertEquals("笑书神侠", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        View root = page.getWindow().getDecorView();
        // the list's end mark under no articles, and nothing refused
        Harness.await(() -> !Views.all(root, R.id.iv_end).isEmpty());
        assertTrue(Views.texts(root, R.id.text_title).isEmpty());
        // A null toast shows that the empty result was not reported as a failure.
        assertNull(Harness.toast());
    }
}
