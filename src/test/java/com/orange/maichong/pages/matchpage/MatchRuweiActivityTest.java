/*
 * Opens the shortlist page for contest 1 and checks that, once loaded, it lists the titles of the
 * two shortlisted entries in order. The tall screen qualifier gives a list room to lay out every
 * row this test reads.
 */
package com.orange.maichong.pages.matchpage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MatchRuweiActivityTest {

    @Test
    public void theShortlistShowsTheContestsShortlistedEntries() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchRuweiActivity.class).putExtra("match", 1);
        MatchRuweiActivity page = Harness.open(intent, MatchRuweiActivity.class);
        View root = page.getWindow().getDecorView();
        // The titles load asynchronously, so the test waits until at least one tv_title has text.
        // Comparing right after opening would see an empty list.
        Harness.await(() -> !Views.texts(root, R.id.tv_title).isEmpty());
        assertEquals(Arrays.asList("雨夜长谈", "山海书"), Views.texts(root, R.id.tv_title));
    }
}
