package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.ForumToolbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Marking an unread topic read from its card menu in a subforum; the forum no longer lists it as unread. */
@RunWith(RobolectricTestRunner.class)
public class TopicReadTest {

    @Test
    public void markReadLeavesUnreadList() throws Exception {
        Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Talk");
        ForumStatus status = ((ForumToolbarActivity) talk).getStatus();
        assertTrue(unread(status).contains("Which colour?"));
        ForumHomeTest.waitFor(talk, "Vote for the colour of the new theme.");
        View row = ForumHomeTest.find(talk.getWindow().getDecorView(), "Vote for the colour of the new theme.");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.home_card_header_layout_moreicon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        int markread = -1;
        for (int i = 0; i < items.getCount(); i++) if ("markread".equals(items.getItem(i))) markread = i;
        assertTrue(markread >= 0);
        shadowOf(menu).clickOnItem(markread);
        assertTrue(TestSupport.idleUntil(() -> talk.getString(R.string.mark_read_topic_message).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(!unread(status).contains("Which colour?"));
    }

    /** The titles of the topics the forum stand-in lists as unread for the user. */
    private static String unread(ForumStatus status) throws Exception {
        AtomicReference<EngineResponse> answer = new AtomicReference<>();
        ArrayList<Object> params = new ArrayList<>();
        params.add(0);
        params.add(19);
        new TapatalkEngine(new AbstractEngineCallback<Object>() {
            @Override
            public void onResponse(EngineResponse<Object> response) {
                answer.set(response);
            }
        }, status, RuntimeEnvironment.getApplication(), null).call("get_unread_topic", params);
        assertTrue(TestSupport.idleUntil(() -> answer.get() != null, 10000));
        StringBuilder titles = new StringBuilder();
        for (Object topic : (Object[]) ((HashMap) answer.get().getResponse()).get("topics")) {
            titles.append(new String((byte[]) ((HashMap) topic).get("topic_title"))).append('\n');
        }
        return titles.toString();
    }
}
