/*
 * Activity that finds one subforum, opens it, and then hosts a stack of fragments in a single
 * container. It is started with a forum plus a subforum object, id or name. Once a forum status is
 * available, reloaded first if needed, loadSubforum looks the subforum up in the local database.
 * An id or name that is not found triggers one batch refresh of the forum, and a later miss shows
 * a no-permission view. Back and home pop the fragment stack and finish when one or none is left.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.account.ForumBatchRefresher;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.HashMap;
import java.util.Stack;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubForumActivity extends ForumToolbarActivity {

    private BaseFragment currentFragment;
    /**
     * Fragments added through showFragment, in order. The last entry is the one shown after
     * styleToolbar drops the current fragment.
     */
    private Stack<BaseFragment> fragmentStack = new Stack<>();
    /**
     * Read from the intent_backto extra. A value of 16 makes leaving the activity open the forum's
     * main screen before finishing.
     */
    private int backToId = 0;
    private TextView messageText;
    private ProgressDialog progressDialog;
    private View emptyView;
    private Subforum subforum;
    private String subforumId;
    private String subforumName;
    /**
     * Set once a batch refresh has been requested, so a later miss counts as final instead of
     * triggering another refresh. The value is saved across recreation.
     */
    private boolean hasFetchedData;
    /**
     * Guards showSubforum so the subforum is opened at most once per load cycle. The value is
     * saved across recreation.
     */
    boolean hasOpenedSubforum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_framelayout);
        emptyView = findViewById(R.id.nodata_view);
        messageText = findViewById(R.id.message_text);
        if (savedInstanceState != null) {
            hasFetchedData = savedInstanceState.getBoolean("HAS_FETCH_DATA");
            hasOpenedSubforum = savedInstanceState.getBoolean("HAS_OPEN_SUBFORUM");
        }
        // Each static starter sets one of these three extras, and loadSubforum checks them in the
        // order object, id, name.
        subforum = (Subforum) getIntent().getSerializableExtra("subforum");
        subforumId = getIntent().getStringExtra("subforum_id");
        subforumName = getIntent().getStringExtra("subforum_name");
        backToId = getIntent().getIntExtra("intent_backto", 0);
        setupToolbar(findViewById(R.id.toolbar));
        showProgress();
        // Without a forum status, the forum is reloaded off the main thread first. Without a forum
        // either, there is nothing to look up, so the activity closes.
        if (getStatus() == null) {
            if (getForum() != null) {
                reloadForum(getForum())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<ForumStatus>bindToLifecycle())
                        .subscribe(new Subscriber<ForumStatus>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Only a TkRxException shows a message; any error closes the activity.
                                try {
                                    if (e instanceof TkRxException) {
                                        TkRxException error = (TkRxException) e;
                                        Toast.makeText(SubForumActivity.this, error.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                    finish();
                                } catch (Exception ignored) {
                                }

                            }

                            @Override
                            public void onNext(ForumStatus forumStatus) {
                                // A freshly reloaded forum starts a new load cycle, so both guards
                                // are cleared before the lookup.
                                hasFetchedData = false;
                                hasOpenedSubforum = false;
                                loadSubforum(false);

                            }
                        });
            } else {
                finish();
            }
        } else {
            // A status is already at hand, so the forum is taken from it. The guards are cleared
            // only on a first launch, so a restored activity keeps its saved progress.
            setForum(getStatus().tapatalkForum);
            if (savedInstanceState == null) {
                hasFetchedData = false;
                hasOpenedSubforum = false;
            }
            loadSubforum(false);
        }


    }

    /**
     * Handles two kinds of bus events. A login for this forum restarts the lookup with the
     * refreshed status, and a category-subforum event for this forum retries the lookup.
     */
    @Override
    public void onEvent(EventMessage msg) {
        if ("com.tapatalk.kontrolkalemicomforum|login_request".equals(msg.getAction())
                || "com.tapatalk.kontrolkalemicomforum|login_mode_request".equals(msg.getAction())) {
            int forumid = msg.getInt("forumid");
            // Events for other forums are ignored. The status is fetched again by id so the lookup
            // runs with the post-login state.
            if (forumStatus != null && forumStatus.getId() == forumid) {
                forumStatus = ForumStatusManager.getInstance().getForumStatusById(forumid);
                // The lookup restarts only while no fragment has been shown, and hasFetchedData is
                // cleared so a new batch refresh is allowed.
                if (StringUtils.isEmpty(fragmentStack)) {
                    emptyView.setVisibility(View.GONE);
                    hasFetchedData = false;
                    showProgress();
                    loadSubforum(false);
                }
            }
        } else if ("com.tapatalk.kontrolkalemicomforum|get_category_subforum".equals(msg.getAction())) {
            HashMap<String, Object> params = msg.getParams();
            // The event's tapatalk_forumid is compared with the string forum id. The is_from_cache
            // parameter is then cast to a boolean, so it must be present.
            if (forumStatus != null && forumStatus.getForumId().equals(params.get("tapatalk_forumid"))) {
               loadSubforum((boolean)params.get("is_from_cache"));
            }
        }

    }

    /**
     * Hands the found subforum to showSubforum, requests a one-time batch refresh, or shows the
     * no-permission view. A cache-sourced retry that still misses returns quietly and leaves the
     * progress dialog up. For example, when opened by id with nothing cached, the first call
     * starts a refresh; a later call that misses with isFromCache false shows no permission.
     */
    private void loadSubforum(boolean isFromCache) {

        if (subforum != null) {
            // A passed object is matched by forum and subforum id first. If that fails and its
            // forum-data flag is false, it is matched by name.
            Subforum subforumInDb = DaoManager.getSubforumDao().getSubforumById(forumStatus.tapatalkForum.getId(), subforum.getSubforumId());
            if (subforumInDb == null && !subforum.getForumData()) {
                subforumInDb = DaoManager.getSubforumDao().getSubforumByName(forumStatus.getId(), subforum.getName());
            }
            // With no database match, the passed object is used as is. With a match, the stored
            // copy is used but takes the passed object's subscription state.
            if (subforumInDb == null) {
                subforumInDb = subforum;
            }else{
                subforumInDb.setSubscribe(subforum.isSubscribe());
            }
            showSubforum(subforumInDb);
        } else {
            if (subforumId != null) {
                Subforum subforumInDb = DaoManager.getSubforumDao().getSubforumById(forumStatus.tapatalkForum.getId(), subforumId);
                if (subforumInDb != null) {
                    showSubforum(subforumInDb);
                } else {
                    // An id that is not in the database triggers one batch refresh, and a later
                    // loadSubforum call, such as from the category event, checks again.
                    if (!hasFetchedData){
                        new ForumBatchRefresher(this).openForum(this, forumStatus, true, false);
                        hasFetchedData = true;
                    }else{
                        if (isFromCache)
                            return;
                        showNoPermission();
                    }
                }
            } else if (subforumName != null) {
                if (!hasFetchedData){
                    new ForumBatchRefresher(this).openForum(this, forumStatus, true, false);
                    hasFetchedData = true;
                }else{
                    Subforum subforumInDb = DaoManager.getSubforumDao().getSubforumByName(forumStatus.getId(), subforumName);
                    if (subforumInDb != null) {
                        showSubforum(subforumInDb);
                    } else {
                        if (isFromCache)
                            return;
                        showNoPermission();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    void showSubforum(Subforum subforum) {
        dismissProgressIfShowing();
        // Only the first call per load cycle opens anything, and later calls just dismiss the
        // progress dialog. The opener gets a login callback built from this activity and the
        // subforum.
        if (forumStatus != null && subforum != null && !hasOpenedSubforum) {
            hasOpenedSubforum = true;
            SubforumOpener opener = new SubforumOpener(this, forumStatus);
            opener.callback = new SubForumActivityLoginCallback(this, subforum);
            opener.openSubforum(subforum);
        }

    }

    private void dismissProgressIfShowing() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private void showNoPermission() {
        dismissProgressIfShowing();
        emptyView.setVisibility(View.VISIBLE);
        // Guests get a tappable empty view that starts a login, with a highlighted login prompt on
        // a new line. Logged-in users get plain text and no click handler.
        if (!getStatus().isLogin()) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ForumLoginHelper(SubForumActivity.this).login(forumStatus, null);
                }
            });
            String loginText = getString(R.string.onboarding_login);
            CharSequence sequence = TextUtils.concat(getString(R.string.no_permission_for_subforum), "\n",
                    StringUtils.highlightText(loginText, ContextCompat.getColor(this, R.color.text_blue_14B6DA)));
            messageText.setText(sequence);
        } else {
            emptyView.setOnClickListener(null);
            messageText.setText(R.string.no_permission_for_subforum);
        }
    }

    private void showProgress() {
        // The dialog is built once and reused, so repeated calls from onCreate and onEvent show
        // the same dialog instead of stacking new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void startWithSubforum(Activity fromActivity, TapatalkForum forum, Subforum subforum) {
        Intent intent = new Intent(fromActivity, SubForumActivity.class);
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("subforum", subforum);
        fromActivity.startActivity(intent);
        StringUtils.applyTransition(fromActivity);
    }

    public static void startWithSubforumId(Activity fromActivity, TapatalkForum forum, String subforumId) {
        Intent intent = new Intent(fromActivity, SubForumActivity.class);
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("subforum_id", subforumId);
        fromActivity.startActivity(intent);
        StringUtils.applyTransition(fromActivity);
    }

    public static void startWithSubforumName(Activity fromActivity, TapatalkForum forum, String subforumName) {
        Intent intent = new Intent(fromActivity, SubForumActivity.class);
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("subforum_name", subforumName);
        fromActivity.startActivity(intent);
        StringUtils.applyTransition(fromActivity);
    }

    /**
     * Opens by id and sets the back target to 16, so leaving the subforum opens the forum's main
     * screen.
     */
    public static void startWithSubforumIdAndBackTo(Activity fromActivity, TapatalkForum forum, String categoryId) {
        Intent intent = new Intent(fromActivity, SubForumActivity.class);
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("subforum_id", categoryId);
        intent.putExtra("subforum_id", categoryId);
        intent.putExtra("intent_backto", 16);
        fromActivity.startActivity(intent);
        StringUtils.applyTransition(fromActivity);
    }

    /**
     * Handles back and home. With more than one fragment stacked, the current one is dropped from
     * the stack and the new top is shown. Otherwise the stack is emptied and the activity
     * finishes, opening the forum first when the back target is 16. For example, with stack [A, B]
     * and B current, the stack becomes [A] and A is shown.
     */
    public void styleToolbar() {
        if (fragmentStack.size() > 1) {
            fragmentStack.remove(currentFragment);
            BaseFragment fragment = fragmentStack.get(fragmentStack.size() - 1);
            if (fragment != null)
                showFragment(fragment);
        } else {
            fragmentStack.clear();
            if (backToId == 16) {
                getForum().openTapatalkForum(this);
            }
            finish();
        }
    }


    /**
     * Shows a fragment in fl_content and hides the current one. A fragment not yet in the manager
     * is added with its hash code as tag and pushed on the stack. One already added is only shown
     * again, which is how styleToolbar returns to an earlier fragment.
     */
    public void showFragment(BaseFragment fragment) {
        if (isFinishing())
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment == null) {
            transaction.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_not_move, 0, 0);
            transaction.add(R.id.fl_content, fragment, String.valueOf(fragment.hashCode()));
            fragmentStack.add(fragment);
        } else {
            transaction.setCustomAnimations(R.anim.fragment_slide_not_move, R.anim.fragment_slide_right_exit, 0, 0);
            if (fragmentManager.findFragmentByTag(String.valueOf(fragment.hashCode())) == null) {
                transaction.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_not_move, 0, 0);
                transaction.add(R.id.fl_content, fragment, String.valueOf(fragment.hashCode()));
                transaction.hide(currentFragment);
                transaction.show(fragment);
                fragmentStack.add(fragment);
            } else {
                transaction.hide(currentFragment);
                transaction.show(fragment);
            }
        }
        // styleToolbar relies on this field to know which fragment to drop from the stack.
        currentFragment = fragment;
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            overridePendingTransition(R.anim.activity_not_move, R.anim.activity_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1 and 2 are passed on, and only when the current fragment is a
        // SubforumFragment.
        if (requestCode == 1 || requestCode == 2) {
            if (currentFragment != null && currentFragment instanceof SubforumFragment) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            styleToolbar();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            styleToolbar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("HAS_FETCH_DATA", hasFetchedData);
        outState.putBoolean("HAS_OPEN_SUBFORUM", hasOpenedSubforum);
        super.onSaveInstanceState(outState);
    }

}
