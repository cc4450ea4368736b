package com.orange.maichong.pages.starweeklypage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StarWeeklyActivityTest {

    private static View open(int tag, String underLine) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StarWeeklyActivity.class)
                .putExtra("tag", tag).putExtra("under_line", underLine);
        StarWeeklyActivity page = Robolectric.buildActivity(StarWeeklyActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        Harness.await(() -> Views.texts(root, R.id.tv_title).size() > 1);
        return root;
    }

    @Test
    public void weeklyListInItsOrderAndRankingByPraise() {
        View weekly = open(0, "第12期");
        // the list itself heads the grid, with the line the Find tab gave
        assertEquals(Arrays.asList("每周之星", "冬至", "山中来信", "雨夜", "旧书店"), Views.texts(weekly, R.id.tv_title));
        assertEquals(Arrays.asList("第12期"), Views.texts(weekly, R.id.tv_under_line));

        // the ranking heads its entries, the most praised first
        View ranking = open(1, null);
        assertEquals(Arrays.asList("排行榜", "山中来信", "冬至", "雨夜", "旧书店", "海边的诗"),
                Views.texts(ranking, R.id.tv_title).subList(0, 6));
    }
}
