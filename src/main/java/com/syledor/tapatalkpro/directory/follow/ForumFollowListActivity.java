/*
 * Same follow list host as FollowListActivity, but built on the forum toolbar base, and it holds
 * the starters for a forum member's followers and following lists. Each starter picks this class
 * or FollowListActivity by allActivitiesMode. It packs the forum, its id, the member id and the
 * count into the Intent, then starts it for result with code 100. onCreate passes those extras to
 * a FollowListFragment, activity results are forwarded to it, and back press returns its result
 * Intent.
 */
package com.syledor.tapatalkpro.directory.follow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.email_invate.EmailContactActivity;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class ForumFollowListActivity extends ForumToolbarActivity {
    /**
     * Set in onCreate; the permission, result and back-press paths all rely on it being the
     * fragment shown in the content frame.
     */
    FollowListFragment followFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it already applies when views are created.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setupToolbar(findViewById(com.facebook.ads.R.id.toolbar));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        FollowListFragment fragment = new FollowListFragment();
        // The fragment reads the forum, ids and count from the extras written by the starters
        // below.
        fragment.setArguments(getIntent().getExtras());
        followFragment = fragment;
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        // A fragment restored into the frame after recreation is replaced rather than having a
        // second one added; the tag is this new instance's hash code.
        if(getSupportFragmentManager().findFragmentById(R.id.content_frame) == null){
            fragmentManager.add(R.id.content_frame, followFragment, String.valueOf(followFragment.hashCode()));
        }else {
            fragmentManager.replace(R.id.content_frame, followFragment, String.valueOf(followFragment.hashCode()));
        }
        fragmentManager.commit();

        invalidateOptionsMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 5) {
            // denied: explain the permission; otherwise open the email contact list
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Unlike FollowListActivity, the explanation dialog is shown with showInForum.
                new PermissionDialog(this, 4).showInForum();
            } else if (StringUtils.checkContactPermission((Activity) this, (Fragment) null)
                    && StringUtils.checkEmailPermission((Activity) this, (Fragment) null)) {
                startActivity(new Intent(this, EmailContactActivity.class));
            }
        }
    }

    /**
     * tapatalkForum must not be null, since its id is read for the extra. The member id goes under
     * follow_list_uid here, while startForumFollowingList uses follow_list_auid, so code reading
     * the id must use the key that matches the list type.
     */
    public static void startForumFollowersList(Activity activity, TapatalkForum tapatalkForum,
                                               int authorid, int followersCount, boolean allActivitiesMode) {
        Intent intent;
        if (allActivitiesMode) {
            intent = new Intent(activity, ForumFollowListActivity.class);
        } else {
            intent = new Intent(activity, FollowListActivity.class);
        }
        intent.putExtra("follow_list_type", FollowListType.FORUM_PROFILE_FOLLOWERS);
        intent.putExtra("tapatalk_forum_id", tapatalkForum.getId());
        intent.putExtra("tapatalkforum", tapatalkForum);
        intent.putExtra("follow_list_uid", authorid);
        intent.putExtra("follow_list_item_count", followersCount);
        activity.startActivityForResult(intent, 100);

    }

    /**
     * Following counterpart of startForumFollowersList: same extras and request code, except the
     * list type and the id key follow_list_auid.
     */
    public static void startForumFollowingList(Activity activity, TapatalkForum tapatalkForum,
                                               int authorid, int followingCount, boolean allActivitiesMode) {
        Intent intent;
        if (allActivitiesMode) {
            intent = new Intent(activity, ForumFollowListActivity.class);
        } else {
            intent = new Intent(activity, FollowListActivity.class);
        }
        intent.putExtra("follow_list_type", FollowListType.FORUM_PROFILE_FOLLOWING);
        intent.putExtra("tapatalk_forum_id", tapatalkForum.getId());
        intent.putExtra("tapatalkforum", tapatalkForum);
        intent.putExtra("follow_list_auid", authorid);
        intent.putExtra("follow_list_item_count", followingCount);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment gets the result before the superclass; a result that arrives while
        // followFragment is null goes only to the superclass.
        if (followFragment != null) {
            followFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed so the result is attached when the activity finishes; a
        // caller that used the starters above gets it under code 100.
        if(followFragment != null) {
            setResult(Activity.RESULT_OK, followFragment.buildResultIntent());
        }
        super.onBackPressed();
    }
}
