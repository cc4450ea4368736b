/*
 * Checks that entries on the main screen's Find tab open the star weekly list: a section's more
 * button for the weekly stars and for compilations, and the ranking entry. open clicks an entry,
 * follows the started activity through Harness.open and waits until the list has loaded. more
 * finds a section's button by the Collection stored in its tag. The screen is configured 2000dp
 * tall, so the lists are laid out in a tall window.
 */
package com.orange.maichong.pages.starweeklypage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.bean.Collection;
import com.orange.maichong.pages.mainpage.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StarWeeklyActivityTest {

    /** The list an entry of the Find tab opens, once it has come. */
    private static View open(MainActivity home, View entry) {
        entry.performClick();
        StarWeeklyActivity page = Harness.open(shadowOf(home).getNextStartedActivity(), StarWeeklyActivity.class);
        View root = page.getWindow().getDecorView();
        // More than one title means the list's header title plus at least one entry has appeared.
        Harness.await(() -> Views.texts(root, R.id.tv_title).size() > 1);
        return root;
    }

    /** The "全部" of the Find tab's section of this title. */
    private static View more(View find, String section) {
        for (View more : Views.all(find, R.id.iv_more)) {
            // The tag is cast to Collection, so a more button tagged with anything else would
            // throw here.
            if (section.equals(((Collection) more.getTag()).getTitle())) {
                return more;
            }
        }
        // No matching section fails the test and names the title it looked for.
        throw new AssertionError("no section " + section);
    }

    @Test
    public void theFindTabsWeeklyRankingAndCompilationsOpenTheirLists() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_main_find).performClick();
        View find = home.getWindow().getDecorView();
        // The Find tab loads its sections from the server; three more buttons mean all sections
        // are in.
        Harness.await(() -> Views.all(find, R.id.iv_more).size() == 3);

        // the list itself heads the grid, with the section's title under it
        View weekly = open(home, more(find, "每周之星"));
        assertEquals(Arrays.asList("每周之星", "冬至", "山中来信", "雨夜", "旧书店"), Views.texts(weekly, R.id.tv_title));
        assertEquals(Arrays.asList("每周之星"), Views.texts(weekly, R.id.tv_under_line));

        // the ranking heads its entries, the most praised first
        View ranking = open(home, find.findViewById(R.id.ll_ranking_list));
        // Only the first six titles are compared, the header and the five most praised, so longer
        // rankings still pass.
        assertEquals(Arrays.asList("排行榜", "山中来信", "冬至", "雨夜", "旧书店", "海边的诗"),
                Views.texts(ranking, R.id.tv_title).subList(0, 6));

        View compilations = open(home, more(find, "合集"));
        assertEquals(Arrays.asList("散文合集", "山中来信", "旧书店", "冬至"), Views.texts(compilations, R.id.tv_title));
    }
}
