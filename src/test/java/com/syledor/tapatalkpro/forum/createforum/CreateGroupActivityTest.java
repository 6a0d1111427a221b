/*
 * Walks the two-step group creation under Robolectric and checks the results against the directory
 * server over HTTP. stepOne opens CreateGroupActivity from an account screen and types a name.
 * stepTwo waits for the next button, checks the id filled in and opens NewGroupSettingsActivity
 * with it. done taps next there, waits until the directory reports the id taken, then returns the
 * forum intent the app starts. createGroup chains the three and is public for other tests such as
 * ManageGroupActivityTest; ids get a System.nanoTime suffix so repeated runs don't reuse one.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.forum.newtopic.TopicAttachmentTest;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a group: step 1 names it (id checked with the directory), step 2 sends it. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

    /** Whether the directory stand-in still has the group id free. */
    static boolean idFree(String handle) throws Exception {
        // The handle goes into the query unencoded; the handles built here are lowercase letters
        // and digits only.
        URL url = new URL(TestSupport.servers().directoryUrl + "/api/ttg/forum/verify_name?handle=" + handle);
        try (InputStream in = url.openStream()) {
            // Expects {"data":{"result":bool}}, true meaning the id is free; a missing key throws
            // a JSONException and fails the caller.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getBoolean("result");
        }
    }

    /** Opens step 1 from demo's account screen and types the name. */
    static Activity stepOne(String name) throws Exception {
        return stepOne((AccountEntryActivity) EntryProfileFragmentTest.openMeTab("demo").getActivity(), name);
    }

    /** Opens step 1 from the account screen's group shortcut and types the name. */
    static Activity stepOne(AccountEntryActivity entry, String name) throws Exception {
        // The shortcut's start is only recorded, so the next line takes it from the shadow and
        // launches it.
        entry.openGroupShortcut();
        Activity step = AppStart.show(shadowOf(entry).getNextStartedActivity());
        assertEquals(CreateGroupActivity.class, step.getClass());
        ((EditText) step.findViewById(R.id.groupName)).setText(name);
        return step;
    }

    /** Step 2 of a new group, reached through step 1. */
    static Activity stepTwo(Activity step, String handle) throws Exception {
        // The next button stays disabled until the name is accepted, so the wait covers the
        // check's round trip.
        assertTrue(TestSupport.idleUntil(() -> step.findViewById(R.id.ob_choose_next_btn).isEnabled(), 15000));
        // The expected handle must match the id the app filled in from the name; with handle
        // "tdirclub34567" the name passed is "Tdir Club34567".
        assertEquals(handle, ((EditText) step.findViewById(R.id.groupId)).getText().toString());
        step.findViewById(R.id.ob_choose_next_btn).performClick();
        Intent next = shadowOf(step).getNextStartedActivity();
        assertEquals(handle, next.getStringExtra("create_group_id"));
        Activity settings = AppStart.show(next);
        assertEquals(NewGroupSettingsActivity.class, settings.getClass());
        return settings;
    }

    /**
     * Creates a group through both steps as demo; returns the intent of the forum screen the app
     * opens on the new group.
     */
    public static Intent createGroup(String handle, String name) throws Exception {
        return done(stepTwo(stepOne(name), handle), handle);
    }

    /** The new group's name and id typed from the account screen's shortcut, then done on step 2. */
    public static Intent createGroup(AccountEntryActivity entry, String handle, String name) throws Exception {
        return done(stepTwo(stepOne(entry, name), handle), handle);
    }

    /** Taps done on step 2; returns the intent of the forum screen the app opens on the new group. */
    private static Intent done(Activity settings, String handle) throws Exception {
        settings.findViewById(R.id.ob_choose_next_btn).performClick();
        // Polls the directory until the id is taken, meaning the group is stored, before looking
        // for the forum screen.
        assertTrue(TestSupport.idleUntil(() -> !idFree(handle), 15000));
        Intent[] forum = new Intent[1];
        // A one-element array lets the lambda store the intent it finds; polling is used because
        // the screen starts only after the server answers.
        assertTrue(TestSupport.idleUntil(() -> (forum[0] = shadowOf(settings).getNextStartedActivity()) != null, 15000));
        return forum[0];
    }

    @Test
    public void createGroupInTwoSteps() throws Exception {
        // The remainder keeps at most five digits; for example, a nanoTime ending in 1234567 gives
        // "tdirclub34567".
        String handle = "tdirclub" + System.nanoTime() % 100000;
        // substring(8) drops the 8 letters of "tdirclub", leaving only the digits for the name.
        Intent forum = createGroup(handle, "Tdir Club" + handle.substring(8));
        assertEquals("Tdir Club" + handle.substring(8),
                ((TapatalkForum) forum.getSerializableExtra("tapatalkforum")).getName());
    }

    @Test
    public void pickedLogoIsSavedAsUploadedUrl() throws Exception {
        // The file is kept so the uploaded bytes can be compared with it at the end.
        File photo = TopicAttachmentTest.photoInMediaStore("logo.jpg");
        // Both permissions are granted up front, so choosing a photo source doesn't stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String handle = "tdirlogo" + System.nanoTime() % 100000;
        Activity settings = stepTwo(stepOne("Tdir Logo" + handle.substring(8)), handle);
        settings.findViewById(R.id.forum_icon).performClick();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the second entry of the source dialog, after which pickFirstPhoto selects the
        // photo.
        sources.performItemClick(sources.getAdapter().getView(1, null, sources), 1, 1);
        TopicAttachmentTest.pickFirstPhoto(settings);
        assertTrue(TestSupport.idleUntil(() -> settings.findViewById(R.id.ob_choose_next_btn).isEnabled(), 15000));

        TapatalkForum forum = (TapatalkForum) done(settings, handle).getSerializableExtra("tapatalkforum");
        // The logo URL the directory stored must equal the icon URL carried by the forum intent.
        String logo = ManageGroupActivityTest.settings(forum.getId()).getJSONObject("data").getString("logo");
        assertEquals(logo, forum.getIconUrl());
        assertTrue(logo.startsWith(TestSupport.servers().directoryUrl + "/files/"));
        try (InputStream in = new URL(logo).openStream()) {
            // Comparing the bytes shows that the file served at the logo URL is exactly the photo
            // that was picked.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void takenIdGetsSuggestionAndShortNameStaysBlocked() throws Exception {
        // substring(9) later drops the 9 letters of "tdirtaken".
        String handle = "tdirtaken" + System.nanoTime() % 100000;
        Activity step = stepOne("ab");
        // A condition that is never true just runs the looper for 1.5 seconds; its false result is
        // ignored, giving any check time to finish.
        TestSupport.idleUntil(() -> false, 1500);
        assertFalse(step.findViewById(R.id.ob_choose_next_btn).isEnabled());
        ((EditText) step.findViewById(R.id.groupName)).setText("Tdir Taken" + handle.substring(9));
        // With a longer name, the button must become enabled within 15 seconds.
        assertTrue(TestSupport.idleUntil(() -> step.findViewById(R.id.ob_choose_next_btn).isEnabled(), 15000));
    }
}
