/*
 * Signs in as demo, opens PurchaseVipActivity, and presses the upgrade button twice: first with
 * the yearly option chosen, then with the restore option. Each time the test expects the
 * store-connection failure toast and no VIP on the session. The screen must still be open at the
 * end, and the @After sign-out keeps this session out of other tests.
 */
package com.syledor.tapatalkpro.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.ChatSignInTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying and restoring VIP with the billing stand-in, which answers unpaid: the user stays without VIP. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseVipActivityTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones, so a signed-in session never
        // carries over.
        ChatSignInTest.signOut();
    }

    @Test
    public void buyAndRestoreStayUnpaid() throws Exception {
        ChatSignInTest.signIn("demo");
        Context app = RuntimeEnvironment.getApplication();
        Activity vip = AppStart.show(new Intent(app, PurchaseVipActivity.class));
        assertEquals(PurchaseVipActivity.class, vip.getClass());

        // The yearly option is chosen before upgradeBn is pressed, so the purchase is attempted
        // for that option.
        vip.findViewById(R.id.rb_vip_year_layout).performClick();
        vip.findViewById(R.id.upgradeBn).performClick();
        // Idling runs the posted failure handling, so the toast is present when it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.connect_play_store_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isVip());

        vip.findViewById(R.id.rb_restore_vip_layout).performClick();
        // Choosing restore relabels the same upgradeBn, so one button serves both actions
        // depending on the chosen option.
        assertEquals(app.getString(R.string.restore), ((android.widget.Button) vip.findViewById(R.id.upgradeBn)).getText().toString());
        vip.findViewById(R.id.upgradeBn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.connect_play_store_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isVip());
        // The screen must stay open after both failures so the user can try again.
        assertTrue(!vip.isFinishing());
    }
}
