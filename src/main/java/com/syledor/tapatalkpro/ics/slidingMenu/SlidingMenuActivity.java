package com.syledor.tapatalkpro.ics.slidingMenu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.ForumToolbarActivity;
import app.dialog.RateUsPrompt;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.activity.forum.tab.CustomizationTabBean;
import com.syledor.tapatalkpro.api.ForumSignIn;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.activity.forum.tab.CustomizationTabsActivity;
import com.syledor.tapatalkpro.activity.forum.tab.ForumHomePages;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.forumdb.TabOrderDbHelper;
import com.syledor.tapatalkpro.forum.search.ForumSearchActivity;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Home screen of one forum, opened with the forum in the "tapatalkforum" (or "forum") extra or its
 * id in "tapatalk_forum_id" (or "forumId"). It loads the forum's status, which the pages hosted
 * here read through getForumStatus, then shows the forum's tabs (browse, topics, subscribed,
 * unread, notifications, messages, people, in the order and with the tabs the user chose). The
 * "page_type" extra picks the first tab shown. Its menu opens the forum's search and the tab
 * customization screen.
 */
public class SlidingMenuActivity extends ForumToolbarActivity {

    /**
     * A page that must stop reacting to touches while the side menu slides over it.
     */
    public interface SlidingMenuListener {
        void onSlideStart();

        void onSlideEnd();
    }

    /**
     * Builds the page of a tab (ForumHomePages).
     */
    public interface PageFactory {
        Fragment createPage(int tabId, ForumStatus forumStatus);

        /**
         * The tabs a rebranded forum names; empty for any other forum.
         */
        ArrayList<CustomizationTabBean> rebrandedTabs(Context context, ForumStatus forumStatus);
    }

    public static final int TAB_BROWSE = 7003;
    public static final int TAB_TOPICS = 1092;
    public static final int TAB_MESSAGES = 1093;
    public static final int TAB_NOTIFICATIONS = 1094;
    public static final int TAB_UNREAD = 1013;
    public static final int TAB_SUBSCRIBED = 1019;
    public static final int TAB_PEOPLE = 1028;

    private static final int MENU_SEARCH = 7008;
    private static final int MENU_CUSTOMIZE_TABS = 7010;

    /**
     * Set when a topic subscription changed anywhere, so the subscribed list reloads when shown.
     */
    public static boolean subscriptionChanged = false;

    /**
     * Kind of page shown, from the "page_type" extra.
     */
    public int pageType;

