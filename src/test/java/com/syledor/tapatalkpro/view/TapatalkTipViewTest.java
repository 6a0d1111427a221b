/*
 * Checks the tip view on the tab customization screen. The screen opens with forum id 0 and an
 * empty tab list, and the tip must be visible and show the customization message. Clicking the
 * tip's last child must hide it. Opening the screen a second time must also show it hidden, so the
 * closed state outlasts the activity that recorded it.
 */
package com.syledor.tapatalkpro.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.activity.forum.tab.CustomizationTabsActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shared tip view on the tab customization screen: shown until closed, then not again. */
@RunWith(RobolectricTestRunner.class)
public class TapatalkTipViewTest {

    static Activity openTabs(Context app) throws Exception {
        // The screen is given forum id 0 and an empty custom tab list as extras.
        Intent intent = new Intent(app, CustomizationTabsActivity.class)
                .putExtra("tapatalk_forum_id", 0)
                .putExtra("customtablist", new ArrayList<>());
        return AppStart.show(intent);
    }

    @Test
    public void tipShowsUntilClosed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity tabs = openTabs(app);
        TapatalkTipView tip = tabs.findViewById(R.id.tip_view);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(AppStart.texts(tip, new ArrayList<String>()).contains(app.getString(R.string.customizationtab_tip_message)));

        // The last child is taken to be the close control; clicking it hides the tip at once, with
        // no idling.
        tip.getChildAt(tip.getChildCount() - 1).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        // A new activity instance still hides the tip.
        assertEquals(View.GONE, openTabs(app).findViewById(R.id.tip_view).getVisibility());
    }
}
