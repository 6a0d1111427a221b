package com.syledor.tapatalkpro.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    static void dump(View v, String ind) {
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v.isShown() ? "" : " (hidden)") + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void probe() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        TestSupport.idleUntil(() -> false, 3000);
        androidx.recyclerview.widget.RecyclerView rv = home.findViewById(com.tapatalk.kontrolkalemicomforum.R.id.recyclerview);
        System.out.println("COUNT " + rv.getAdapter().getItemCount() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 20; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(20); }
        dump(home.getWindow().getDecorView(), "");
    }
}
