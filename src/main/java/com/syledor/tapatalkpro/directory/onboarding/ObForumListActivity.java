/*
 * Shows the onboarding forum list for the keywords passed in by the previous step, loading pages
 * from ForumSearchManager as the user goes on. On the first page the first forum is marked as a
 * favorite and, for a logged-in user, followed at once. onCreate shows a valid cached list if
 * there is one; otherwise it calls loadForums, which passes its merged results to showForums.
 * goNext(true) sends favoriteForums to FollowUserLoader, and RecommendPeopleCallback either
 * finishes onboarding or opens ObRecommendPeopleActivity. goNext(false), reached from the skip
 * menu item, finishes onboarding with the interest tags only. page, loading, isEmptyResult and
 * favoriteForums are package-private and shared with the listener classes set up in onCreate.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.api.FollowUserLoader;
import com.syledor.tapatalkpro.b.account.ForumSearchManager;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.directory.feed.CardDividerDecoration;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignUtil;
import com.syledor.tapatalkpro.ui.ObNextBtnView;
import com.syledor.tapatalkpro.util.CardPositionStatus;
import com.syledor.tapatalkpro.util.ForumFollowManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.imagedownload.ImageScrollListener;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import com.syledor.tapatalkpro.directory.onboarding.OnboardingForumCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ObForumListActivity extends BaseActivity {

    ObNextBtnView nextButton;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ForumSearchAdapter adapter;
    private View loadingView;
    private TextView noDataView;
    private ArrayList<String> keywords = new ArrayList<>();
    private ArrayList<InterestTag> interestTags = new ArrayList<>();
    /**
     * Holds every page shown so far; it is cleared when page 1 arrives and handed to the adapter
     * in full after each non-empty update.
     */
    private ArrayList<TapatalkForum> loadedForums = new ArrayList<>();
    /**
     * Starts with the first forum of page 1, added by showForums; the next button is enabled only
     * while this list has at least one entry.
     */
    ArrayList<TapatalkForum> favoriteForums = new ArrayList<>();
    private TapatalkIdSignUtil progressDialog;

    /**
     * The next page to request. showForums advances it after a non-empty list, so the first
     * results move it from 1 to 2.
     */
    int page = 1;
    boolean isEmptyResult = false;
    /**
     * True from the start of loadForums until showForums runs.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.TkOnboardingGreyStyle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ob_forumlist_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setNavigationIconRes(R.drawable.app_back);
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.all_white));
        if (null != actionBar) {
            actionBar.setBackgroundDrawable(colorDrawable);
        }
        if (null != getSupportActionBar()) {
            getSupportActionBar().setTitle(R.string.ob_forum_list_title);
        }
        TapatalkTracker.getInstance().trackEvent("ob_pick_int_forum");
        ImageLoader.init(this);
        OnboardingManager.getInstance().register(this);
        recyclerView = findViewById(R.id.ob_forum_list_recycler_view);
        loadingView = findViewById(R.id.ob_forum_list_loading);
        noDataView = findViewById(R.id.ob_forum_list_result_nodata);
        nextButton = findViewById(R.id.ob_forum_list_next_btn);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ForumSearchAdapter(this);
        recyclerView.setAdapter(adapter);
        CardDividerDecoration cardDividerDecoration = new CardDividerDecoration(this, CardPositionStatus.margin_bottom);
        cardDividerDecoration.setDividerTransparent(true);
        recyclerView.addItemDecoration(cardDividerDecoration);
        recyclerView.addOnScrollListener(new ObForumListScrollListener(this));
        adapter.setListener(new ObForumListFavoriteListener(this));
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new ObForumListClickListener(this));

        addPaddedView(recyclerView);

        // Assumes the intent has extras carrying the "keyword" list and the "interest_tags" list.
        keywords = getIntent().getExtras().getStringArrayList("keyword");
        interestTags = (ArrayList<InterestTag>) getIntent().getExtras().getSerializable("interest_tags");

        ArrayList<TapatalkForum> tapatalkForumslist = null;
        String cacheKey = CacheManager.getCacheKey(this);
        // A valid cached ArrayList is shown directly, which skips the first network search.
        if (CacheManager.isValid(cacheKey)) {
            Object cacheObj = CacheManager.load(cacheKey);
            if (null != cacheObj && cacheObj instanceof ArrayList<?>) {
                try {
                    tapatalkForumslist = (ArrayList<TapatalkForum>) cacheObj;
                } catch (Exception ignored) {
                }
            }
        }

        OnboardingForumCache.getInstance().loadForums(this);

        // Falls back to a network search when the cache gave no list or StringUtils.isEmpty
        // reports it empty.
        if (StringUtils.isEmpty(tapatalkForumslist)) {
            loadForums();
        } else {
            showForums(tapatalkForumslist);
        }

        final com.nostra13.universalimageloader.core.ImageLoader imageLoader = ((TapatalkApp) getApplication()).imageLoader;
        // The image scroll listener is added only if the application provides an image loader.
        if (imageLoader != null) {
            recyclerView.addOnScrollListener(new ImageScrollListener(imageLoader, false, true));
        }
    }

    final void loadForums() {
        loading = true;
        final String keywordString = StringUtils.join(keywords);
        // Only later pages show the adapter's loading footer; the first page relies on
        // loadingView. Posting defers the adapter change to the view's message queue instead of
        // applying it inside the current call.
        if (page > 1) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setLoading(true);
                }
            });
        }
        // The page number is the only search argument that changes between calls; the others match
        // ObChooseActivity.goNext.
        new ForumSearchManager(this).searchForums(keywordString, 1, 1, "all", page, new ForumSearchManager.SearchCallback() {
            @Override
            public void onResult(ArrayList<?> categorylist, ArrayList<TapatalkForum> forumslist, String fileterString) {
                // Keeps only the TapatalkForum entries from categorylist, followed by forumslist.
                // For example, [category, A] and [B] become [A, B].
                ArrayList<TapatalkForum> list = new ArrayList<>();
                if (null != categorylist) {
                    for (Object object : categorylist) {
                        if (object instanceof TapatalkForum) {
                            list.add((TapatalkForum) object);
                        }
                    }
                }
                if (null != forumslist) {
                    list.addAll(forumslist);
                }
                showForums(list);
            }
        });
    }

    private void showForums(ArrayList<TapatalkForum> results) {
        loading = false;
        isEmptyResult = StringUtils.isEmpty(results);
        for (int i = 0; i < results.size(); i++) {
            // Only index 0 of page 1 is checked; every other forum has its favorite flag cleared.
            // For [A, B, C] on page 1, A is favorited and followed, and B and C are not.
            boolean checked = page == 1 && i < 1;
            results.get(i).setFavorite(checked);
            if (checked) {
                favoriteForums.add(results.get(i));
                followForum(results.get(i));
            }
        }
        // Page 1 replaces what is shown, and later pages append to it.
        if (page == 1) {
            loadedForums.clear();
        }
        loadedForums.addAll(results);
        loadingView.setVisibility(View.GONE);
        // When nothing at all has been loaded, the no-data view and a retry dialog appear.
        // Retrying hides that view, shows loadingView and requests the same page again, because
        // page was not advanced.
        if (StringUtils.isEmpty(loadedForums)) {
            noDataView.setVisibility(View.VISIBLE);
            TapatalkIdSignHelper.RetryCallback retryCallback = new TapatalkIdSignHelper.RetryCallback() {
                @Override
                public void onRetry() {
                    noDataView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadForums();
                }
            };
            TapatalkIdSignHelper.showRetryDialog(this, interestTags, null, null, retryCallback);
        } else {
            // page advances whenever the accumulated list is non-empty, even if this batch added
            // nothing.
            page++;
            adapter.setForums(loadedForums);
            nextButton.setEnabled(favoriteForums.size() >= 1);
        }
        if (!loading && !isEmptyResult && page == 1) {
        }
    }

    /**
     * true tracks the count, shows progress and requests users to follow from the favorite forums;
     * false tracks a skip and finishes onboarding with only interestTags.
     */
    void goNext(boolean gonext) {
        if (null == adapter) return;
        if (gonext) {
            TapatalkTracker.getInstance().trackKeyValue("ob_pick_int_forums_next", "forum_number", favoriteForums.size());
            String joinForumIds = StringUtils.joinForumIds(favoriteForums);
            // A new dialog is created for each request and stored in the field, so that onPause
            // and onResume can hide it.
            progressDialog = new TapatalkIdSignUtil(this);
            progressDialog.showProgress();

            FollowUserLoader loader = new FollowUserLoader(this);
            ArrayList<String> forumNames = new ArrayList<>();
            for (TapatalkForum forum : favoriteForums) {
                forumNames.add(forum.getName());
            }
            loader.setForumNames(forumNames);
            FollowUserLoader.FollowUsersCallback callback = new RecommendPeopleCallback(this, favoriteForums, progressDialog);
            loader.loadFollowUsers(joinForumIds, callback);
        } else {
            TapatalkTracker.getInstance().trackEvent("ob_pick_int_forums_skip");
            TapatalkIdSignHelper.finishOnboarding(this, interestTags, null, null, false);
        }
    }

    /**
     * Only logged-in users follow; the request runs on the io scheduler, its result is observed on
     * the main thread, and bindToLifecycle ties the subscription to this activity.
     */
    public void followForum(TapatalkForum tapatalkForum) {
        ForumFollowManager followManager = new ForumFollowManager(this);
        if (UserSession.getInstance().isLoggedIn()) {
            followManager.follow(tapatalkForum)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object o) {
                            Boolean isSuccess = (Boolean) o;
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 4352 is the id of the skip item added in onPrepareOptionsMenu; after skipping, the call
        // still goes on to super.
        if (item.getItemId() == 4352) {
            goNext(false);
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) progressDialog.hideProgress();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Group 0 is cleared before the item is re-added, so repeated prepares don't duplicate the
        // skip item; guests get no skip item.
        menu.removeGroup(0);
        if (!UserSession.getInstance().isGuest()) {
            MenuItem careDirectItem = menu.add(0, 4352, 0, getString(R.string.skip));
            careDirectItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog != null) progressDialog.hideProgress();

    }

    /**
     * Holds everything weakly, so a pending loader does not keep the activity alive; a result that
     * arrives after the activity is gone or finishing is ignored, and the dialog is then left as
     * it is.
     */
    private static final class RecommendPeopleCallback implements FollowUserLoader.FollowUsersCallback {
        WeakReference<ObForumListActivity> activityRef;
        WeakReference<ArrayList<TapatalkForum>> forumsRef;
        WeakReference<TapatalkIdSignUtil> progressDialogRef;

        public RecommendPeopleCallback(ObForumListActivity activity, ArrayList<TapatalkForum> forums, TapatalkIdSignUtil progressDialog) {
            this.activityRef = new WeakReference<>(activity);
            this.forumsRef = new WeakReference<>(forums);
            this.progressDialogRef = new WeakReference<>(progressDialog);
        }

        @Override
        public void onUsers(LinkedHashMap<String, ArrayList<UserBean>> users) {
            if (null == activityRef) return;
            ObForumListActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) return;
            if (null != progressDialogRef && null != progressDialogRef.get()) {
                progressDialogRef.get().hideProgress();
            }
            // forums is the activity's favoriteForums list, so it stays reachable as long as the
            // activity does.
            ArrayList<TapatalkForum> forums = null == forumsRef ? null : forumsRef.get();

            // With no users, a failure is tracked and onboarding finishes with the followed
            // forums; otherwise the tags, forums and users go to the recommend-people screen.
            if (StringUtils.isEmpty(users)) {
                TapatalkTracker.getInstance().trackEvent("ob_search_people_failed");
                TapatalkIdSignHelper.finishOnboarding(activity, null, forums, null, false);
            } else {
                Intent intent = new Intent(activity, ObRecommendPeopleActivity.class);
                intent.putExtra("interest_tags", activity.interestTags);
                intent.putExtra("following_forums", forums);
                intent.putExtra("recommend_people", users);
                activity.startActivity(intent);
            }
        }
    }
}
