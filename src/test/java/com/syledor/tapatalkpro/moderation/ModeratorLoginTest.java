package com.syledor.tapatalkpro.moderation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.TestSupport;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forum that wants moderators to log in as moderator first: deleting a topic asks for it, then deletes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ModeratorLoginTest {

    private static final String AVATAR = "How do I change my avatar?";

    @Test
    public void deleteAsksForModeratorLogin() throws Exception {
        TestSupport.servers().forum.modLoginRequired = true;
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("admin")), "Help");
        ForumHomeTest.waitFor(help, AVATAR);
        View row = ForumHomeTest.find(help.getWindow().getDecorView(), AVATAR);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.home_card_header_layout_moreicon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), "moderate");
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), help.getString(R.string.ForumMenuAdapter_topic_menu_delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(TestSupport.idleUntil(() -> help.getString(R.string.login_mod_dialog_title)
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())), 10000));
        AlertDialog login = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        field(login.getWindow().getDecorView()).setText("admin");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Object[] hits = (Object[]) call(help, "search_topic", "avatar".getBytes(), 0, 19).get("topics");
        String topicId = (String) ((HashMap) hits[0]).get("topic_id");
        assertTrue(TestSupport.idleUntil(() -> Boolean.TRUE.equals(call(help, "get_thread", topicId, 0, 19).get("is_deleted")), 10000));
    }

    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(AlertDialog menu, String item) {
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equalsIgnoreCase(String.valueOf(items.getItem(i)))) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no '" + item + "' in the menu");
    }

    /** Sends one call through the app's engine and returns the forum's answer. */
    private static HashMap call(Activity screen, String method, Object... params) throws Exception {
        AtomicReference<EngineResponse> answer = new AtomicReference<>();
        new TapatalkEngine(new AbstractEngineCallback<Object>() {
            @Override
            public void onResponse(EngineResponse<Object> response) {
                answer.set(response);
            }
        }, ((ForumToolbarActivity) screen).getStatus(), RuntimeEnvironment.getApplication(), null)
                .call(method, new ArrayList<>(Arrays.asList(params)));
        assertTrue(TestSupport.idleUntil(() -> answer.get() != null, 10000));
        return (HashMap) answer.get().getResponse();
    }
}
