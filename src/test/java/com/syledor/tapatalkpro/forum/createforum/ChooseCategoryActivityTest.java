/*
 * Signs in as "demo", opens the category chooser and waits up to 15 seconds for the tags
 * "technology" and "music" to appear as texts in its view tree, then checks that the progress
 * layout is hidden.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.app.Activity;
import android.content.Intent;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertTrue;

/** Choosing a group's category: the interest tags of the directory fill the grid. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCategoryActivityTest {

    @Test
    public void categoriesComeFromInterestTags() throws Exception {
        // The sign-in happens before the chooser opens, so its loading already runs as demo.
        ObEntryActivityTest.signIn("demo");
        Activity choose = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), ChooseCategoryActivity.class));
        assertTrue(TestSupport.idleUntil(() -> {
            java.util.List<String> texts = AppStart.texts(choose.getWindow().getDecorView(), new ArrayList<String>());
            return texts.contains("technology") && texts.contains("music");
        }, 15000));
        // Checked only after the tags show, so a progress layout left over the loaded grid fails
        // the test.
        assertTrue(!choose.findViewById(R.id.ob_choose_progress_layout).isShown());
    }
}
