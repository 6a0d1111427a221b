/*
 * Hosts a single search list and feeds it typed queries. onCreate reads the type extra to pick the
 * layout, title and fragment, then adds or replaces it in the content frame. When the fragment
 * implements SearchQueryListener, it subscribes SearchQuerySubscriber to querySubject with a 500
 * ms debounce bound to the activity lifecycle. Type 2 takes input from a text field in the layout
 * with a clear button. Other types use the action bar SearchView built in onCreateOptionsMenu,
 * which pushes its text changes into querySubject. startSearch and startUserSearch build the
 * launching intents for types 2 and 1.
 */
package com.syledor.tapatalkpro.forum.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.base.ForumToolbarActivity;
import app.base.RecyclerFragment;

import com.syledor.tapatalkpro.forum.pm.AddPeopleFragment;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.TtfTypeEditText;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * Hosts one search list picked by the "type" extra: 1 shows AddPeopleFragment, 2 shows
 * ProfilePostsFragment, and any other value shows no fragment. Queries reach the fragment through
 * querySubject.
 */
public class ForumSearchListActivity extends ForumToolbarActivity {
    /**
     * When this is null, no query subscription is made and the type-2 text field setup is skipped.
     */
    @Nullable
    RecyclerFragment searchFragment;
    /**
     * Created before the fragment is attached, so the action bar listener has a target even when
     * no fragment subscribes.
     */
    PublishSubject<String> querySubject;
    private int searchType;
    /**
     * False only for type 2; it decides whether onCreateOptionsMenu inflates the search view.
     */
    private boolean showActionBarSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated afterwards pick it up.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which falls through to the path with no fragment.
        searchType = getIntent().getIntExtra("type", -1);
        // Type 2 has its own search field in the layout instead of the action bar search view
        if (searchType == 2) {
            setContentView(R.layout.content_frame_search);
            showActionBarSearch = false;
        } else {
            setContentView(R.layout.content_frame);
            showActionBarSearch = true;
        }


        setupToolbar(findViewById(R.id.toolbar));

        // With a null status the screen closes before any fragment is created.
        if (getStatus() == null) {
            finish();
            return;
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Type 0 gets a title but no fragment below, and type 2 keeps the default title.
            if (searchType == 0) {
                actionBar.setTitle(R.string.movetopic);
            } else if (searchType == 1) {
                actionBar.setTitle(R.string.add_people);
            }
        }
        if (searchType == 1) {
            // The ids of users already added are passed on to AddPeopleFragment as its arguments.
            ArrayList<String> userIds = getIntent().getStringArrayListExtra("added_userIds");
            searchFragment = new AddPeopleFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("added_userIds", userIds);
            searchFragment.setArguments(bundle);
        } else if (searchType == 2) {
            searchFragment = new ProfilePostsFragment();
        } else {
            searchFragment = null;
        }

        querySubject = PublishSubject.create();
        Fragment fragment = searchFragment;

