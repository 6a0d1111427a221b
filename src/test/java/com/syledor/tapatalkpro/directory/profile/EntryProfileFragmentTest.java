/*
 * Exercises the Me tab of AccountEntryActivity under Robolectric. openMeTab builds the screen with
 * the extras the sign-in passes, then finds or adds an EntryProfileFragment. clickText and tapRow
 * walk the view tree to press a row by its label, and each test then takes the activity the row
 * started from the shadow of the hosting activity and shows it. Most tests first sign in through
 * ObEntryActivityTest.signIn. Some also post or read content through other tests' helpers before
 * opening the tab, so the rows have entries to list.
 */
package com.syledor.tapatalkpro.directory.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.directory.ics.MyActiveActivity;
import com.syledor.tapatalkpro.activity.directory.ics.MyHistoryActivity;
import com.syledor.tapatalkpro.activity.directory.ics.MyPhotosDetailsActivity;
import com.syledor.tapatalkpro.activity.directory.ics.MyPhotosFragment;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.activity.forum.newtopic.PollTest;
import com.syledor.tapatalkpro.activity.forum.newtopic.TopicAttachmentTest;
import com.syledor.tapatalkpro.bean.MyPhotoBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivity;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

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
        // The sign-in runs before the screen is built, so the screen built next finds a user
        // signed in.
        ObEntryActivityTest.signIn(user);
        return openMeTab();
    }

    /** The Me tab of the user signed in now. */
    public static EntryProfileFragment openMeTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountEntryActivity.class);
        // These extras match those the sign-in passes when it hands on to this screen.
        intent.putExtra("fromOnboarding", true);
        intent.putExtra("skip_get_user_info", false);
        // setup() takes the activity through create, start and resume, so any fragment the
        // activity adds on its own is present for the search below.
        AccountEntryActivity activity = Robolectric.buildActivity(AccountEntryActivity.class, intent).setup().get();
        // If the activity already holds the tab, that fragment is returned, so a second one is
        // never added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EntryProfileFragment) {
                return (EntryProfileFragment) f;
            }
        }
        EntryProfileFragment me = EntryProfileFragment.newInstance(activity);
        // commitNow adds the fragment to the content root synchronously. Idling the main looper
        // afterwards runs the work it posted, such as binding its list.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return me;
    }

    /** Clicks the shown view whose text is the given text (or its clickable parent); false when none. */
    public static boolean clickText(View view, String text) {
        // A match must be a shown TextView whose whole text equals the given text. contentEquals
        // compares characters with the CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            // Climbs from the match toward the root and clicks the first view with a click
            // listener, so a label inside a clickable row clicks the row. A parent that is not a
            // View ends the climb.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        // A matching text with no clickable ancestor falls through to here and returns false,
        // because a TextView is not a ViewGroup. Otherwise children are searched depth first, and
        // the first successful click ends the whole search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the Me tab's row with the label, scrolling to the list's end first when the row is below the screen. */
    public static void tapRow(EntryProfileFragment me, int label) {
        // The first try is made without scrolling, because a RecyclerView only holds views for
        // rows near the screen.
        if (clickText(me.getView(), me.getString(label))) return;
        RecyclerView list = me.getView().findViewById(R.id.profile_listview);
        // Scrolling to the last adapter position binds the rows at the list's end. The looper idle
        // lets that layout happen, and then the second search must succeed.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clickText(me.getView(), me.getString(label)));
    }

    @Test
    public void meTabShowsUserAndSignsOut() throws Exception {
        EntryProfileFragment me = openMeTab("demo");
        View root = me.getView();
        assertNotNull(root);
        // The signed-in user's name must appear somewhere in the tab's texts.
        assertTrue(com.syledor.tapatalkpro.AppStart.texts(root, new java.util.ArrayList<String>()).contains("demo"));
        RecyclerView list = root.findViewById(R.id.profile_listview);
        // The sign-out row sits near the end of the list, so the list is scrolled to its last item
        // before the click.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clickText(root, me.getString(R.string.ics_slidingmenu_signout)));
        // Sign-out first asks for confirmation in an AlertDialog, and only its positive button
        // goes on to sign out.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.getInstance().isLoggedIn());
        // After signing out, the host finishes and starts the onboarding entry screen.
        assertTrue(me.getActivity().isFinishing());
        assertEquals(ObEntryActivity.class.getName(),
                shadowOf(me.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the Me tab's row with the label and returns the screen it opens, shown. */
    private static Activity openRow(EntryProfileFragment me, int label) throws Exception {
        tapRow(me, label);
        // The tap only starts an activity, so its intent is taken from the host's shadow and shown
        // as a new activity.
        return AppStart.show(shadowOf(me.getActivity()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "h1200dp") // the composer's attachment strip shows on a tall screen
    public void meTabRowsListWhatTheUserPostedAndRead() throws Exception {
        ObEntryActivityTest.signIn("demo");
        // Posts a topic with a photo and then opens a help topic, so the posts, history and
        // resources rows each have something to list.
        TopicAttachmentTest.postPhotoTopic("Holiday photo");
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Help");
        // Waits for the reply's text, so the topic has loaded before the Me tab opens.
        ForumHomeTest.waitFor(ForumHomeTest.clickRow(help, "How do I change my avatar?"), "Where is the setting?");
        EntryProfileFragment me = openMeTab();

        Activity posts = openRow(me, R.string.my_posts);
        assertEquals(MyActiveActivity.class, posts.getClass());
        // Each row opens a screen titled with the row's own label.
        assertEquals(me.getString(R.string.my_posts),
                String.valueOf(((AppCompatActivity) posts).getSupportActionBar().getTitle()));
        ForumHomeTest.waitFor(posts, "Holiday photo");

        Activity history = openRow(me, R.string.my_history);
        assertEquals(me.getString(R.string.my_history),
                String.valueOf(((AppCompatActivity) history).getSupportActionBar().getTitle()));
        ForumHomeTest.waitFor(history, "How do I change my avatar?");
        // History opens the pager on its first page, while the resources row below opens the same
        // kind of pager on page 1.
        assertEquals(0, ((ViewPager) history.findViewById(R.id.my_photo_viewpager)).getCurrentItem());

        // the photos page, then its photo's details; the attachments page lists the file
        Activity resources = openRow(me, R.string.my_resourse);
        ViewPager pages = resources.findViewById(R.id.my_photo_viewpager);
        assertEquals(1, pages.getCurrentItem());
        ForumHomeTest.waitFor(resources, "beach.jpg");
        // One-slot array through which the polling lambda hands back the view it finds.
        View[] found = new View[1];
        // the photos page loads on its own: wait for its row, not only for the attachments page's file
        assertTrue(TestSupport.idleUntil(() -> {
            for (Fragment f : ((AppCompatActivity) resources).getSupportFragmentManager().getFragments()) {
                // The photos fragment may not have created its view yet, so its view is checked
                // for null on each poll.
                if (f instanceof MyPhotosFragment && f.getView() != null) found[0] = ForumHomeTest.find(f.getView(), "Holiday photo");
            }
            return found[0] != null;
        }, 10000));
        View photo = found[0];
        while (!(photo.getParent() instanceof RecyclerView)) photo = (View) photo.getParent();
        photo.performClick();
        Activity details = AppStart.show(shadowOf(resources).getNextStartedActivity());
        assertEquals(MyPhotosDetailsActivity.class, details.getClass());
        ForumHomeTest.waitFor(details, "Holiday photo");
    }

    @Test
    public void myPostsShowOneListAfterTheScreenIsRecreated() throws Exception {
        EntryProfileFragment me = openMeTab("demo");
        tapRow(me, R.string.my_posts);
        // Builds the posts screen from the intent the tap started, through a controller so that
        // recreate can be called on it.
        ActivityController<? extends Activity> posts = Robolectric.buildActivity(MyActiveActivity.class,
                shadowOf(me.getActivity()).getNextStartedActivity()).setup();
        // recreate destroys and rebuilds the activity. The check that follows needs the restored
        // fragment and any fragment added on create to add up to exactly one.
        posts.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((AppCompatActivity) posts.get()).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void historyClearedAfterTheScreenIsRecreated() throws Exception {
        ObEntryActivityTest.signIn("demo");
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Help");
        ForumHomeTest.waitFor(ForumHomeTest.clickRow(help, "How do I change my avatar?"), "Where is the setting?");
        EntryProfileFragment me = openMeTab();
        tapRow(me, R.string.my_history);
        ActivityController<? extends Activity> history = Robolectric.buildActivity(MyHistoryActivity.class,
                shadowOf(me.getActivity()).getNextStartedActivity()).setup();
        ForumHomeTest.waitFor(history.get(), "How do I change my avatar?");
        // a rotation: the pager shows the restored pages; the snackbar's clear empties the shown list
        history.recreate();
        ForumHomeTest.waitFor(history.get(), "How do I change my avatar?");
        // The snackbar shows its action label in upper case, so the clear string is upper-cased to
        // match it.
        assertTrue(clickText(history.get().getWindow().getDecorView(), me.getString(R.string.clear).toUpperCase()));
        // Passing false makes waitFor wait until the text is gone from the screen.
        ForumHomeTest.waitFor(history.get(), "How do I change my avatar?", false);
    }

    @Test
    @Config(qualifiers = "h1200dp") // the composer's attachment strip shows on a tall screen
    @SuppressWarnings("unchecked")
    public void photoDeletedInItsDetailsLeavesTheList() throws Exception {
        // two photos in one post, which share the post's time
        ObEntryActivityTest.signIn("demo");
        // Puts a photo in the media store, so the composer's attachment strip has a picture to
        // offer.
        TopicAttachmentTest.photoInMediaStore("beach.jpg");
        CreateTopicActivity create = PollTest.composer();
        RecyclerView strip = create.findViewById(R.id.create_topic_attachments);
        // Uploading needs the strip to be visible with at least one thumbnail in it.
        assertTrue(TestSupport.idleUntil(() -> strip.isShown() && strip.getChildCount() > 0, 10000));
        // Two uploads attach the same photo twice to one post.
        TopicAttachmentTest.upload(create);
        TopicAttachmentTest.upload(create);
        ((EditText) create.findViewById(R.id.create_topic_subject)).setText("Two photos");
        ((EditText) create.findViewById(R.id.create_topic_content)).setText("Both of the beach.");
        create.findViewById(R.id.newtopic_fab).performClick();
        // The composer finishes once the post has been sent.
        assertTrue(TestSupport.idleUntil(create::isFinishing, 10000));

        Activity resources = openRow(openMeTab(), R.string.my_resourse);
        MyPhotosFragment photos = null;
        for (Fragment f : ((AppCompatActivity) resources).getSupportFragmentManager().getFragments()) {
            if (f instanceof MyPhotosFragment) photos = (MyPhotosFragment) f;
        }
        // The list is a private field named items, declared on MyPhotosFragment's superclass, so
        // it is read by reflection. The reference is the fragment's own list, so its later changes
        // show here.
        java.lang.reflect.Field field = photos.getClass().getSuperclass().getDeclaredField("items");
        field.setAccessible(true);
        List<MyPhotoBean> items = (List<MyPhotoBean>) field.get(photos);
        // the post's two photos are the newest, first in the list
        assertTrue(TestSupport.idleUntil(() -> items.size() > 1 && "Two photos".equals(items.get(1).getTopicTitle()), 10000));
        // The size and the first photo's id are recorded, to check that the delete removes exactly
        // one entry and not the first.
        int count = items.size();
        String kept = items.get(0).getPhotoId();
        RecyclerView list = (RecyclerView) ((ViewGroup) photos.getView()).getChildAt(0);
        // A view holder for position 1 exists only after layout, so the test waits for it.
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 5000));
        // Opens the second entry, the other of the post's two photos.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity details = AppStart.show(shadowOf(resources).getNextStartedActivity());
        details.findViewById(R.id.delete_region).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One entry fewer with the first entry unchanged shows that only the opened photo was
        // removed, although both photos share the post's time.
        assertEquals(count - 1, items.size());
        assertEquals(kept, items.get(0).getPhotoId());
    }
}
