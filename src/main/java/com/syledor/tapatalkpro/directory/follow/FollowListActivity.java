/*
 * Hosts the follow list screen. The static starters pack the list type, ids and item count into an
 * Intent, then start this activity or the forum variant for result with request code 100. onCreate
 * passes the Intent extras unchanged to a FollowListFragment as its arguments, and the activity
 * forwards activity results to that fragment. On back press, the fragment's result Intent goes
 * back to the caller. A permission request with code 5 either shows an explanation dialog or opens
 * the email contact list.
 */
package com.syledor.tapatalkpro.directory.follow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.directory.email_invate.EmailContactActivity;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowListActivity extends BaseActivity {
    /**
     * The fragment created in onCreate; forwarded activity results and the back-press result both
     * go through this reference.
     */
    FollowListFragment followFragment;

    /**
     * Profile following list for an account id; the caller gets the outcome in onActivityResult
     * under request code 100.
     */
    public static void startFollowingList(Activity activity, int auid, int followingCount) {
        Intent intent = new Intent(activity, FollowListActivity.class);
        intent.putExtra("follow_list_type", FollowListType.AUID_PROFILE_FOLLOWING);
        intent.putExtra("follow_list_auid", auid);
        intent.putExtra("follow_list_item_count", followingCount);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Followers counterpart of startFollowingList: same extras and request code, only the list
     * type differs.
     */
    public static void startFollowersList(Activity activity, int auid, int followersCount) {
        Intent intent = new Intent(activity, FollowListActivity.class);
        intent.putExtra("follow_list_type", FollowListType.AUID_PROFILE_FOLLOWERS);
        intent.putExtra("follow_list_auid", auid);
        intent.putExtra("follow_list_item_count", followersCount);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * allActivitiesMode picks ForumFollowListActivity instead of this class. The item count is
     * taken from likeList.size(), so likeList must not be null, and the list itself travels in the
     * extras as well.
     */
    public static void startLikesList(Activity activity, int forumId, int forumUserId,
                                      ArrayList<HashMap> likeList, boolean allActivitiesMode) {
        Intent intent;
        if (allActivitiesMode) {
            intent = new Intent(activity, ForumFollowListActivity.class);
        } else {
            intent = new Intent(activity, FollowListActivity.class);
        }
        intent.putExtra("follow_list_type", FollowListType.LIKES_LIST);
        intent.putExtra("tapatalk_forum_id", forumId);
        intent.putExtra("self_forum_user_id", forumUserId);
        intent.putExtra("follow_list_item_count", likeList.size());
        intent.putExtra("follow_list_user_map", likeList);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before any views are
        // created.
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
        // The fragment reads the list type, ids and count from the same extras the starters wrote.
        fragment.setArguments(getIntent().getExtras());
        followFragment = fragment;
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        // After a recreation a fragment may already occupy the content frame; it is replaced
        // rather than having a second one added. The tag is the new fragment's hash code, so it
        // differs each time.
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
                // Permission denial shows the dialog with type 4; the grant branch opens the
                // contact list only if both the contact check and the email check pass.
                new PermissionDialog(this, 4).show();
            } else if (StringUtils.checkContactPermission((Activity) this, (Fragment) null)
                    && StringUtils.checkEmailPermission((Activity) this, (Fragment) null)) {
                startActivity(new Intent(this, EmailContactActivity.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment gets the result before the superclass; while followFragment is still null,
        // only the superclass sees it.
        if (followFragment != null) {
            followFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if(followFragment != null) {
            // The result is set before super.onBackPressed, so it is already attached when the
            // activity finishes and the caller receives RESULT_OK with the fragment's Intent.
            setResult(Activity.RESULT_OK, followFragment.buildResultIntent());
        }
        super.onBackPressed();
    }
}
