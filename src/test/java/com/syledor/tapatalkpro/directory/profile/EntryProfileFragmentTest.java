package com.syledor.tapatalkpro.directory.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivity;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab of the account screen: the signed-in user's menu and signing out. */
@RunWith(RobolectricTestRunner.class)
public class EntryProfileFragmentTest {

    /**
     * Opens the account screen as the sign-in hands on to it and returns its Me tab, added the way
     * the screen adds it when the tab is not there yet.
     */
    public static EntryProfileFragment openMeTab(String user) throws Exception {
        ObEntryActivityTest.signIn(user);
        return openMeTab();
    }

    /** The Me tab of the user signed in now. */
    public static EntryProfileFragment openMeTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountEntryActivity.class);
        intent.putExtra("fromOnboarding", true);
        intent.putExtra("skip_get_user_info", false);
        AccountEntryActivity activity = Robolectric.buildActivity(AccountEntryActivity.class, intent).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EntryProfileFragment) {
                return (EntryProfileFragment) f;
            }
        }
        EntryProfileFragment me = EntryProfileFragment.newInstance(activity);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return me;
    }

    /** Clicks the shown view whose text is the given text (or its clickable parent); false when none. */
    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void meTabShowsUserAndSignsOut() throws Exception {
        EntryProfileFragment me = openMeTab("demo");
        View root = me.getView();
        assertNotNull(root);
        assertTrue(com.syledor.tapatalkpro.AppStart.texts(root, new java.util.ArrayList<String>()).contains("demo"));
        RecyclerView list = root.findViewById(R.id.profile_listview);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clickText(root, me.getString(R.string.ics_slidingmenu_signout)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(me.getActivity().isFinishing());
        assertEquals(ObEntryActivity.class.getName(),
                shadowOf(me.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
