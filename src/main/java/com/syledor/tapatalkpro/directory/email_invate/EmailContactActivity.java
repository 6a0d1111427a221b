/*
 * Shows a two-page screen for inviting people. Page 0 lists device contacts to invite by email,
 * and page 1 lists users matched from those contacts' emails. loadContacts reads the contacts
 * provider, passes the joined emails to InviteApi, and splits the result between the pages through
 * ContactsLoadedAction and ContactsSubscriber. onCreate wires two debounced search streams: one
 * re-queries contacts and the other filters friendsList in memory. A shared snackbar offers a bulk
 * action for the visible page. The helper classes hold this activity and read or write its
 * package-private fields, so allContacts, friendsList, sentEmails and queryText are state shared
 * by every stage.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class EmailContactActivity extends BaseActivity {
    private Toolbar inviteToolbar;
    private CoordinatorLayout coordinatorLayout;
    private TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Index 0 is the invite page and index 1 is the friends page. The pager adapter replaces
     * entries with the fragments it actually attaches.
     */
    InviteFragment[] tabFragments;
    PublishSubject<String> searchSubject;
    PublishSubject<String> friendSearchSubject;
    /**
     * Full contact list from the last unfiltered load, used to rebuild the invite page.
     */
    List<UserBean> allContacts;
    List<UserBean> friendsList;
    /**
     * Emails of users returned by the email lookup. excludeSentContacts drops any contact whose
     * email is in this set.
     */
    Set<String> sentEmails;
    private Snackbar inviteSnackbar;
    InviteApi contactLoader;
    private SearchView searchView;
    /**
     * Current search text, written by the search stages and shown as each page's subtitle. A
     * non-empty value hides the snackbar.
     */
    String queryText;
    private String userName;
    private String userEmail;
    /**
     * Set once loadContacts has started its chain, so that repeat calls do nothing.
     */
    private boolean contactsRequested;
    /**
     * Maps account emails to display names, starting with the session's own email.
     */
    private HashMap<String, String> contactNames;

    /**
     * Needs onCreate to have run, because every stage reads tabFragments and the lists created
     * there. The chain queries all contacts on an io thread and hands them to ContactsLoadedAction
     * on the main thread. It then joins their emails into one comma-separated string, swaps in the
     * InviteApi lookup for that string, and delivers the resulting users to ContactsSubscriber.
     */
    public void loadContacts() {
        if (contactsRequested) return;
        queryContacts(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .doOnNext(new ContactsLoadedAction(this))
                .map(new EmailJoinFunc(this))
                .flatMap(new InviteQueryFunc(this))
                .compose(this.bindToLifecycle())
                .subscribe(new ContactsSubscriber(this));
        // The flag is set right after subscribing, so a second call made while the first load is
        // still running is ignored.
        contactsRequested = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // pick it up.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_viewpager_activity);
        inviteToolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(inviteToolbar);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        inviteToolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams arrollParam = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // The toolbar scrolls off with the content and comes back as soon as the user scrolls up.
        arrollParam.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        toolbar.setLayoutParams(arrollParam);
        userName = UserSession.getInstance().getUserName();
        userEmail = UserSession.getInstance().getEmail();
        contactNames = new HashMap<>();
        String mainEmail = UserSession.getInstance().getEmail();
        if (!StringUtils.isEmpty(mainEmail)) {
            contactNames.put(mainEmail, UserSession.getInstance().getUserName());
        }
        // Without GET_ACCOUNTS, userName and userEmail keep whatever the session held, which may
        // be empty.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            AccountManager mAccountManager = AccountManager.get(this);
            Account[] accounts = mAccountManager.getAccountsByType("com.google");
            if (accounts.length > 0) {
                for (int i = 0; i < accounts.length; i++) {
                    String name = accounts[i].name;
                    // This local shadows the field of the same name, which is why the field is
                    // reached through this. below.
                    String userName = "";
                    if (name != null) {
                        ContentResolver resolver = getContentResolver();
                        Cursor details = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?", new String[]{name}, null);
                        if (details != null) {
                            // If several contact rows carry the account email, the display name of
                            // the last row wins.
                            while (details.moveToNext()) {
                                userName = details.getString(details.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                            }
                            details.close();
                        }
                    }
                    contactNames.put(name, userName);
                    // Only the first account may fill in a missing session name or email. Later
                    // accounts only add entries to contactNames.
                    if (i == 0 && StringUtils.isEmpty(this.userName)) this.userName = userName;
                    if (i == 0 && StringUtils.isEmpty(this.userEmail)) this.userEmail = name;
                }
            }
        }
        contactLoader = new InviteApi(this);
        int pageCount = 2;
        tabFragments = new InviteFragment[pageCount];
        // Both pages start with the same name and email. The invite page is created with 1 as the
        // first argument, and the friends page with InviteFragment.defaultType.
        tabFragments[0] = InviteFragment.newInstance(1, this.userName, this.userEmail);
        tabFragments[1] = InviteFragment.newInstance(InviteFragment.defaultType, this.userName, this.userEmail);
        // The shared lists start empty, so filters and updates that run before the first load see
        // empty data rather than null.
        allContacts = new ArrayList<>();
        friendsList = new ArrayList<>();
        sentEmails = new HashSet<>();
        searchSubject = PublishSubject.create();
        friendSearchSubject = PublishSubject.create();
        // Typing on the invite page waits for a 500 ms pause, then re-queries the contacts
        // provider with the text on an io thread. Already matched emails are removed and the
        // result is shown on page 0 on the main thread.
        searchSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .flatMap(new QueryContactsFunc(this))
                .map(new ExcludeSentFunc(this))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new InviteListAction(this));
        // The friends search waits for the same 500 ms pause and then filters friendsList in
        // memory. It makes no provider query, so it has no io step before moving to the main
        // thread.
        friendSearchSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .map(new FilterUsersFunc(this))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new FriendsListAction(this));

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.find_friends));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        FriendsPagerAdapter mFriendsPagerAdapter = new FriendsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mFriendsPagerAdapter);
        // A limit equal to the page count keeps both page fragments alive while the user switches
        // pages.
        viewPager.setOffscreenPageLimit(tabFragments.length);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));
        // The snackbar is built once with a zero count and is not shown here. updateSnackbarForTab
        // later sets its text and action and shows or hides it.
        Snackbar snack = Snackbar.make(coordinatorLayout, getString(R.string.people_contacts, String.valueOf(0)), Snackbar.LENGTH_INDEFINITE);
        snack.setAction(getString(R.string.invite_all_ask).toUpperCase(), new InviteClickListener());
        inviteSnackbar = snack;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removing group 0 before inflating stops repeated calls from stacking a second search
        // item.
        menu.removeGroup(0);
        getMenuInflater().inflate(R.menu.searchview_in_actionbar, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Applies the bulk action to the visible page. On the friends page it marks everyone followed
     * and switches to the no-data view. On the invite page it marks everyone, sends the invites
     * and then tells the user.
     */
    private class InviteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int index = viewPager.getCurrentItem();
            if (index == 1) {
                tabFragments[index].markAllFollowed();
                tabFragments[1].inflateNoData();
            } else if (index == 0) {
                tabFragments[index].markAllFollowed();
                tabFragments[0].sendInvites();
                StringUtils.showMessage(EmailContactActivity.this,
                        getString(R.string.sending_email_to_friends));
            }
        }
    }

    private class FriendsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        @Override
        public Fragment getItem(int position) {
            return tabFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation, the fragment manager can hand back a restored fragment instead of
            // the one getItem returned. The array is therefore updated to the instance actually
            // attached, so later updates reach the fragment on screen.
            Object item = super.instantiateItem(container, position);
            tabFragments[position] = (InviteFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            return tabFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 1) {
                return getString(R.string.friends_on_tk);
            } else if (position == 0) {
                return getString(R.string.friends_to_invite);
            }
            return super.getPageTitle(position);
        }

        public FriendsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

    }

    final void dismissSnackbar() {
        if (inviteSnackbar != null && inviteSnackbar.isShown()) {
            inviteSnackbar.dismiss();
        }
    }

    /**
     * Returns a new list and leaves the input untouched. A contact is left out when its email
     * appears in sentEmails, compared by exact string equality. Example: with contacts A, B and C,
     * and sentEmails holding B's email, the result is A, C.
     */
    List<UserBean> excludeSentContacts(List<UserBean> allContacts) {
        List<UserBean> filtered = new ArrayList<>();
        for (UserBean user: allContacts) {
            if (!sentEmails.contains(user.getEmail())) {
                filtered.add(user);
            }
        }
        return filtered;
    }

    /**
     * Central refresh for a page. It clears loading, shows queryText as the subtitle, hands over
     * the users, chooses the empty or list view, and then re-evaluates the snackbar for whichever
     * page is visible. A null fragment is skipped, and exceptions from the fragment are printed
     * and swallowed.
     */
    void updateFragment(InviteFragment fragment, List<UserBean> users) {
        if (fragment == null) return;
        try {
            fragment.hideLoading();
            fragment.applySubtitle(queryText);
            fragment.onUsersLoaded(users);
            if (StringUtils.isEmptyList(users)) fragment.showEmptyState();
            else fragment.hideNoData();
            updateSnackbarForTab(viewPager.getCurrentItem());
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds the comma-separated email string sent to InviteApi. Users without an email are
     * skipped and add no separator, so emails A, empty, B give "A,B". An empty list gives an empty
     * string.
     */
    String joinEmails(List<UserBean> users) {
        if (StringUtils.isEmptyList(users)) return "";
        StringBuilder builder = new StringBuilder("");
        boolean isFirst = true;
        for (UserBean user : users) {
            if (!StringUtils.isEmpty(user.getEmail())) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    builder.append(",");
                }
                builder.append(user.getEmail());
            }
        }
        return builder.toString();
    }

    /**
     * Decides the snackbar for a page, and any search text hides it. Page 1 uses a singular text
     * for one friend and a plural text for more. Page 0 shows a count of contacts. A page that is
     * fully invited or has no users falls through to the dismiss at the end. Other positions leave
     * the snackbar unchanged.
     */
    private void updateSnackbarForTab(int position) {
        if (inviteSnackbar == null) return;
        if (!StringUtils.isEmpty(queryText)) {
            dismissSnackbar();
            return;
        }
        if (position == 1) {
            if (tabFragments[1].isAllInvited()) {
                dismissSnackbar();
                return;
            }
            int count = tabFragments[1].getUserCount();
            if (count == 1) {
                inviteSnackbar.setText(getString(R.string.friend_tapatalk, String.valueOf(count)));
                inviteSnackbar.setAction(getString(R.string.follow_all_ask).toUpperCase(), new InviteClickListener());
                if (!inviteSnackbar.isShown()) inviteSnackbar.show();
                return;
            } else if (count > 1) {
                inviteSnackbar.setText(getString(R.string.friends_tapatalk, String.valueOf(count)));
                inviteSnackbar.setAction(getString(R.string.follow_all_ask).toUpperCase(), new InviteClickListener());
                if (!inviteSnackbar.isShown()) inviteSnackbar.show();
                return;
            }
        } else if (position == 0) {
            if (tabFragments[0].isAllInvited()) {
                dismissSnackbar();
                return;
            }
            int count = tabFragments[0].getUserCount();
            if (count > 0) {
                inviteSnackbar.setText(getString(R.string.people_contacts, String.valueOf(count)));
                inviteSnackbar.setAction(getString(R.string.invite_all_ask).toUpperCase(), new InviteClickListener());
                if (!inviteSnackbar.isShown()) inviteSnackbar.show();
                return;
            }
        } else {
            return;
        }
        dismissSnackbar();
    }

    /**
     * Builds an observable that, when subscribed, reads email rows from the contacts provider
     * sorted by display name and emits one list. With a query, a row matches when its display name
     * starts with the text or its email contains it. For example, "an" becomes the arguments "an%"
     * and "%an%". Without a query every row is read.
     */
    final Observable<List<UserBean>> queryContacts(final String queryString) {
        return Observable.create(new Action1<Emitter<List<UserBean>>>() {
            public void call(Emitter<List<UserBean>> emitter) {
                List<UserBean> allContacts = new ArrayList<>();
                String[] projection = new String[] {
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.DATA1 };
                String where;
                String[] args = null;
                if (!StringUtils.isEmpty(queryString)) {
                    where = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " LIKE ?" + " OR " +
                            ContactsContract.CommonDataKinds.Email.DATA1 + " LIKE ?";
                    args = new String[] { queryString + "%", "%" + queryString + "%"};
                } else {
                    where = null;
                }
                String tapaEmail = UserSession.getInstance().getEmail();
                Cursor c = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        projection,
                        where, args,
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC");
                if (c != null) {
                    int indexDisplayName = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
                    int indexEmail = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
                    while (c.moveToNext()) {
                        String name = c.getString(indexDisplayName);
                        String email = c.getString(indexEmail);
                        // Rows missing a name or an email are skipped, as is the signed-in user's
                        // own email.
                        if (!StringUtils.isEmpty(email) && !StringUtils.isEmpty(name)) {
                            UserBean entry = new UserBean();
                            entry.setUserName(name);
                            entry.setEmail(email);
                            if (entry.getEmail().equals(tapaEmail)) {
                                continue;
                            }
                            allContacts.add(entry);
                        }
                        // Only kept entries count toward the cap; skipped rows do not.
                        if (allContacts.size() >= 500) {
                            // Stop after 500 contacts.
                            break;
                        }
                    }
                    // When the provider returns no cursor, no list is emitted.
                    emitter.onNext(allContacts);
                    c.close();
                }
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returning from another screen refreshes the friends page from friendsList. The length
        // check guards the index against a different page count.
        if (tabFragments.length == 2 && tabFragments[1] != null) {
            updateFragment(tabFragments[1], friendsList);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
