package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import app.base.ForumToolbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A subforum with more topics than a page, refreshed from its menu, lists a page and the next once scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class TopicPagesTest {

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Talk");
        ForumStatus status = ((ForumToolbarActivity) talk).getStatus();
        String talkId = ((Subforum) talk.getIntent().getSerializableExtra("subforum")).getSubforumId();
        for (int i = 1; i <= 20; i++) {
            call(status, "new_topic", talkId, ("Topic number " + i).getBytes(), "Filler".getBytes());
        }
        assertTrue(shadowOf(talk).clickMenuItem(1008));
        ForumHomeTest.waitFor(talk, "Topic number 20");
        View row = ForumHomeTest.find(talk.getWindow().getDecorView(), "Topic number 20");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView rows = (RecyclerView) row.getParent();
        ForumListAdapter adapter = (ForumListAdapter) rows.getAdapter();
        assertFalse(lists(adapter, "Hello everyone"));

        assertTrue(TestSupport.idleUntil(() -> {
            rows.scrollToPosition(adapter.getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            return lists(adapter, "Hello everyone");
        }, 15000));
    }

    private static boolean lists(ForumListAdapter adapter, String title) {
        for (Object item : adapter.getItems()) {
            if (item instanceof Topic && title.equals(((Topic) item).getTitle())) return true;
        }
        return false;
    }

    private static void call(ForumStatus status, String method, Object... params) throws Exception {
        AtomicReference<EngineResponse> answer = new AtomicReference<>();
        new TapatalkEngine(new AbstractEngineCallback<Object>() {
            @Override
            public void onResponse(EngineResponse<Object> response) {
                answer.set(response);
            }
        }, status, RuntimeEnvironment.getApplication(), null).call(method, new ArrayList<>(Arrays.asList(params)));
        assertTrue(TestSupport.idleUntil(() -> answer.get() != null, 10000));
        assertTrue(answer.get().isSuccess());
    }
}
