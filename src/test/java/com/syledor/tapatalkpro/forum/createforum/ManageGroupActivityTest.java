package com.syledor.tapatalkpro.forum.createforum;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;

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
        URL url = new URL(TestSupport.servers().directoryUrl + "/api/forum/get_settings?fid=" + fid);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void renameAndDeleteGroup() throws Exception {
        String handle = "tdirmanage" + System.nanoTime() % 100000;
        android.content.Intent forumIntent = CreateGroupActivityTest.createGroup(handle, "Tdir Manage" + handle.substring(10));
        int fid = ((TapatalkForum) forumIntent.getSerializableExtra("tapatalkforum")).getId();
        Activity forum = AppStart.show(forumIntent);
        assertTrue(TestSupport.idleUntil(() -> ForumStatusManager.getInstance().getCachedStatus(fid) != null, 20000));

        ManageGroupActivity.start(forum, fid);
        Activity manage = AppStart.show(shadowOf(forum).getNextStartedActivity());
        assertEquals(ManageGroupActivity.class, manage.getClass());
        assertTrue(TestSupport.idleUntil(() -> !manage.findViewById(R.id.loading).isShown(), 15000));

        manage.findViewById(R.id.update_group_name).findViewById(R.id.bar).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(rename).setText("Renamed Club");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> "Renamed Club".equals(settings(fid).getJSONObject("data").optString("name")), 15000));

        manage.findViewById(R.id.delete_group).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> !settings(fid).getBoolean("status"), 15000));
    }

    private static EditText findEdit(Dialog dialog) {
        return findEdit(dialog.getWindow().getDecorView());
    }

    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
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
