/*
 * Hosts a forum user's profile in a stack of fragments. onCreate reads the target user and forum
 * from intent extras, where a parcelable ProfileParams overrides the single extras, and loads the
 * forum by id when none was passed. initProfileView then restores or creates the ProfileFragment,
 * and shows a restricted-account dialog when users view their own profile. showFragment and back
 * and up navigation share fragmentStack and currentFragment: new fragments are pushed, back pops
 * to the previous one, and the activity finishes once one fragment is left.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.activity.forum.ForumActivity;
import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.BackPressHandler;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.ActivityCallback;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.Stack;

public class ProfilesActivity extends ForumToolbarActivity implements ActivityCallback,ForumActivity{

    /**
     * These fields are static, so every instance shares them and they keep their values after the
     * activity closes; each onCreate overwrites them from the new intent.
     */
    public static String userId;
    public static String iconUsername;
    public static String userIcon;
    public Stack<BaseFragment> fragmentStack = new Stack<BaseFragment>();
    private BaseFragment currentFragment;
    private int forumId;
    private boolean isApproved = true;
    /**
     * These page values are passed to BackPressHandler on back and up; both stay 0 unless
     * ProfileParams supplies them.
     */
    private int fromPage = 0;
    private int backPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflated afterwards use it.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_coord);
        // Without an intent nothing is set up and the layout stays empty.
        if (getIntent() == null)
            return;

        String intent_tag_from = getIntent().getStringExtra("intent_tag_from");
        boolean can_upload = getIntent().getBooleanExtra("can_upload", false);
        iconUsername = getIntent().getStringExtra("iconusername");
        boolean showhead = getIntent().getBooleanExtra("showhead", false);
        boolean needGetConfig = getIntent().getBooleanExtra("need_get_config", false);
        isApproved = getIntent().getBooleanExtra("is_approved", true);
        userId = getIntent().getStringExtra("userid");
        userIcon = getIntent().getStringExtra("usericon");
        // Values in ProfileParams replace those read from the single extras above, including the
        // inherited forum field.
        OpenForumProfileBuilder.ProfileParams params = getIntent().getExtras().getParcelable("forum_profile");
        if(params != null){
            String path = params.profileUrl;
            iconUsername = params.userName;
            userId = params.userId;
            forum = params.forum;

            forumId = params.forumId;
            userIcon = params.searchName;
            showhead = params.showHeader;
            fromPage = params.tabId;
            backPage = params.page;
        }

        // A forum id of 0 means none was given, so the passed forum's id is used when there is
        // one.
        if (forumId == 0) {
            if(forum!=null)
                forumId = forum.getId();
        }
        // A missing or empty user id becomes "0".
        if (userId == null || userId.equals(""))
            userId = String.valueOf(0);

        if (forum == null) {
            // Loading is asynchronous, and initProfileView runs only when a forum comes back; when
            // the result is null, no fragment is shown.
            new ForumLoader(this).loadForum(String.valueOf(forumId), new ForumLoader.ForumCallback() {
                @Override
                public void onForumLoaded(TapatalkForum forumResult) {
                    if (forumResult != null) {
                        forum = forumResult;
                        initProfileView();
                    }
                }
            });
        }else{
            initProfileView();
        }

    }

    private void initProfileView(){
        setupToolbar(findViewById(com.facebook.ads.R.id.toolbar));

        // After a recreation the restored fragments are stacked again: the profile first, then
        // the one shown, if it is another.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof BaseFragment && (fragmentStack.isEmpty() || !restored.isHidden())) {
                fragmentStack.add((BaseFragment) restored);
                currentFragment = (BaseFragment) restored;
            }
        }
        // A new ProfileFragment is created only when no fragment was restored.
        if (currentFragment == null) {
            ProfileFragment profileFragment = ProfileFragment.newInstance(forum, iconUsername, userId, userIcon, isApproved);
            showFragment(profileFragment);
        }

        // The status dialog is considered only when the shown user id equals the signed-in user's
        // id on this forum.
        if(!StringUtils.isEmpty(userId) && forumStatus != null && userId.equals(forumStatus.getUserId())){
           showAccountStatus();
        }
    }

    private void showAccountStatus(){
        // Only these four user types produce a dialog; any other type, or null, shows nothing. The
        // single button just closes the dialog.
        if("banned".equals(forumStatus.getUserType())
                || "unapproved".equals(forumStatus.getUserType())
                || "inactive".equals(forumStatus.getUserType())
                || "validating".equals(forumStatus.getUserType())){

            String userTypeName = "";
            if ("banned".equals(forumStatus.getUserType()))
                userTypeName = (getString(R.string.forum_account_status_banned));
            else if ("unapproved".equals(forumStatus.getUserType()))
                userTypeName = (getString(R.string.forum_account_status_unapproved));
            else if ("inactive".equals(forumStatus.getUserType()))
                userTypeName = (getString(R.string.forum_account_status_inactive));
            else if ("validating".equals(forumStatus.getUserType()))
                userTypeName = (getString(R.string.forum_account_status_validating));

            AlertDialog.Builder statusDialog = new AlertDialog.Builder(this);
            statusDialog.setTitle(R.string.account_status);
            statusDialog.setMessage(userTypeName);
            statusDialog.setNegativeButton(getString(R.string.loginerrordialog_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            statusDialog.create().show();
        }
    }

    /**
     * Pops the top fragment and shows the one beneath it; with one fragment or none on the stack,
     * nothing happens.
     */
    public void styleToolbar() {
        if (fragmentStack.size() > 1) {
            fragmentStack.pop();
            showFragment(fragmentStack.peek());
        }
    }

    @Override
    public void onItemPicked(int position, Object obj) {

    }

    /**
     * Fragments are tagged by their hashCode. A fragment already added is shown without being
     * added twice, and only newly added fragments are pushed on the stack.
     */
    public void showFragment(BaseFragment fragment) {
        FragmentTransaction t = getSupportFragmentManager()
                .beginTransaction();
        // The first fragment is added without hiding anything, since none is showing yet.
        if (currentFragment==null) {

            t.add(R.id.content_frame, fragment,
                    String.valueOf(fragment.hashCode()));
            fragmentStack.add(fragment);
        } else  if (fragment.isAdded()) {
            t.hide(currentFragment);
            t.show(fragment);
        } else {
            t.add(R.id.content_frame, fragment,
                    String.valueOf(fragment.hashCode()));
            t.hide(currentFragment);
            t.show(fragment);
            fragmentStack.add(fragment);
        }
        currentFragment = fragment;
        t.commit();
    }

    @Override
    public Fragment getPrimaryFragment() {
        return null;
    }

    @Override
    public void showProgress(String msg) {

    }

    @Override
    public ForumStatus getStatus() {
        return forumStatus;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onReload() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for a request a fragment started (the avatar picker) reaches it through super.
        super.onActivityResult(requestCode, resultCode, data);
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // BackPressHandler gets the first chance; if it handles the key, the stack is left as
            // it is.
            if (new BackPressHandler(this, forum, fromPage, backPage).handleBack())
                return false;
            // With more than one fragment, the top one is popped and the previous one is shown
            // again; showFragment finds it already added and only swaps visibility.
            if (fragmentStack.size() > 1) {
                fragmentStack.pop();
                showFragment(fragmentStack.peek());
            } else {
                fragmentStack.clear();
                finish();
            }
        }
        // false is returned in every case, including when this method acted on the key.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up mirrors the back key: the handler first, then a pop or finish.
        if (item.getItemId() == android.R.id.home) {
            if (new BackPressHandler(this, forum, fromPage, backPage).handleBack())
                return false;
            if (fragmentStack.size() > 1) {
                fragmentStack.pop();
                showFragment(fragmentStack.peek());
            } else {
                fragmentStack.clear();
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
