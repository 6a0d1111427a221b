/*
 * Shows a Tapatalk account's public profile, identified by the auid extra, in a ProfileFragment.
 * Callers use start or startForResult, passing the auid and a source tag. On back or up, unless
 * BackPressHandler takes the key, finishWithResult reports to the caller according to that source
 * and whether the user is a connected chat contact, and then the activity finishes. Results for
 * request codes 100 and 120 are forwarded to any PublicProfilesFragment on the stack.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.BackPressHandler;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.Stack;

public class PublicProfilesActivity extends BaseActivity {

    public Stack<BaseFragment> fragmentStack = new Stack<BaseFragment>();
    private BaseFragment currentFragment;
    private String targetAuid;
    private String fromSource;
    private String targetName;
    private int fromPage = 0;
    private int backPage = 0;
    private ActionBar actionBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicprofilesactivity);
        setupToolbar(findViewById(com.facebook.ads.R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        targetAuid = getIntent().getStringExtra("intent_data_targetauid");
        String fromTapatalkId = getIntent().getStringExtra("intent_data_fid");
        targetName = getIntent().getStringExtra("intent_data_targetname");
        String targetAvatar = getIntent().getStringExtra("intent_data_targetavatar");
        boolean isFromChat = getIntent().getBooleanExtra("isfromchat", false);
        fromSource = getIntent().getStringExtra("intent_data_from");
        fromPage = getIntent().getIntExtra("intent_from", 0);
        backPage = getIntent().getIntExtra("intent_backto", 0);

        // The auid extra must parse as an int, since Integer.valueOf throws NumberFormatException
        // for null or non-numeric text. The name extra is null when the activity is opened through
        // start or startForResult, which set only the auid and the source.
        showFragment(ProfileFragment.newPublicInstance(targetName, Integer.valueOf(targetAuid)));
    }

    private void finishWithResult() {
        // With no source tag no result is set, so the caller receives the default result.
        if(StringUtils.isEmpty(fromSource) )
            return;
        Intent intent;
        // For a connected chat contact the source decides the outcome. From chat,
        // AccountEntryActivity is reopened on its message tab, clearing the activities above it;
        // from the follow list or a forum profile, RESULT_OK carries a block flag and the auid.
        if(ChatManager.getInstance().isConnectedUser(targetAuid)) {
            if("data_from_caht".equals(fromSource)){
                intent = new Intent(this, AccountEntryActivity.class);
                intent.putExtra("subtab", "msg");
                intent.putExtra("chatcatroom", true);
                intent.putExtra("isFromPush", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }else if("data_from_follow_list".equals(fromSource)){
                intent = new Intent();
                intent.putExtra("tag_isblock_user", true);
                intent.putExtra("tag_block_auid", targetAuid);
                setResult(Activity.RESULT_OK, intent);
            }else if("data_from_forum_profile".equals(fromSource)){
                intent = new Intent();
                intent.putExtra("tag_isblock_user", true);
                intent.putExtra("tag_block_auid", targetAuid);
                setResult(Activity.RESULT_OK, intent);
            }
        }else {
            // For any other user the caller receives the current follow state from the
            // ProfileFragment; if the shown fragment is not a ProfileFragment, no result is set.
            if(currentFragment != null && currentFragment instanceof ProfileFragment) {
                boolean f = ((ProfileFragment) currentFragment).isFollowing();
                intent = new Intent();
                intent.putExtra("tag_user_isfollow", f);
                intent.putExtra("tag_block_auid", targetAuid);
                setResult(Activity.RESULT_OK, intent);
            }
        }

    }

    /**
     * Only the auid and source go into the intent; requestCode comes back with the result in the
     * caller's onActivityResult.
     */
    public static void startForResult(Activity activity, String targetTapaId,String from, int requestCode){
        Intent intent = new Intent(activity, PublicProfilesActivity.class);
        intent.putExtra("intent_data_targetauid", targetTapaId);
        intent.putExtra("intent_data_from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, String targetTapaId, String fromSource){
        Intent intent = new Intent(context, PublicProfilesActivity.class);
        intent.putExtra("intent_data_targetauid", targetTapaId);
        intent.putExtra("intent_data_from", fromSource);
        context.startActivity(intent);
    }

    public void showFragment(BaseFragment fragment) {
        FragmentTransaction t = getSupportFragmentManager()
                .beginTransaction();
        // The first fragment is added without hiding anything; a later fragment already registered
        // under its hashCode tag is only shown again.
        if (currentFragment==null) {

            t.add(R.id.fl_content, fragment,
                    String.valueOf(fragment.hashCode()));
            fragmentStack.add(fragment);
        } else  if (getSupportFragmentManager().findFragmentByTag(
                String.valueOf(fragment.hashCode())) != null) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 100 || requestCode == 120){
                try {
                    // Only PublicProfilesFragment instances on the stack receive the result here,
                    // and any exception they throw is printed rather than passed on; super then
                    // dispatches the result as usual.
                    for (Fragment fragment : fragmentStack) {
                        if (fragment instanceof PublicProfilesFragment)
                            fragment.onActivityResult(requestCode, resultCode, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back consumes the key, returning true, whether or not BackPressHandler handled it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (new BackPressHandler(this, null, fromPage, backPage).handleBack())
                return true;
            finishWithResult();
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up follows the same order as back (handler, then result, then finish) but returns
            // false.
            if (new BackPressHandler(this, null, fromPage, backPage).handleBack())
                return false;
            finishWithResult();
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
