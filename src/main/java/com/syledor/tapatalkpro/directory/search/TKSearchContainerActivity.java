/*
 * Runs a tabbed search screen in which one edit box drives a ViewPager of search tabs: a groups
 * tab always, plus discussion and people tabs unless the screen was opened from add-more or with
 * search_type 1. Typed text is debounced, stored in currentQuery and passed to search(). With
 * three tabs, search() first loads a SparseArray from ForumVerifier off the main thread, gives
 * entries 0 and 1 to the discussion and people tabs, and forwards the keyword to every tab.
 * runSearch() then fills suggestions with up to five tag results, or with up to five recent
 * history entries when the query is empty. The Enter or Search key saves the query to a history
 * list cached in CacheManager2 and refreshes the tabs. The shared suppressSearch flag marks a
 * query set through applyQuery(keyword, true): tabs are refreshed and the tag suggestion lookup is
 * skipped.
 */
package com.syledor.tapatalkpro.directory.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.syledor.tapatalkpro.api.InterestTagSearch;
import com.syledor.tapatalkpro.cache.CacheManager2;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.TtfTypeEditText;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TKSearchContainerActivity extends BaseActivity implements View.OnClickListener {
    public ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * This field and the three booleans below are read once from intent extras in onCreate and
     * decide which tabs exist and whether the intent's keyword is applied at start.
     */
    private String addMoreType;
    private boolean fromAddMore;
    private boolean schemeLink;
    private boolean forumFeedTrend;
    /**
     * Mirrors the keyword last passed to search(); runSearch() and the groups-tab tracking read
     * it.
     */
    private String queryKeyword = "";
    public TtfTypeEditText searchEditText;
    private View clearButton;
    private Subscription textWatchSubscription;
    private Subscription searchSubscription;
    /**
     * Ordered oldest to newest, since new entries are appended at the end; null until loaded from
     * the cache or created by the key listener.
     */
    private ArrayList<String> searchHistory;
    /**
     * Last text handled by the text watcher or applyQuery; the watcher compares against it to skip
     * repeated emissions of the same text.
     */
    private String currentQuery = "";
    /**
     * The -1 is always replaced in onCreate by the intent extra, which defaults to 0; the value 1
     * limits the screen to the groups tab.
     */
    private int searchType = -1;
    /**
     * True after applyQuery(keyword, true); it is cleared when the user types new text.
     */
    private boolean suppressSearch;
    private AppBarLayout appBarLayout;
    /**
     * Holds either one fragment (groups) or three (groups, discussions, people); index 0 is always
     * the groups tab, and search() tells the two layouts apart by size.
     */
    private List<SearchTabFragment> fragments;

    @Override
    public void onBackPressed() {
        // A soft input mode of 0 means no state or adjust flag is set on the window; only then are
        // the keyboard and focus cleared explicitly before the normal back handling.
        boolean flag = (getWindow().getAttributes().softInputMode == 0);
        if (flag) {
            TkUtils.hideKeyboard(this, searchEditText);
            searchEditText.clearFocus();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the inflated views use the chosen
        // theme.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tk_search_container);
        appBarLayout = findViewById(R.id.appbarlayout);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tab_layout);
        setupToolbar(findViewById(com.facebook.ads.R.id.toolbar));
        addMoreType = getIntent().getStringExtra("addmoretype");
        fromAddMore = getIntent().getBooleanExtra("isfromaddmore", false);
        schemeLink = getIntent().getBooleanExtra("schemelink", false);
        forumFeedTrend = getIntent().getBooleanExtra("forumfeedtrend", false);
        queryKeyword = getIntent().getStringExtra("queryKeyword");
        searchType = getIntent().getIntExtra("search_type", 0);
        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        searchEditText = findViewById(R.id.search);
        // The listener keeps only a soft reference to this activity.
        searchEditText.setOnKeyListener(new SearchKeyListener(this));
        searchEditText.setFocusable(true);
        if (!ThemeSettings.isLightTheme(this))
            searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.text_tab_unselect_color));
        List<String> titles = new ArrayList<>();
        titles.add(this.getString(R.string.uppercase_groups));
        fragments = new ArrayList<>();
        // The groups tab is built in every case and is the only tab that receives the add-more
        // arguments.
        ProfileClickHandler groupFragment = new ProfileClickHandler();
        groupFragment.activity = this;
        Bundle groupArgs = new Bundle();
        groupArgs.putBoolean("isfromaddmore", fromAddMore);
        groupArgs.putString("addmoretype", addMoreType);
        groupFragment.setArguments(groupArgs);
        fragments.add(groupFragment);
        // Discussion and people tabs are added together, so fragments always ends up with size 1
        // or 3, which search() relies on.
        if (!fromAddMore && searchType != 1) {
            titles.add(this.getString(R.string.uppercase_discussions));
            titles.add(this.getString(R.string.uppercase_people));
            SearchTabFragment discussionFragment = new DiscussionSearchFragment();
            discussionFragment.activity = this;
            fragments.add(discussionFragment);
            SearchTabFragment peopleFragment = new PeopleSearchFragment();
            peopleFragment.activity = this;
            fragments.add(peopleFragment);
        }
        SearchPagerAdapter searchPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(searchPagerAdapter);
        // A limit equal to the tab count keeps every tab's fragment alive, so hidden tabs still
        // receive keyword and result updates.
        viewPager.setOffscreenPageLimit(fragments.size());
        if (fromAddMore || searchType == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            // Tabs are cleared before being rebuilt from the adapter, one tab per page in the same
            // order as titles.
            tabLayout.removeAllTabs();
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // Tab labels are custom TextViews created below, so selection is shown by
                    // switching their colour by hand.
                    if (tab.getCustomView() instanceof TextView) {
                        ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(TKSearchContainerActivity.this, R.color.all_white));
                    }
                    switch (tab.getPosition()) {
                        case 0:
                            // Selecting the groups tab is tracked only when a keyword is present;
                            // the other two tabs are tracked on every selection.
                            if (StringUtils.isNotEmpty(queryKeyword)) {
                                TapatalkTracker.getInstance().trackEvent("explore_group_search");
                            }
                            break;
                        case 1:
                            TapatalkTracker.getInstance().trackEvent("explore_discussion_search");
                            break;
                        case 2:
                            TapatalkTracker.getInstance().trackEvent("explore_people_search");
                            break;
                    }
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (tab.getCustomView() instanceof TextView) {
                        ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(TKSearchContainerActivity.this, R.color.text_tab_unselect_color));
                    }
                }
            });
            // Replaces each default label with a bold centred TextView; titles.get(i) matches
            // because the tabs were created from the adapter in the same order. Tab 0 starts white
            // because it is selected first.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    String title = titles.get(i);
                    TextView titleView = new TextView(this);
                    titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    titleView.setText(title);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.search_tab_text_size));
                    titleView.setGravity(Gravity.CENTER);
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    titleView.setTextColor(ContextCompat.getColor(this, i == 0 ? R.color.all_white : R.color.text_tab_unselect_color));
                    titleView.setVisibility(View.VISIBLE);
                    tab.setCustomView(titleView);
                }
            }
        }
        // When opened from a trend, a scheme link or add-more, the intent's keyword is placed in
        // the box as an unsubmitted query, so suggestions still run.
        if (forumFeedTrend || schemeLink || fromAddMore) {
            if (StringUtils.isNotEmpty(queryKeyword)) {
                TapatalkTracker.getInstance().trackEvent("explore_group_search");
            }
            applyQuery(queryKeyword, false);
        } else {
            if (StringUtils.isNotEmpty(currentQuery)) {
                applyQuery(currentQuery, false);
            }
        }
        // The cast assumes the cached value is an ArrayList of strings; when nothing is cached the
        // field stays null.
        searchHistory = (ArrayList<String>) CacheManager2.getInstance(this).get("tk_search_history_v1");
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        // Deferred with post so history suggestions and the keyboard appear after the pager has
        // been attached and laid out.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                showHistorySuggestions();
                TkUtils.showKeyboard(TKSearchContainerActivity.this, searchEditText);
            }
        });
        // Bound after the initial applyQuery, so textWatchSubscription is still null there and
        // that call does not rebind. The watcher's first emission carries the current text, which
        // already equals currentQuery and is therefore ignored.
        bindSearchInput();
    }

    /**
     * Chooses between three outcomes: an empty keyword shows history, a typed keyword fetches tag
     * suggestions, and a submitted (suppressed) keyword only hides the keyboard.
     */
    private void runSearch() {
        if (StringUtils.isEmpty(queryKeyword)) {
            showHistorySuggestions();
        } else {
            if (!suppressSearch) {
                // Kept in a field so the key listener can cancel a lookup that is still running
                // when the query is submitted.
                searchSubscription = new InterestTagSearch(this).search(queryKeyword)
                        .compose(this.bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<SearchResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(SearchResult result) {
                                // Null or empty results are dropped, and onError is empty, so a
                                // failed lookup leaves the current suggestions unchanged.
                                if (result == null || StringUtils.isEmpty(result.getResults())) {
                                    return;
                                }
                                // Drops stale responses: if "cat" was requested but the box now
                                // reads "cats", the "cat" result is ignored.
                                if (searchEditText.getText().toString().equals(result.getKeyword())) {
                                    for (SearchTabFragment fragment : fragments) {
                                        // At most five suggestions are shown; a result of 8
                                        // entries is cut to its first 5, while 3 entries pass
                                        // through unchanged.
                                        fragment.setSuggestions(result.getResults().size() > 5 ? result.getResults().subList(0, 5) : result.getResults());
                                    }
                                }
                            }
                        });
            } else {
                TkUtils.hideKeyboard(this, searchEditText);
            }
        }
    }

    private void bindSearchInput() {
        // Typing "a", "ab", "abc" within 400 ms produces a single emission of "abc"; the switchMap
        // below passes each value through unchanged.
        textWatchSubscription = RxTextView.textChanges(searchEditText)
                .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .switchMap(new Func1<CharSequence, Observable<CharSequence>>() {
                    @Override
                    public Observable<CharSequence> call(CharSequence text) {
                        return Observable.just(text);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<CharSequence>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CharSequence text) {
                        // Text equal to currentQuery is skipped, so text that applyQuery has just
                        // set is not searched a second time.
                        if (!currentQuery.equals(text.toString())) {
                            // Any new typed text counts as an unsubmitted query again, so tag
                            // suggestions resume.
                            suppressSearch = false;
                            currentQuery = text.toString();
                            if (StringUtils.isEmpty(text)) {
                                clearButton.setVisibility(View.GONE);
                            } else {
                                clearButton.setVisibility(View.VISIBLE);
                            }
                            search(currentQuery);
                        }
                    }
                });
    }

    /**
     * Puts keyword in the search box and runs it; with search true the query counts as submitted:
     * the clear button is shown, the keyboard hidden and tag suggestions skipped.
     */
    public void applyQuery(String keyword, boolean search) {
        if (search) {
            if (clearButton.getVisibility() != View.VISIBLE) {
                clearButton.setVisibility(View.VISIBLE);
            }
            TkUtils.hideKeyboard(this, searchEditText);
        }
        // If the box already holds this keyword, tabs are only refreshed; suppressSearch is left
        // as it was and no new search starts.
        if (searchEditText.getText().toString().equals(keyword)) {
            if (StringUtils.notEmpty(fragments)) {
                for (SearchTabFragment fragment : fragments) {
                    fragment.refresh();
                }
            }
            return;
        }
        suppressSearch = search;
        // The watcher is detached first so setText below does not trigger it, and search() is
        // called directly instead.
        try {
            if (textWatchSubscription != null) {
                textWatchSubscription.unsubscribe();
            }
        } catch (Exception ignored) {
        }
        searchEditText.setText(keyword);
        // Moves the cursor to the end of the new text.
        searchEditText.setSelection(searchEditText.getText().toString().length());
        currentQuery = searchEditText.getText().toString();
        search(currentQuery);
        // Rebinds only if a watcher existed before, so a call made before bindSearchInput stays
        // unbound.
        if (textWatchSubscription != null) {
            bindSearchInput();
        }
    }

    private void search(final String keyword) {
        // Stored first because runSearch() and the groups-tab tracking read queryKeyword, not the
        // parameter.
        queryKeyword = keyword;
        if (StringUtils.notEmpty(fragments)) {

            // Size 3 means the full tab set; the groups-only layout takes the else branch and
            // skips ForumVerifier.
            if (fragments.size() == 3) {
                Observable.create(new ForumVerifier(this), Emitter.BackpressureMode.BUFFER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.bindToLifecycle())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object result) {
                                // Entry 0 goes to the discussion tab and entry 1 to the people
                                // tab; the groups tab gets no list here but still receives the
                                // keyword.
                                SparseArray forumsResult = (SparseArray) result;
                                for (SearchTabFragment fragment : fragments) {
                                    if (fragment instanceof DiscussionSearchFragment) {
                                        fragment.setResults((List) forumsResult.get(0));
                                    } else if (fragment instanceof PeopleSearchFragment) {
                                        fragment.setResults((List) forumsResult.get(1));
                                    }
                                    // Each tab receives the keyword after its list has been set;
                                    // submitted queries also force a refresh.
                                    fragment.search(keyword);
                                    if (suppressSearch) {
                                        fragment.refresh();
                                    }
                                }
                                // Runs once for each emission, after all tabs have been updated.
                                runSearch();
                            }
                        });
            } else {
                fragments.get(0).search(keyword);
                runSearch();
            }
        }
    }

    /**
     * Static, holding the activity only through a SoftReference, so the listener does not keep the
     * activity strongly reachable.
     */
    private static class SearchKeyListener implements View.OnKeyListener {

        private SoftReference<TKSearchContainerActivity> activityRef;

        SearchKeyListener(TKSearchContainerActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public boolean onKey(View views, int key, KeyEvent keyEvent) {
            // When the activity is gone or finishing, the key is consumed and nothing else
            // happens.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                return true;
            }
            if (key == KeyEvent.KEYCODE_ENTER || key == KeyEvent.KEYCODE_SEARCH) {
                final TKSearchContainerActivity activity = activityRef.get();
                TkUtils.hideKeyboard(activity, activity.searchEditText);
                activity.searchEditText.clearFocus();
                // remember the submitted text in the search history
                if (!StringUtils.isEmpty(activity.searchEditText.getText().toString())) {
                    if (activity.searchHistory == null) {
                        activity.searchHistory = new ArrayList<>();
                    }
                    // Removing before adding moves a repeated query to the newest position:
                    // history [a, b, c] after submitting "a" becomes [b, c, a].
                    activity.searchHistory.remove(activity.searchEditText.getText().toString());
                    activity.searchHistory.add(activity.searchEditText.getText().toString());
                    // The whole list is written back to the cache after each submit, so the
                    // history persists across launches.
                    CacheManager2.getInstance(activity).put("tk_search_history_v1", activity.searchHistory, -1);
                }
                // Cancels any tag-suggestion lookup that is still running, so late results do not
                // replace the tab contents after the submit.
                if (activity.searchSubscription != null) {
                    activity.searchSubscription.unsubscribe();
                }
                if (StringUtils.notEmpty(activity.fragments)) {
                    for (SearchTabFragment fragment : activity.fragments) {
                        fragment.refresh();
                    }
                }
            }
            // Returns false, so the edit text still receives the key after this handling.
            return false;
        }
    }

    /**
     * Works on a reversed clone so the stored list keeps its oldest-first order; history [a..g]
     * becomes [g, f, e, d, c]. Suggestions are only pushed while the box is empty.
     */
    private void showHistorySuggestions() {
        if (StringUtils.notEmpty(searchHistory)) {
            final ArrayList<String> history = (ArrayList<String>) searchHistory.clone();
            Collections.reverse(history);
            ArrayList<String> hist = history.size() > 5 ? new ArrayList<String>(history.subList(0, 5)) : history;
            if (!StringUtils.isEmpty(hist) && searchEditText.getText().toString().equals("")) {
                for (SearchTabFragment fragment : fragments) {
                    fragment.setSuggestions(hist);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.clear:
                // Resets the app bar's top margin to 0 before clearing the text.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
                if (params.topMargin != 0) {
                    params.topMargin = 0;
                }
                appBarLayout.setLayoutParams(params);
                // Clearing the text goes through the watcher, which hides the clear button and,
                // via runSearch, shows history suggestions.
                searchEditText.setText("");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clear button's background is set again on every resume.
        clearButton.setBackground(TkUtils.getDrawable(this, R.drawable.explore_search_deleteicon));
    }

    /**
     * Sets only search_type, so the other extras read in onCreate fall back to false or null.
     */
    public static void start(Context context, int currentSearchSource) {
        Intent intent = new Intent(context, TKSearchContainerActivity.class);
        intent.putExtra("search_type", currentSearchSource);
        context.startActivity(intent);
    }
}