        if(fragment != null) {
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Adds the fragment when the frame is empty and replaces the fragment otherwise, such
            // as one the fragment manager restored after recreation; the tag is the fragment's
            // hashCode as a string.
            if(getSupportFragmentManager().findFragmentById(R.id.content_frame) == null)  {
                fragmentTransaction.add(R.id.content_frame, fragment, String.valueOf(fragment.hashCode()));
            } else {
                fragmentTransaction.replace(R.id.content_frame, fragment, String.valueOf(fragment.hashCode()));
            }
            fragmentTransaction.commit();
            if(searchFragment instanceof SearchQueryListener) {
                // Debounce emits only after 500 ms pass with no new value, so typing "abc" quickly
                // delivers just "abc". The value is moved to the main thread because debounce
                // emits on a background scheduler.
                querySubject.debounce(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new SearchQuerySubscriber(this));
            }
            if(searchType == 2) {
                TtfTypeEditText editText = (TtfTypeEditText) findViewById(R.id.search);
                ImageView imageView = (ImageView) findViewById(R.id.clear);
                // The light delete icon is used only when the theme is light and day mode is on;
                // otherwise the dark one is used.
                imageView.setImageDrawable(ThemeManager.getInstance().isLightTheme(activity) && ThemeSettings.isDayMode(this)
                        ? TkUtils.getLightThemeDrawable(this, R.drawable.explore_search_deleteicon)
                        : TkUtils.getDarkThemeDrawable(this, R.drawable.explore_search_deleteicon));
                if (editText != null) {
                    editText.addTextChangedListener(new SearchTextWatcher(this, imageView));
                }
                imageView.setOnClickListener(new ClearTextClickListener(this, editText));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Type 2 uses its own field, so no search view is added to the menu.
        if(!showActionBarSearch) return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.searchview_in_actionbar, menu);
        MenuItem search = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) search.getActionView();
        // The styling looks up the search view's inner icon and text views by id; any failure is
        // printed and skipped, so the search view still works without the custom icons and colors.
        try {
            int searchImgId = com.facebook.R.id.search_button;
            ImageView v = (ImageView) searchView.findViewById(searchImgId);
            v.setImageDrawable(ThemeManager.getInstance().getThemedDrawable(activity, R.drawable.ic_menu_search_dark));
            if (ThemeManager.getInstance().isLightTheme(activity) && ThemeSettings.isDayMode(this)) {
                int src_id = com.facebook.R.id.search_src_text;
                EditText editText = (EditText) searchView.findViewById(src_id);
                editText.setTextColor(ContextCompat.getColor(this, R.color.all_black));
                editText.setHintTextColor(ContextCompat.getColor(this, R.color.text_gray_6e));
            }
            int close_id = com.facebook.R.id.search_close_btn;
            ImageView closeButton = (ImageView) searchView.findViewById(close_id);
            // The nested conditional gives the light icon only for a light theme in day mode; a
            // light theme at night and any dark theme get the dark icon.
            closeButton.setImageDrawable(ThemeManager.getInstance().isLightTheme(activity)
                    ? ThemeSettings.isDayMode(this)
                    ? TkUtils.getLightThemeDrawable(this, R.drawable.explore_search_deleteicon)
                    : TkUtils.getDarkThemeDrawable(this, R.drawable.explore_search_deleteicon)
                    : TkUtils.getDarkThemeDrawable(this, R.drawable.explore_search_deleteicon));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lets the expanded search view take the full toolbar width instead of its default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Every text change goes into the subject; the debouncing happens on the
                // subscriber side.
                ForumSearchListActivity.this.querySubject.onNext(query);
                // Returning false leaves the SearchView's default handling in place; submit does
                // the same and sends nothing extra.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens type 2 for a result, passing the forum id as the tapatalk_forum_id extra.
     */
    public static void startSearch(Activity activity, Integer tapatalkForumId, int requestCode) {
        Intent serchIntent = new Intent(activity, ForumSearchListActivity.class);
        serchIntent.putExtra("tapatalk_forum_id", tapatalkForumId);
        serchIntent.putExtra("type", 2);
        activity.startActivityForResult(serchIntent, requestCode);
    }

    /**
     * Opens type 1 for a result, passing along the ids already added, which AddPeopleFragment
     * receives as arguments.
     */
    public static void startUserSearch(Activity activity, Integer tapatalkForumId, ArrayList<String>addedUserIds, int requestCode) {
        Intent serchIntent = new Intent(activity, ForumSearchListActivity.class);
        serchIntent.putExtra("tapatalk_forum_id", tapatalkForumId);
        serchIntent.putExtra("type", 1);
        serchIntent.putStringArrayListExtra("added_userIds", addedUserIds);
        activity.startActivityForResult(serchIntent, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Hides the soft keyboard before the superclass handles the home button.
        if (itemId == android.R.id.home) {
            TkUtils.hideKeyboard(this, this.getCurrentFocus());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only a fragment that implements this gets SearchQuerySubscriber attached to querySubject.
     */
    public interface SearchQueryListener {
        void onQueryChanged(String query);
    }
}
