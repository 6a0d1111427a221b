/*
 * Hosts one forum page, chosen by the "page_type" intent extra, and keeps its own stack of
 * fragments so that back navigation can unwind them. onCreate reads the extras and then does one
 * of two things: it shows a web page at once, or it waits for the forum status (reloading it off
 * the main thread when it is missing) and calls initContentFragment to pick the first fragment.
 * showFragment adds a fragment or reuses one by class name, hides the previous top and pushes the
 * new one. styleToolbar, reached from both the back key and the toolbar home button, pops the
 * stack.
 */
package com.syledor.tapatalkpro.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.forum.conversation.ConversationFragment;
import com.syledor.tapatalkpro.forum.home.people.PeopleOnlineFragment;
import com.syledor.tapatalkpro.forum.pm.PrivateMessageFragment;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.WebPageFragment;
import com.syledor.tapatalkpro.forumhome.NotificationFragment;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;

import java.util.Stack;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForumMenuActivity extends ForumToolbarActivity {

    /**
     * First page created by initContentFragment or the web page branch; it is also kept so that
     * permission results reach it after other pages are pushed on top.
     */
    public Fragment contentFragment;
    /**
     * Fragment on top of the stack, moved by showFragment when pushing and by styleToolbar when
     * popping.
     */
    public Fragment currentFragment;
    /**
     * The top of the stack is the visible fragment; showFragment hides the one below before
     * pushing.
     */
    private Stack<Fragment> fragmentStack;
    private int pageType;
    /**
     * Set from the "isFromPush" extra; when true and a forum status exists, leaving the last page
     * opens the sliding menu for the forum instead of only finishing.
     */
    private boolean fromPush = false;


    // Pops the fragment stack; when nothing is left, a push-opened page returns to the forum
    public void styleToolbar() {
        // With one page or none there is nothing to pop back to, so the outer else branches choose
        // how to leave the activity.
        if (fragmentStack != null && fragmentStack.size() > 1) {

            Fragment fragment = fragmentStack.peek();
            fragmentStack.pop();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment topFragment = null;
            if (fragmentStack.size() != 0) {
                topFragment = fragmentStack.peek();
            }

            if (topFragment != null) {
                // Removing rather than hiding frees the popped fragment's class-name tag, so a
                // later showFragment of the same class adds a fragment again.
                transaction.remove(fragment);
                transaction.show(topFragment);
                // The keyboard is hidden only when the popped fragment had a view that could have
                // held focus.
                if (fragment.getView() != null) {
                    TkUtils.hideKeyboard(ForumMenuActivity.this);
                }
                transaction.commit();
                currentFragment = topFragment;


            } else {
                if (fromPush && getStatus() != null) {
                    openSlidingMenu();
                }
            }

        } else if (fromPush && getStatus() != null) {
            openSlidingMenu();
        } else {
            // A single page that was not opened from a push, or that has no forum status, simply
            // closes the activity.
            finish();
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses it.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(com.tapatalk.kontrolkalemicomforum.R.layout.layout_forum_menu_activity);
        setupToolbar(findViewById(com.facebook.ads.R.id.toolbar));
        fragmentStack = new Stack<>();
        pageType = getIntent().getIntExtra("page_type", 0);
        fromPush = getIntent().getBooleanExtra("isFromPush", false);

        // Page type 667 needs no forum status: the page is built from the "url" and "title" extras
        // alone.
        if (pageType == 667) {
            contentFragment = WebPageFragment.newInstance(getIntent().getStringExtra("url"), getIntent().getStringExtra("title"));
            showFragment(contentFragment);
        } else {
            if (getForum() != null) {
                // Without a loaded status the forum is reloaded on an io thread and the result is
                // delivered on the main thread to a ForumLoadedSubscriber that holds this
                // activity; with no forum at all, nothing is shown.
                if (getStatus() == null) {
                    reloadForum(getForum()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ForumLoadedSubscriber(this));
                } else {
                    initContentFragment();
                }
            }
        }
    }

    private void openSlidingMenu() {
        Intent intent = new Intent();
        intent.setClass(ForumMenuActivity.this, SlidingMenuActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the current task, so the sliding menu starts as
        // the root, and finish() then ends this activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("tapatalk_forum_id", getStatus().getId());
        intent.putExtra("shortcut", true);
        intent.putExtra("fromNotificationGroup", true);
        if (getStatus().tapatalkForum != null)
            intent.putExtra("forum", getStatus().tapatalkForum);
        startActivity(intent);
        finish();
    }

    /**
     * Maps pageType to the first fragment. Each case stores the fragment in contentFragment before
     * showing it. The default case shows an existing contentFragment again, or does nothing when
     * there is none.
     */
    final void initContentFragment() {
        switch (pageType) {
            case 233:
                Fragment fragment = PrivateMessageFragment.newInstance(getStatus());
                contentFragment = fragment;
                showFragment(fragment);
                break;
            case 13:
                Fragment notificationFragment = NotificationFragment.newInstance(1094, getStatus());
                contentFragment = notificationFragment;
                showFragment(notificationFragment);
                break;
            case 666:
                Fragment peopleOnlineFragment = PeopleOnlineFragment.newInstance(forumStatus);
                contentFragment = peopleOnlineFragment;
                showFragment(peopleOnlineFragment);
                break;
            case 2333:
                contentFragment = ConversationFragment.newInstance(getStatus());
                showFragment(contentFragment);
                break;
            default:
                if (contentFragment != null) {
                    showFragment(contentFragment);
                }
                break;

        }
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fragments are tagged by simple class name, so a class whose tag is already present in
        // the manager is not added a second time.
        if (getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName()) == null)
            transaction.add(com.tapatalk.kontrolkalemicomforum.R.id.container, fragment, fragment.getClass().getSimpleName());
        if (fragmentStack.size() > 0) {
            transaction.hide(fragmentStack.peek());
        }
        transaction.show(fragment);
        fragmentStack.push(fragment);
        // commitAllowingStateLoss does not throw when this runs after the activity's state was
        // saved; the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // The back key uses the same pop-or-leave logic as the toolbar home button.
        styleToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow is handled as back and consumed here, so the superclass does
        // not see it.
        if (item.getItemId() == android.R.id.home) {
            styleToolbar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each fragment gets the result once: when only the first page is shown, both fields hold
        // the same fragment.
        if (null != contentFragment) {
            contentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (null != currentFragment && currentFragment != contentFragment) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
