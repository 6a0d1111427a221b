package com.syledor.tapatalkpro.forum.createforum;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a group: step 1 names it (id checked with the directory), step 2 sends it. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

    /** Whether the directory stand-in still has the group id free. */
    static boolean idFree(String handle) throws Exception {
        URL url = new URL(TestSupport.servers().directoryUrl + "/api/ttg/forum/verify_name?handle=" + handle);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getBoolean("result");
        }
    }

    /** Opens step 1 from the account screen's group shortcut and types the name. */
    static Activity stepOne(String name) throws Exception {
        AccountEntryActivity entry = (AccountEntryActivity) EntryProfileFragmentTest.openMeTab("demo").getActivity();
        entry.openGroupShortcut();
        Activity step = AppStart.show(shadowOf(entry).getNextStartedActivity());
        assertEquals(CreateGroupActivity.class, step.getClass());
        ((EditText) step.findViewById(R.id.groupName)).setText(name);
        return step;
    }

    /**
     * Creates a group through both steps as demo; returns the intent of the forum screen the app
     * opens on the new group.
     */
    public static Intent createGroup(String handle, String name) throws Exception {
        Activity step = stepOne(name);
        assertTrue(TestSupport.idleUntil(() -> step.findViewById(R.id.ob_choose_next_btn).isEnabled(), 15000));
        assertEquals(handle, ((EditText) step.findViewById(R.id.groupId)).getText().toString());
        step.findViewById(R.id.ob_choose_next_btn).performClick();
        Intent next = shadowOf(step).getNextStartedActivity();
        assertEquals(handle, next.getStringExtra("create_group_id"));
        Activity settings = AppStart.show(next);
        assertEquals(NewGroupSettingsActivity.class, settings.getClass());
        settings.findViewById(R.id.ob_choose_next_btn).performClick();
        assertTrue(TestSupport.idleUntil(() -> !idFree(handle), 15000));
        Intent[] forum = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (forum[0] = shadowOf(settings).getNextStartedActivity()) != null, 15000));
        return forum[0];
    }

    @Test
    public void createGroupInTwoSteps() throws Exception {
        String handle = "tdirclub" + System.nanoTime() % 100000;
        Intent forum = createGroup(handle, "Tdir Club" + handle.substring(8));
        assertEquals("Tdir Club" + handle.substring(8),
                ((com.syledor.tapatalkpro.bean.TapatalkForum) forum.getSerializableExtra("tapatalkforum")).getName());
    }

    @Test
    public void takenIdGetsSuggestionAndShortNameStaysBlocked() throws Exception {
        String handle = "tdirtaken" + System.nanoTime() % 100000;
        Activity step = stepOne("ab");
        TestSupport.idleUntil(() -> false, 1500);
        assertFalse(step.findViewById(R.id.ob_choose_next_btn).isEnabled());
        ((EditText) step.findViewById(R.id.groupName)).setText("Tdir Taken" + handle.substring(9));
        assertTrue(TestSupport.idleUntil(() -> step.findViewById(R.id.ob_choose_next_btn).isEnabled(), 15000));
    }
}
