/*
 * Tests the team picker. It loads the user's teams, marks the team passed in the "team" extra,
 * filters rows by a keyword typed in the search box, and returns the tapped team as the activity
 * result. The second test types the keyword before the list has loaded, to show the filter still
 * applies when the teams arrive.
 */
package com.orange.maichong.pages.matchpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.bean.Team;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MatchSelectTeamActivityTest {

    @Test
    public void aTeamIsFoundByItsNameAndPicked() {
        // Team id 2 is passed as the current choice, so that row should start out selected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchSelectTeamActivity.class).putExtra("team", 2);
        MatchSelectTeamActivity page = Harness.open(intent, MatchSelectTeamActivity.class);
        View root = page.getWindow().getDecorView();
        Harness.await(() -> Views.texts(root, R.id.tv_team).size() == 4);
        assertEquals(Arrays.asList("个人参赛", "夜读写作组", "山海文学社", "夜航船"), Views.texts(root, R.id.tv_team));
        // The row at index 2 is the one marked selected for the passed team.
        assertTrue(Views.all(root, R.id.tv_team).get(2).isSelected());

        ((EditText) page.findViewById(R.id.et_search)).setText("夜");
        Harness.await(() -> Views.texts(root, R.id.tv_team).size() == 2);
        assertEquals(Arrays.asList("夜读写作组", "夜航船"), Views.texts(root, R.id.tv_team));
        // Index 1 of the filtered list is the second match, not the second team of the full list.
        Views.all(root, R.id.tv_team).get(1).performClick();
        assertEquals(0x141, shadowOf(page).getResultCode());
        // The result carries the tapped team, which has id 3, as a serializable extra.
        assertEquals(3, ((Team) shadowOf(page).getResultIntent().getSerializableExtra("team")).getId());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aKeywordTypedBeforeTheTeamsArriveFiltersThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchSelectTeamActivity.class);
        ActivityController<MatchSelectTeamActivity> controller = Robolectric.buildActivity(MatchSelectTeamActivity.class, intent).create();
        MatchSelectTeamActivity page = controller.get();
        ((EditText) page.findViewById(R.id.et_search)).setText("夜");
        // Finishes the lifecycle, which the page needs before it shows the loaded rows.
        controller.start().postCreate(null).resume().visible();
        View root = page.getWindow().getDecorView();
        Harness.await(() -> !Views.texts(root, R.id.tv_team).isEmpty());
        assertEquals(Arrays.asList("夜读写作组", "夜航船"), Views.texts(root, R.id.tv_team));
    }
}