    private TabLayout tabLayout;
    private View progress;
    private ArrayList<CustomizationTabBean> tabs = new ArrayList<>();
    private int currentTabId;
    private PageFactory pageFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sliding_menu);
        setupToolbar(findViewById(R.id.toolbar));
        tabLayout = findViewById(R.id.tab_layout);
        progress = findViewById(R.id.progress);
        pageType = getIntent().getIntExtra("page_type", 0);
        if (forum == null) {
            forum = (TapatalkForum) getIntent().getSerializableExtra("forum");
        }
        if (forum == null && getIntent().getStringExtra("forumId") != null) {
            try {
                forum = ForumRepository.loadForum(Integer.parseInt(getIntent().getStringExtra("forumId")));
            } catch (Exception e) {
                // no such stored forum: nothing to show
            }
        }
        if (forum == null) {
            finish();
            return;
        }
        setTitle(forum.getName());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab((Integer) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (forumStatus != null) {
            onForumReady();
        } else {
            bindForum(forum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ForumStatus>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            progress.setVisibility(View.GONE);
                            finish();
                        }

                        @Override
                        public void onNext(ForumStatus status) {
                            onForumReady();
                        }
                    });
        }
    }

    private void onForumReady() {
        if (isFinishing()) {
            return;
        }
        // The owner of a group just created is signed in to it with the app account first, as a
        // forum account with the app account's user name and no password signs in.
        if (getIntent().getBooleanExtra("join_to_craeted_forum", false) && !forumStatus.isLogin()
                && UserSession.getInstance().isLoggedIn()) {
            getIntent().removeExtra("join_to_craeted_forum");
            forumStatus.tapatalkForum.setUserName(UserSession.getInstance().getUsername());
            new ForumSignIn(this, forumStatus).signIn(new ForumSignIn.SignInListener() {
                @Override
                public void onSuccess(ForumStatus status) {
                    ForumRepository.updateForum(status.tapatalkForum);
                    onForumReady();
                }

                @Override
                public void onFailure(int errorType, String errorMessage, String errorDetail) {
                    onForumReady();
                }
            });
            return;
        }
        invalidateOptionsMenu();
        progress.setVisibility(View.GONE);
        buildTabs();
        selectTab(firstTab());
        // Each start that lands here counts as a use towards asking for a store rating.
        new RateUsPrompt(this).maybeShowRateUs();
    }

    /**
     * The tab the intent asks for: a tab id in "page_type", notifications for 13 and for pushes,
     * messages for private-message pushes; else the first tab.
     */
    private int firstTab() {
        Intent intent = getIntent();
        if (pageType == 13 || intent.getBooleanExtra("is_notification_push", false)) {
            return TAB_NOTIFICATIONS;
        }
        if (intent.getBooleanExtra("is_pm_push", false) || intent.getBooleanExtra("fromNotificationMsg", false)) {
            return TAB_MESSAGES;
        }
        for (CustomizationTabBean tab : tabs) {
            if (tab.getTabId() == pageType) {
                return pageType;
            }
        }
        return tabs.isEmpty() ? TAB_BROWSE : tabs.get(0).getTabId();
    }

    /**
     * The tabs saved by the tab customization screen, else the forum's rebranded tabs, else the
     * default ones; tabs the user hid are left out.
     */
    private void buildTabs() {
        ArrayList<CustomizationTabBean> all = loadSavedTabs();
        if (all.isEmpty()) {
            all = getPageFactory().rebrandedTabs(this, forumStatus);
        }
        if (all.isEmpty()) {
            all = defaultTabs();
        }
        tabs = all;
        tabLayout.removeAllTabs();
        for (CustomizationTabBean tab : tabs) {
            if (tab.isShowByLocal() || tab.getTabId() == TAB_BROWSE) {
                tabLayout.addTab(tabLayout.newTab().setText(tab.getTabName()).setTag(tab.getTabId()), false);
            }
        }
        tabLayout.setVisibility(tabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);
    }

    private ArrayList<CustomizationTabBean> defaultTabs() {
        ArrayList<CustomizationTabBean> list = new ArrayList<>();
        list.add(new CustomizationTabBean(TAB_BROWSE, getString(R.string.home_page_browse), true));
        if (forumStatus.isGuestOkay() || forumStatus.isLogin()) {
            list.add(new CustomizationTabBean(TAB_TOPICS, getString(R.string.topics), true));
            list.add(new CustomizationTabBean(TAB_UNREAD, getString(R.string.home_page_unread), true));
        }
        if (forumStatus.isLogin()) {
            list.add(new CustomizationTabBean(TAB_SUBSCRIBED, getString(R.string.home_page_subscribed), true));
            list.add(new CustomizationTabBean(TAB_NOTIFICATIONS, getString(R.string.notifications), true));
            list.add(new CustomizationTabBean(TAB_MESSAGES, getString(R.string.inbox), true));
        }
        list.add(new CustomizationTabBean(TAB_PEOPLE, getString(R.string.members), true));
        return list;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<CustomizationTabBean> loadSavedTabs() {
        ArrayList<CustomizationTabBean> list = new ArrayList<>();
        TabOrderDbHelper helper = new TabOrderDbHelper(this, "forumtaborder.db", null, 2);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select extra from taborder_table where fid = ?",
                    new String[]{String.valueOf(forum.getId())});
            try {
                if (cursor.moveToFirst()) {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                    try {
                        list = (ArrayList<CustomizationTabBean>) in.readObject();
                    } finally {
                        in.close();
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // unreadable saved order: the default tabs are shown
        } finally {
            helper.close();
        }
        return list;
    }

    /**
     * Shows the page of a tab, made the first time it is shown and kept (hidden) afterwards.
     */
    private void showTab(int tabId) {
        if (isFinishing() || forumStatus == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment page = fragmentManager.findFragmentByTag(String.valueOf(tabId));
        Fragment current = fragmentManager.findFragmentByTag(String.valueOf(currentTabId));
        // The forum's name, unless the page shown sets a title of its own (who's online).
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(forum.getName());
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (current != null && current != page) {
            transaction.hide(current);
        }
        if (page == null) {
            page = getPageFactory().createPage(tabId, forumStatus);
            if (page == null) {
                return;
            }
            transaction.add(R.id.content_frame, page, String.valueOf(tabId));
        } else {
            transaction.show(page);
        }
        // A lazy page loads once it is told it is the one shown.
        page.setUserVisibleHint(true);
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        currentTabId = tabId;
    }

    private PageFactory getPageFactory() {
        if (pageFactory == null) {
            pageFactory = new ForumHomePages();
        }
        return pageFactory;
    }

    /**
     * Selects the tab, which shows its page; a page without a tab in the bar is shown directly.
     */
    public void selectTab(int tabId) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (((Integer) tab.getTag()) == tabId) {
                if (tab.isSelected()) {
                    showTab(tabId);
                } else {
                    tab.select();
                }
                return;
            }
        }
        showTab(tabId);
    }

    public ForumStatus getForumStatus() {
        return forumStatus;
    }

    /**
     * Opens the forum's list of subforums.
     */
    public void openForumList() {
        selectTab(TAB_BROWSE);
    }

    /**
     * Opens the subforums the user follows, shown on the browse page.
     */
    public void openSubscribedForumList() {
        selectTab(TAB_BROWSE);
    }

    public void openNotifications() {
        selectTab(TAB_NOTIFICATIONS);
    }

    public void openInbox() {
        selectTab(TAB_MESSAGES);
    }

    /**
     * The forum's feed page has its cards: the loading indicator of the home goes.
     */
    public void onFeedAdapterCreated() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Tells that sub-forums can't be opened while the forum is in lite mode.
     */
    public void showLiteModeTip() {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.lite_mode_tip)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (forumStatus != null) {
            MenuItem search = menu.add(0, MENU_SEARCH, 0, R.string.forumnavigateactivity_menu_search);
            search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            search.setIcon(ThemeManager.getInstance().getThemedIcon(this, R.drawable.ic_menu_search_dark));
            menu.add(0, MENU_CUSTOMIZE_TABS, 0, R.string.customization_tabs);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SEARCH) {
            ForumSearchActivity.startSearch(this, forum);
            return true;
        }
        if (item.getItemId() == MENU_CUSTOMIZE_TABS) {
            Intent intent = new Intent(this, CustomizationTabsActivity.class);
            intent.putExtra("tapatalk_forum_id", forum.getId());
            intent.putExtra("customtablist", tabs);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEvent(EventMessage event) {
        super.onEvent(event);
        if (ForumUtils.UPDATE_TABS.equals(event.getEventName()) && forumStatus != null) {
            int shown = currentTabId;
            buildTabs();
            selectTab(shown);
        }
    }
}
