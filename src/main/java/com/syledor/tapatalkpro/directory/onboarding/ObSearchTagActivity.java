/*
 * Lets the user search interest tags during onboarding and returns the selected tags to the
 * calling screen. The trimmed keyword is searched with a limit of 5. The results show at once and
 * then seed a second lookup for suggested tags, and each reply is dropped if the keyword has
 * changed meanwhile. Shown tags that are already in selectedTags are marked in the adapter. Up and
 * back log a cancel event.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.api.InterestTagSearch;
import com.syledor.tapatalkpro.api.InterestTagSearcher;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.ForumGridDecoration;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class ObSearchTagActivity extends BaseActivity{

    InterestTagAdapter adapter;
    RecyclerView recyclerView;
    EditText searchEdit;
    View clearButton;
    private View noDataView;
    /**
     * Holds the last searched keyword, so late replies can be compared against it.
     */
    private String keyword = "";

    /**
     * Read from the interest_tags extra. showTags uses it to mark results, and
     * finishWithSelectedTags returns it.
     */
    ArrayList<InterestTag> selectedTags;

    // Returns the selected tags to the caller; does nothing while none are selected.
    static void finishWithSelectedTags(ObSearchTagActivity activity) {
        if (activity.selectedTags.size() != 0) {
            TapatalkTracker.getInstance().trackEvent("OB_Search_View: Done");
            // The list is sent back wrapped in InterestTag.Wrapper under the "tags" key.
            InterestTag.Wrapper wrapper = new InterestTag.Wrapper(activity.selectedTags);
            Intent intent = new Intent();
            intent.putExtra("tags", wrapper);
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }
    }

    /** The caller's selected tags become the ones picked here: they go back to it (finishWithSelectedTags). */
    void updateSelectedTags() {
        finishWithSelectedTags(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.TkOnboardingGreyStyle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ob_search_tag_result_layout);
        OnboardingManager.getInstance().register(this);
        // getSerializableExtra returns null when the extra is absent.
        if (null != getIntent())selectedTags = (ArrayList<InterestTag>) getIntent().getSerializableExtra("interest_tags");

        setupToolbar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }


        setNavigationIconRes(R.drawable.app_back);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.all_white)));
        recyclerView = findViewById(R.id.ob_search_recyclerview) ;
        searchEdit = findViewById(R.id.search_view);
        noDataView = findViewById(R.id.ob_search_no_data);
        clearButton = findViewById(R.id.search_clear);



        searchEdit.setHint(R.string.onboarding_search_tag_tip);
        searchEdit.addTextChangedListener(new ObSearchTagTextWatcher(this));

        clearButton.setOnClickListener(new ObSearchTagClearListener(this));

        // Posting delays the runnable until the current main-thread work, this onCreate included,
        // has finished.
        new Handler().post(new ObSearchTagFocusRunnable(this));

        adapter = new InterestTagAdapter(this);
        // With no header and no footer, both offsets in the adapter are zero, so positions map
        // straight to tags.
        adapter.setShowHeader(false);
        adapter.setShowFooter(false);
        adapter.setItemClickListener(new ObSearchTagItemListener(this));

        int spanNum = getResources().getInteger(R.integer.favforum_columns);
        // Spacing of 12 dp, converted to pixels for the grid decoration.
        int spacing = AppHelpers.dpToPx(this, 12.0F);

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanNum);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ForumGridDecoration forumGridDecoration = new ForumGridDecoration();
        forumGridDecoration.setSpanCount(spanNum);
        forumGridDecoration.setSpacing(spacing);
        recyclerView.addItemDecoration(forumGridDecoration);
        recyclerView.addOnScrollListener(new ObSearchTagScrollListener(this));

        // The field is still empty at this point, so this first call shows nothing and keeps the
        // no-data view hidden.
        performSearch();
    }

    final void performSearch(){
        // Stored in the field so both callbacks can check whether their reply is still current.
        keyword = searchEdit.getText().toString().trim();
        noDataView.setVisibility(View.GONE);
        if (StringUtils.isEmpty(keyword)){
            showTags(null);
        }else {
            InterestTagSearch search = new InterestTagSearch(this);
            search.setLimit(5);
            search.searchTags(keyword, new InterestTagSearch.TagResultCallback() {
                @Override
                public void onTagResults(String k, ArrayList<InterestTag> tags) {
                    if (null != tags){
                        // Example: the user types "cat" and then "cats". The reply for "cat" no
                        // longer matches and is ignored. The comparison ignores case, so a reply
                        // keyed "Cat" still counts for "cat". A null result list is ignored and no
                        // no-data view appears.
                        if (keyword.equalsIgnoreCase(k)){
                            showTags(tags);
                            loadSuggestedTags(k, tags);
                        }
                    }
                }
            });
        }
    }

    /**
     * Falls back to the core tags when no suggestions come back, and drops the reply if the
     * keyword has moved on.
     */
    private void loadSuggestedTags(final String searchKey, final ArrayList<InterestTag> coreTags){
        InterestTagSearcher searcher = new InterestTagSearcher(this);
        searcher.search(coreTags, new InterestTagSearcher.TagsListener() {
            @Override
            public void onTagsLoaded(ArrayList<InterestTag> tags) {
                if (!(keyword.equalsIgnoreCase(searchKey))) return;
                if (StringUtils.isEmpty(tags))tags = coreTags;

                showTags(tags);
            }
        });
    }

    /**
     * An empty result shows the no-data view only for a non-empty keyword. With an empty keyword
     * the grid is left as it is.
     */
    private void showTags(ArrayList<InterestTag> tags){
        if (StringUtils.isEmpty(tags)){
            if (!StringUtils.isEmpty(keyword)){
                adapter.setTags(null);
                noDataView.setVisibility(View.VISIBLE);
            }
        }else {

            noDataView.setVisibility(View.GONE);
            // setTags clears the adapter's selection, so the marks are reapplied from selectedTags
            // afterwards.
            adapter.setTags(tags);
            for (InterestTag interestTag : tags){
                if (selectedTags.contains(interestTag)){
                    adapter.selectTag(interestTag);
                }
            }
            // selectTag does not redraw, so one full refresh follows the marking loop.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only logs the cancel event. The default handling still runs after it.
        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            TapatalkTracker tracker = TapatalkTracker.getInstance();
            TapatalkTracker.TrackerType type = TapatalkTracker.TrackerType.ALL;
            tracker.sendEvent("OB_Search_View: Cancel");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            TapatalkTracker tracker = TapatalkTracker.getInstance();
            TapatalkTracker.TrackerType type = TapatalkTracker.TrackerType.ALL;
            tracker.sendEvent("OB_Search_View: Cancel");
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
