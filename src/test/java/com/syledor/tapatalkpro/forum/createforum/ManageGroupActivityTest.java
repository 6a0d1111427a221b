/*
 * Creates a group through CreateGroupActivityTest.createGroup, opens its forum screen and, once
 * ForumStatusManager has a cached status for the group's id, starts ManageGroupActivity from it.
 * One test renames and then deletes the group through the screen's dialogs, checking each change
 * against the directory with settings. The other opens the camera for the logo, cancels it and
 * checks that no toast appears and the stored logo is unchanged. findEdit finds the rename
 * dialog's text field by walking its view tree.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manage one's new group: rename it, then delete it. */
@RunWith(RobolectricTestRunner.class)
public class ManageGroupActivityTest {

    /** The group's settings as the directory stand-in holds them. */
    static JSONObject settings(int fid) throws Exception {
        // The response is read whole as UTF-8; callers read its top-level "status" and its "data"
        // object.
        URL url = new URL(TestSupport.servers().directoryUrl + "/api/forum/get_settings?fid=" + fid);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void renameAndDeleteGroup() throws Exception {
        // substring(10) drops the 10 letters of "tdirmanage", so the name ends in the same digits
        // as the handle.
        String handle = "tdirmanage" + System.nanoTime() % 100000;
        android.content.Intent forumIntent = CreateGroupActivityTest.createGroup(handle, "Tdir Manage" + handle.substring(10));
        int fid = ((TapatalkForum) forumIntent.getSerializableExtra("tapatalkforum")).getId();
        Activity forum = AppStart.show(forumIntent);
        // The manage screen is started only after the forum's status for fid is cached; creation
        // plus loading gets 20 seconds.
        assertTrue(TestSupport.idleUntil(() -> ForumStatusManager.getInstance().getCachedStatus(fid) != null, 20000));

        ManageGroupActivity.start(forum, fid);
        Activity manage = AppStart.show(shadowOf(forum).getNextStartedActivity());
        assertEquals(ManageGroupActivity.class, manage.getClass());
        // The loading view being hidden marks the point where the screen has finished loading.
        assertTrue(TestSupport.idleUntil(() -> !manage.findViewById(R.id.loading).isShown(), 15000));

        // Each setting row is opened by clicking its inner bar view, not the row itself.
        manage.findViewById(R.id.update_group_name).findViewById(R.id.bar).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(rename).setText("Renamed Club");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the server, not the screen, so the test passes only once the new name is stored.
        assertTrue(TestSupport.idleUntil(() -> "Renamed Club".equals(settings(fid).getJSONObject("data").optString("name")), 15000));

        manage.findViewById(R.id.delete_group).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After deletion, the settings call answers with a false top-level "status".
        assertTrue(TestSupport.idleUntil(() -> !settings(fid).getBoolean("status"), 15000));
    }

    @Test
    public void cancelledCameraChangesNoLogo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String handle = "tdircamera" + System.nanoTime() % 100000;
        android.content.Intent forumIntent = CreateGroupActivityTest.createGroup(handle, "Tdir Camera" + handle.substring(10));
        int fid = ((TapatalkForum) forumIntent.getSerializableExtra("tapatalkforum")).getId();
        Activity forum = AppStart.show(forumIntent);
        assertTrue(TestSupport.idleUntil(() -> ForumStatusManager.getInstance().getCachedStatus(fid) != null, 20000));
        ManageGroupActivity.start(forum, fid);
        Activity manage = AppStart.show(shadowOf(forum).getNextStartedActivity());
        assertTrue(TestSupport.idleUntil(() -> !manage.findViewById(R.id.loading).isShown(), 15000));
        // optString gives an empty string when there is no logo, so the comparison at the end also
        // works for a group without one.
        String logo = settings(fid).getJSONObject("data").optString("logo");

        // the camera is opened for the logo, and the user comes back without a photo
        manage.findViewById(R.id.update_group_logo).findViewById(R.id.bar).performClick();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first source starts the image-capture intent that is checked below.
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The toast count before the result is the baseline; an unchanged count afterwards means
        // the cancel showed no toast.
        int toasts = ShadowToast.shownToastCount();
        // A cancel with null data is what the screen gets when the user comes back from the camera
        // without a photo.
        shadowOf(manage).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // Runs the looper for one second so that any reaction to the result finishes before the
        // checks.
        TestSupport.idleUntil(() -> false, 1000);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(logo, settings(fid).getJSONObject("data").optString("logo"));
    }

    /**
     * Searches the dialog's whole window, since the text field sits inside its content view.
     */
    private static EditText findEdit(Dialog dialog) {
        return findEdit(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null if the tree
     * holds none.
     */
    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            // Returns as soon as a child's subtree yields a match, so later siblings are not
            // searched.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
