/*
 * Runs a tabbed search screen for a forum: the channel extra picks which search tabs the ViewPager
 * shows, and one search box drives all of them. onCreate finds the views and reads the launch
 * extras. Once a ForumStatus is available, initSearch builds the fragments and tabs, wires the
 * input and creates a debounced query stream. Typing updates query, asks for up to five
 * suggestions and clears the submitted flag. Enter, the search key or a launch keyword sets the
 * flag and pushes the query, which after 300 ms reaches only the fragment on the current tab.
 * Search history lives in a cached list, oldest first, and is shown newest first, capped at five.
 */
package com.syledor.tapatalkpro.forum.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.base.ForumToolbarActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.api.InterestTagSearch;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.CacheManager2;
import com.syledor.tapatalkpro.directory.search.SearchResult;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.TtfTypeEditText;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class ForumSearchActivity extends ForumToolbarActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this screen and read by the static nested
     * listeners. It becomes true after Enter, the search key or a launch keyword, and false on
     * text edits and in initSearch. Fragments receive it with each search, and tab changes re-run
     * the query only while it is true.
     */
    public static boolean isSubmitted = false;

    private ViewPager viewPager;
    /**
     * Every onNext is debounced by 300 ms and then handed to the fragment at the pager's current
     * position, so a burst of emissions runs one search with the last value.
     */
    private PublishSubject<String> querySubject;
    public TtfTypeEditText searchInput;
    private View clearButton;
    /**
     * An index in this list equals the pager position and the index into tabTitles; setupTabs
     * fills both lists in the same order.
     */
    private List<BaseSearchFragment> fragments;
    private String hint;
    private String subforumId;
    /**
     * Text last taken by the watcher or set as a keyword; this is what the stream emits, and it is
     * saved across recreation under search_keyword.
     */
    private String query;
    /**
     * Stored oldest first under the cache key subforum_search_history_v1; saveSearchHistory moves
     * a repeated entry to the end rather than adding it twice.
     */
    private ArrayList<String> searchHistory;
    private List<String> tabTitles;
    private TabLayout tabLayout;
    private String threadId;
    private String channel;
    TabPagerAdapter pagerAdapter;
    /**
     * Read from search_keyword. When non-empty, it is submitted in initSearch and stops onCreate
     * from showing the keyboard.
     */
    private String initialKeyword;

    /**
     * Empties the in-memory list, writes the empty list back under the same key, then tells every
     * tab to drop what it shows. If history was never loaded, nothing happens.
     */
    public void clearSearchHistory() {
        if (searchHistory != null) {
            searchHistory.clear();
            CacheManager2.getInstance(this).put("subforum_search_history_v1", searchHistory, -1);
            for (BaseSearchFragment fragment : fragments) fragment.clearResults();
        }
    }

    /**
     * For channel_global or channel_member on a full forum this gives five tabs: 0 forums, 1
     * topics (type 0), 2 posts, 3 titles (type 2), 4 members. Lite mode drops the forums tab and
     * its title, so every later tab moves down one. channel_subforum gives three tabs and
     * channel_thread gives one.
     */
    public void setupTabs() {
        if (channel.equals("channel_global") || channel.equals("channel_member")) {
            if (!forum.isLiteMode()) fragments.add(new ForumSearchFragment());
            fragments.add(ForumSearchResultFragment.createInstance(subforumId, threadId, 0));
            fragments.add(SearchTopicsFragment.newInstance(subforumId, threadId));
            fragments.add(ForumSearchResultFragment.createInstance(subforumId, threadId, 2));
            fragments.add(new PmSearchFragment());
            if (!forum.isLiteMode()) tabTitles.add(getString(R.string.upper_forums));
            tabTitles.add(getString(R.string.search_tab_topics));
            tabTitles.add(getString(R.string.search_tab_posts));
            tabTitles.add(getString(R.string.search_tab_titles));
            tabTitles.add(getString(R.string.search_tab_members));
        } else if (channel.equals("channel_subforum")) {
            fragments.add(ForumSearchResultFragment.createInstance(subforumId, threadId, 0));
            fragments.add(SearchTopicsFragment.newInstance(subforumId, threadId));
            fragments.add(ForumSearchResultFragment.createInstance(subforumId, threadId, 2));
            tabTitles.add(getString(R.string.search_tab_topics));
            tabTitles.add(getString(R.string.search_tab_posts));
            tabTitles.add(getString(R.string.search_tab_titles));
        } else if(channel.equals("channel_thread")){
            fragments.add(SearchTopicsFragment.newInstance(subforumId, threadId));
            tabTitles.add(getString(R.string.search_tab_posts));
            // A single posts tab needs no tab strip.
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the watcher and key listener and loads the saved history. The hint is built from
     * the menu_search string, a space, the extra hint (or the forum name when that is empty) and
     * three dots. Hint colour depends on whether a forum theme is present and enabled; focus is
     * requested last so the box takes input.
     */
    public void setupSearchInput() {
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnKeyListener(new SearchKeyListener(this));
        searchInput.setFocusable(true);

        // When this is null, saveSearchHistory and getSearchHistory create the list lazily.
        searchHistory = (ArrayList<String>) CacheManager2.getInstance(this).get("subforum_search_history_v1");
        String hintText = StringUtils.isEmpty(hint) ? getForum().getName() : hint;
        searchInput.setHint(getString(R.string.menu_search) + " " + hintText + "...");

        if (ThemeManager.getInstance().hasForumTheme(activity) && ThemeSettings.isThemeEnabled(this)){
            searchInput.setHintTextColor(ContextCompat.getColor(this, R.color.text_gray_6e));
        }else {
            searchInput.setHintTextColor(ContextCompat.getColor(this, R.color.forum_search_hint_text_color));
        }

        searchInput.setTextColor(ThemeManager.getInstance().getTextColor(this));

        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
    }

    /**
     * Needs the adapter already set on the pager, because setupWithViewPager builds one tab per
     * adapter page; the loop below then looks up tabTitles by that same index.
     */
    public void setupTabLayout() {
        tabLayout.setBackgroundColor(ThemeManager.getInstance().getTabBackgroundColor(this));
        ThemeManager.getInstance().styleTabLayout(this, tabLayout);
        tabLayout.setSelectedTabIndicatorColor(ThemeManager.getInstance().getIndicatorColor(activity));

        // The five- or four-tab sets scroll and stay centred; the shorter sets fill the width.
        if (channel.equals("channel_global") || channel.equals("channel_member")) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Custom views are set later in this method, so the instanceof check skips any tab
                // that has none.
                if (tab.getCustomView() instanceof  TextView) ((TextView)tab.getCustomView()).setTextColor(
                        ThemeManager.getInstance().getSelectedTabTextColor(ForumSearchActivity.this));
                viewPager.setCurrentItem(tab.getPosition());
                // Re-running the submitted query lets the newly shown tab search the same text;
                // before a submit, switching tabs runs nothing.
                if (isSubmitted) querySubject.onNext(query);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof  TextView) ((TextView)tab.getCustomView()).setTextColor(
                        ThemeManager.getInstance().getUnselectedTabTextColor(ForumSearchActivity.this));
            }
        });

        // Each label is replaced with a bold single-line TextView so the listener above can switch
        // its colour. Tab 0 starts coloured as selected because the pager starts on page 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                String title = tabTitles.get(i);
                TextView tv = new TextView(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(params);
                tv.setText(title);
                tv.setPadding(10, 0, 0, 10);
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine();
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.search_tab_text_size));
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                ThemeManager theme = ThemeManager.getInstance();
                tv.setTextColor(i == 0 ? theme.getSelectedTabTextColor(this) : theme.getUnselectedTabTextColor(this));
                tv.setVisibility(View.VISIBLE);
                tab.setCustomView(tv);
            }
        }
    }

    /**
     * Empty input is skipped. Removing the text before adding it moves a repeated search to the
     * newest position: with [a, b, c], saving b gives [a, c, b]. The whole list is written back to
     * the cache each time.
     */
    public void saveSearchHistory() {
        if (StringUtils.isEmpty(searchInput.getText().toString())) return;
        if (searchHistory == null) searchHistory = new ArrayList<>();
        searchHistory.remove(searchInput.getText().toString());
        searchHistory.add(searchInput.getText().toString());
        CacheManager2.getInstance(this).put("subforum_search_history_v1", searchHistory, -1);
    }

    /**
     * pos is the row of the history as the tabs show it, newest first (getSearchHistory), while
     * the stored list is oldest first. An index out of range makes ArrayList.remove throw.
     */
    public void removeHistoryItem(int pos) {
        if (searchHistory != null) {
            // Worked example: with 7 stored entries, row 1 on screen is index 7 - 1 - 1 = 5, the
            // second newest. Fragments are then told the on-screen row, not the stored index.
            searchHistory.remove(searchHistory.size() - 1 - pos);
            CacheManager2.getInstance(this).put("subforum_search_history_v1", searchHistory, -1);
            for (BaseSearchFragment fragment : fragments) fragment.updateItem(pos);
        }
    }

    /**
     * Each launcher does nothing for a null forum. The forum is passed both as its id and as the
     * serialized object, and extra_channel selects the tab set built in setupTabs.
     */
    public static void startSearch(Context context, TapatalkForum forum) {
        if (forum == null) return;
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("tapatalk_forum_id", forum.getId());
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("extra_recommend", true);
        intent.putExtra("extra_channel", "channel_global");
        context.startActivity(intent);
    }

    /**
     * Same as startSearch, plus search_keyword, which initSearch types into the box and submits at
     * once.
     */
    public static void startSearchWithKeyword(Context context, TapatalkForum forum, String keyword) {
        if (forum == null) return;
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("tapatalk_forum_id", forum.getId());
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("extra_recommend", true);
        intent.putExtra("extra_channel", "channel_global");
        intent.putExtra("search_keyword", keyword);
        context.startActivity(intent);
    }

    /**
     * Opens the three-tab subforum set scoped by subforum_id, with the given hint shown in the
     * box.
     */
    public static void startSubforumSearch(Context context, TapatalkForum forum, String subforumId, String hint) {
        if (forum == null) return;
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("tapatalk_forum_id", forum.getId());
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("subforum_id", subforumId);
        intent.putExtra("extra_recommend", false);
        intent.putExtra("extra_hint", hint);
        intent.putExtra("extra_channel", "channel_subforum");
        context.startActivity(intent);
    }

    /**
     * Opens the five-tab set but lands on the members tab on a full forum; the keyword is
     * submitted as in startSearchWithKeyword.
     */
    public static void startMemberSearch(Context context, TapatalkForum forum, String keyword) {
        if (forum == null) return;
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("tapatalk_forum_id", forum.getId());
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("extra_recommend", true);
        intent.putExtra("extra_channel", "channel_member");
        intent.putExtra("search_keyword", keyword);
        context.startActivity(intent);
    }

    /**
     * Opens the single posts tab scoped by thread_id.
     */
    public static void startThreadSearch(Context context, TapatalkForum forum, String threadId, String hint) {
        if (forum == null) return;
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("tapatalk_forum_id", forum.getId());
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("thread_id", threadId);
        intent.putExtra("extra_recommend", false);
        intent.putExtra("extra_hint", hint);
        intent.putExtra("extra_channel", "channel_thread");
        context.startActivity(intent);
    }

    // Tracks a search with the type of the current tab
    public void styleToolbar() {
        // A ForumSearchResultFragment of type 0 gives Topic and one of type 2 gives Title; any
        // other type leaves the empty string. The forums tab gives Subforum, the posts tab Post
        // and the members tab User.
        String searchType = "";
        BaseSearchFragment frag = fragments.get(viewPager.getCurrentItem());
        if (frag instanceof ForumSearchResultFragment) {
            PagedSearchFragment fr = (ForumSearchResultFragment)frag;
            if (fr.getSearchType() == 0)
                searchType = "Topic";
            else if (fr.getSearchType() == 2)
                searchType = "Title";
        } else if(frag instanceof ForumSearchFragment) {
            searchType = "Subforum";
        } else if (frag instanceof SearchTopicsFragment) {
            searchType = "Post";
        } else if (frag instanceof PmSearchFragment) {
            searchType = "User";
        }
        TapatalkTracker.getInstance().trackKeyValue("Forum Search: Search", "Type", searchType);
    }

    /**
     * Asks every tab, not just the current one, to refresh its footer; the key listener calls this
     * just before emitting a submitted query.
     */
    public void resetFragments() {
        for (BaseSearchFragment fragment : fragments) fragment.updateFooter();
    }

    /**
     * Returns a reversed copy, so callers see newest first without changing the stored order,
     * capped at five: stored [a..g] yields [g, f, e, d, c]. The stored list is created if absent,
     * so the result is never null.
     */
    public ArrayList getSearchHistory() {
        if (this.searchHistory == null) this.searchHistory = new ArrayList<>();
        ArrayList<String> result = (ArrayList<String>) searchHistory.clone();
        Collections.reverse(result);
        if(result.size() > 5) {
            result = new ArrayList<>(result.subList(0, 5));
        }
        return result;
    }

    /**
     * The channel must be one of the four values the launchers set, because setupTabs and
     * setupTabLayout call equals on it. hint, subforumId and threadId may be null.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        intent.getBooleanExtra("extra_recommend", false);
        hint = intent.getStringExtra("extra_hint");
        subforumId = intent.getStringExtra("subforum_id");
        threadId = intent.getStringExtra("thread_id");
        channel = intent.getStringExtra("extra_channel");
        initialKeyword = intent.getStringExtra("search_keyword");
    }

    /**
     * Order matters here. The lists must be filled before the adapter is built, and the adapter
     * set before setupTabLayout creates tabs from it. The subject must exist before any keyword is
     * emitted.
     */
    public void initSearch() {
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        // Resets the shared static flag, which an earlier instance may have left true.
        isSubmitted = false;
        setupTabs();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page attached, so tabs that are not showing still have their views when
        // suggestions, footers or history changes are sent to all fragments.
        viewPager.setOffscreenPageLimit(fragments.size());
        setupTabLayout();
        setupSearchInput();

        querySubject = PublishSubject.create();
        // Values are observed on the main thread because the subscriber touches the pager and the
        // fragments.
        querySubject.debounce(300, TimeUnit.MILLISECONDS)
               .observeOn(AndroidSchedulers.mainThread())
               .compose(ForumSearchActivity.this.bindToLifecycle())
               .subscribe(new Subscriber<String>() {
                   @Override
                   public void onCompleted() {

                   }

                   @Override
                   public void onError(Throwable e) {

                   }

                   @Override
                   public void onNext(String s) {
                       // The position is read when the debounced value fires, not when it was
                       // emitted, so a tab change inside the 300 ms window sends the query to the
                       // new tab.
                       fragments.get(viewPager.getCurrentItem()).performSearch(s, isSubmitted);
                       styleToolbar();
                   }
               });


        // A launch keyword is shown as typed text with the cursor at its end and is submitted
        // straight away. The new watcher is added after setText, so that setText does not reach
        // it.
        if (initialKeyword != null && !initialKeyword.equals("")) {
            searchInput.clearInputState();
            searchInput.setText(initialKeyword);
            searchInput.setSelection(initialKeyword.length());
            searchInput.addTextChangedListener(new SearchTextWatcher(this));
            isSubmitted = true;
            query = initialKeyword;
            querySubject.onNext(query);
            clearButton.setVisibility(View.VISIBLE);
        }



        // Setting the page also selects its tab and fires onTabSelected, which re-emits the
        // submitted query; with the 300 ms debounce, both emissions collapse into one search on
        // this page. Lite mode has no forums tab, so these indices are used only on full forums: 1
        // is topics and 4 is members.
        if (channel.equals("channel_global") && !forum.isLiteMode()) viewPager.setCurrentItem(1);
        if (channel.equals("channel_member") && !forum.isLiteMode()) viewPager.setCurrentItem(4);
    }

    /**
     * If no ForumStatus is held yet, the forum is bound on the io scheduler and initSearch runs
     * from onNext on the main thread; otherwise initSearch runs at once.
     */
    public void loadForumAndInit() {
        if (forumStatus == null) {
            if (forum != null) {
                bindForum(forum) .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Only a TkRxException shows its message; any error closes the screen.
                                try {
                                    if (e instanceof TkRxException) {
                                        TkRxException ex = (TkRxException) e;
                                        Toast.makeText(ForumSearchActivity.this, ex.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                    ForumSearchActivity.this.finish();
                                } catch (Exception ignore) {
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                // The status is stored before initSearch so later code on this
                                // screen can read it.
                                ForumStatus tapatalkForum = (ForumStatus) o;
                                forumStatus = tapatalkForum;
                                initSearch();
                            }
                        });
            }
        } else {
            initSearch();
        }
    }

    /**
     * Must run before initSearch, which uses the pager, tab layout, input and clear button found
     * here. Clicks on the clear button go to onClick.
     */
    public void findViews() {
        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.appbarlayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        View toolbar = findViewById(com.facebook.ads.R.id.toolbar);
        setupToolbar(toolbar);
        searchInput = (TtfTypeEditText) findViewById(R.id.search);
        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
    }

    /**
     * Fills the box with a chosen keyword, emits it, hides the keyboard and saves it to history;
     * null is ignored. Unlike the key listener, it leaves isSubmitted as it is.
     */
    public void setSearchKeyword(String keyword) {
        if (keyword != null) {
            searchInput.clearInputState();
            searchInput.setText(keyword);
            this.query = new String(keyword);
            querySubject.onNext(query);
            TkUtils.hideKeyboard(this, searchInput);
            searchInput.clearFocus();
            searchInput.setSelection(keyword.length());
            searchInput.addTextChangedListener(new SearchTextWatcher(this));
            clearButton.setVisibility(View.VISIBLE);
            saveSearchHistory();
        }
    }

    /**
     * Each call starts a new InterestTagSearch on the io scheduler and handles its reply on the
     * main thread; failures are dropped. Every fragment gets either the first five results or an
     * empty list when the reply is empty or belongs to older input, which clears stale
     * suggestions.
     */
    public void fetchSuggestions(String query) {
        InterestTagSearch interestTagSearch = new InterestTagSearch(this);
        interestTagSearch.search(query)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        SearchResult result = (SearchResult) o;
                        ArrayList results = new ArrayList<>();

                        // Only show suggestions that still match the current input
                        if (result != null
                                && StringUtils.notEmpty(result.getResults())
                                && searchInput.getText().toString().equals(result.getKeyword())
                                && result.getResults() != null) {
                            // Worked example: eight results become the first five, while three
                            // stay as three.
                            if (result.getResults().size() > 5) {
                                results = new ArrayList<>(result.getResults().subList(0,5));
                            } else {
                                results = new ArrayList<>(result.getResults());
                            }
                        }

                        if (StringUtils.notEmpty(fragments)) {
                            for (BaseSearchFragment f : fragments) {
                                f.showResults(results);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Clearing the text goes through the watcher, which empties query, clears isSubmitted,
        // hides the clear button and refreshes every footer.
        if (view.getId() == R.id.clear) searchInput.setText("");
    }

    /**
     * Holds the activity weakly, so the watcher does not keep a finished screen in memory, and
     * returns early once the activity is gone or finishing.
     */
    private static class SearchTextWatcher implements TextWatcher {

        private WeakReference<ForumSearchActivity> activityRef;

        SearchTextWatcher (ForumSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing())
                return;
            ForumSearchActivity activity = activityRef.get();
            // Any edit, even one equal to query, withdraws the submitted state, so switching tabs
            // stops re-running the search until the next submit.
            isSubmitted = false;
            // Only new text updates query and fetches suggestions: typing b after a fetches for
            // ab, while a change that leaves the text equal to query fetches nothing.
            if (!activityRef.get().searchInput.getText().toString().equals(activityRef.get().query)) {
                activityRef.get().query = s == null ? "" : s.toString();
                activityRef.get().fetchSuggestions(activityRef.get().query);
            }
            // Empty text hides the clear button and refreshes every footer.
            if (!StringUtils.isEmpty(activityRef.get().query) && !"".equals(activityRef.get().query)) {
                activityRef.get().clearButton.setVisibility(View.VISIBLE);
            } else {
                activityRef.get().clearButton.setVisibility(View.GONE);
                for (BaseSearchFragment f : activityRef.get().fragments) {
                    f.updateFooter();
                }
            }
        }
    }

    /**
     * Held weakly like the watcher. Returning false lets the key event go on to the input; once
     * the activity is gone, it returns true and consumes the event.
     */
    private static class SearchKeyListener implements View.OnKeyListener {

        private WeakReference<ForumSearchActivity> activityRef;

        SearchKeyListener(ForumSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing())
                return true;
            // The key action is not checked, so one press arrives here on both key down and key
            // up. The history step drops the repeat, and the 300 ms debounce turns the two
            // emissions into one search.
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                TkUtils.hideKeyboard(activityRef.get(), activityRef.get().searchInput);
                activityRef.get().searchInput.clearFocus();
                activityRef.get().saveSearchHistory();
                isSubmitted = true;
                activityRef.get().resetFragments();
                activityRef.get().querySubject.onNext(activityRef.get().query);
            }
            return false;
        }
    }

    /**
     * Restores the forum and query from saved state before any setup. Views are found before
     * extras are read and the forum is loaded, since initSearch uses both. After 200 ms the
     * keyboard is shown, but only when no launch keyword was given, because a keyword search is
     * already submitted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setForum((TapatalkForum)savedInstanceState.getSerializable("tapatalkforum"));
            query = savedInstanceState.getString("search_keyword");
        }
        setContentView(R.layout.layout_tk_search_container);
        findViews();
        readIntentExtras();
        loadForumAndInit();
        viewPager.postDelayed(new Runnable() {
            public void run() {
                if (initialKeyword == null || "".equals(initialKeyword)) {
                    TkUtils.showKeyboard(ForumSearchActivity.this, searchInput);
                }
            }
        }, 200);
    }

    /**
     * Hides the keyboard and drops focus whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        TkUtils.hideKeyboard(this, searchInput);
        searchInput.clearFocus();
    }

    /**
     * Picks the clear button icon each time the screen returns: the plain icon under an enabled
     * forum theme, otherwise the light or dark variant for the current theme.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ThemeManager.getInstance().hasForumTheme(activity) && ThemeSettings.isThemeEnabled(this)){
            clearButton.setBackground(TkUtils.getDrawable(this,
                    R.drawable.explore_search_deleteicon));
        }else {
            clearButton.setBackground(ThemeManager.getInstance().isLightTheme(activity)
                    ? TkUtils.getLightThemeDrawable(this, R.drawable.explore_search_deleteicon)
                    : TkUtils.getDarkThemeDrawable(this, R.drawable.explore_search_deleteicon));
        }
    }

    /**
     * Saves the forum and the current query under the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tapatalkforum",forum);

        outState.putString("search_keyword",query);
    }
}
