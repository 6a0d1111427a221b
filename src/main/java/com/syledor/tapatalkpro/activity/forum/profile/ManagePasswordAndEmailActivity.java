/*
 * Hosts one account screen for a forum inside content_frame: change password, update email or
 * forgot password, picked by the OPTION extra. start() fills the intent with the forum, its id and
 * the option. onCreate looks up the forum state by that id and closes at once if none is found.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import app.base.ForumToolbarActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

public class ManagePasswordAndEmailActivity extends ForumToolbarActivity {
    /**
     * Stays 0 when the intent has no OPTION extra, which selects the change password screen.
     */
    private int option;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setupToolbar(findViewById(com.facebook.ads.R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        int aId = getIntent().getIntExtra("tapatalk_forum_id", 0);
        ForumStatus forumStatus = ForumStatusManager.getInstance().getForumStatus(aId);

        if (getIntent().hasExtra("OPTION")) {
            option = getIntent().getIntExtra("OPTION", 0);
        }
        // The check comes before any fragment is built, since the forgot password screen is given
        // the current user name from this state.
        if (null == forumStatus) {
            finish();
            return;
        }
        // option 0: change password, 1: update email, otherwise forgot password
        BaseFragment fragment = (option == 0
                ? new ChangePasswordFragment()
                : (1 == option ? new UpdateEmailFragment() : ForgetPasswordFragment.newInstance(forumStatus.getCurrentUserName())));
        showFragment(fragment);
    }

    /**
     * Callers pass 0, 1 or any other value for change password, update email or forgot password.
     */
    public static void start(Activity activity, TapatalkForum forum, int option) {
        Intent intent = new Intent(activity, ManagePasswordAndEmailActivity.class);
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("tapatalk_forum_id", forum.getId());
        intent.putExtra("OPTION", option);
        activity.startActivity(intent);
    }


    /**
     * replace keeps only one account fragment in content_frame at a time.
     */
    public void showFragment(BaseFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any open keyboard whenever the screen pauses.
        TkUtils.hideKeyboard(this);
    }
}
