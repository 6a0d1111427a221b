/*
 * Runs the onboarding step where the user picks interest tags and then searches forums for them.
 * onCreate hides the list behind a progress layout and asks InterestTagLoader for tags;
 * TagsLoadCallback then fills tagAdapter with selectedTags followed by loadedTags. openSearchTags
 * opens ObSearchTagActivity under request code 43, and onActivityResult merges the tags it returns
 * into selectedTags and the adapter. goNext reads the adapter's selection, saves it as keywords
 * and starts a forum search that reports to SearchForumCallback while progressDialog is shown. The
 * fields are package-private so that the callback and listener classes in this package can read
 * and write them directly.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.api.InterestTagSearcher;
import com.syledor.tapatalkpro.b.account.ForumSearchManager;
import com.syledor.tapatalkpro.b.account.InterestTagLoader;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignUtil;
import com.syledor.tapatalkpro.ui.ObNextBtnView;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class ObChooseActivity extends BaseActivity {

    RecyclerView recyclerView;
    ObNextBtnView nextButton;
    InterestTagAdapter tagAdapter;
    View progressLayout;
    /**
     * Tags that came back from the search screen; TagsLoadCallback places them ahead of
     * loadedTags, and onActivityResult adds a tag only if it is in neither list.
     */
    ArrayList<InterestTag> selectedTags = new ArrayList<>();
    /**
     * Replaced as a whole by TagsLoadCallback with the loader's result, and read by
     * onActivityResult to skip tags already on screen.
     */
    ArrayList<InterestTag> loadedTags = new ArrayList<>();
    /**
     * Created on first use in goNext and reused afterwards; onPause and onResume hide it so it
     * does not stay up after returning from the next screen.
     */
    TapatalkIdSignUtil progressDialog;

    // Searches forums for the chosen tags and continues with the results
    static void goNext(ObChooseActivity activity) {
        // With nothing selected, the method does nothing: there is no tracking, no saving and no
        // search.
        if (activity.tagAdapter.getSelectedTags().size() != 0) {
            ArrayList<String> keywords = new ArrayList<>();
            for (InterestTag tag : activity.tagAdapter.getSelectedTags()) {
                keywords.add(tag.getTag());
                activity.selectedTags.contains(tag);
            }
            TapatalkTracker.getInstance().trackKeyValue("ob_pick_int_lv2_next", "sub_category_number", keywords.size());
            OnboardingPrefs.saveSelectedTags(keywords);
            if (activity.progressDialog == null) {
                activity.progressDialog = new TapatalkIdSignUtil(activity);
            }
            activity.progressDialog.showProgress();
            // All keywords go to the search as one joined string, and the page argument is fixed
            // at 1.
            String keywordString = StringUtils.join(keywords);
            // The progress dialog stays visible until the callback or a later onPause or onResume
            // hides it.
            new ForumSearchManager(activity).searchForums(keywordString, 1, 1, "all", 1, new SearchForumCallback(activity, keywords));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 43 matches openSearchTags; cancelled results and other request codes are ignored.
        if (requestCode == 43 && resultCode == Activity.RESULT_OK) {
            if (null == data) return;
            // Expects a "tags" extra of type InterestTag.Wrapper, because the value is cast
            // without a check.
            ArrayList<InterestTag> items = ((InterestTag.Wrapper) data.getSerializableExtra("tags")).getItems();
            if (null != items) {
                ArrayList<InterestTag> checkUrlTags = new ArrayList<>();
                for (InterestTag tag : items) {
                    // For example, if the search returns [A, B], where A is already in loadedTags
                    // and B is new with an image URL, then selectedTags gains B and checkUrlTags
                    // becomes [B].
                    if (!loadedTags.contains(tag) && !selectedTags.contains(tag)) {
                        selectedTags.add(tag);
                        if (StringUtils.hasText(tag.getImgUrl())) {
                            checkUrlTags.add(tag);
                        }
                    }
                    // The adapter's selection is checked separately from the lists, so a returned
                    // tag is added to it at most once, whether or not it was loaded before.
                    if (!tagAdapter.getSelectedTags().contains(tag)) {
                        tagAdapter.addTag(tag, true);
                    }
                    tagAdapter.setLoading(false);
                }
                // The search runs even when checkUrlTags is empty, for example when every returned
                // tag was already known.
                new InterestTagSearcher(this).search(checkUrlTags, new RecommendedTagsCallback(this));
            }
            if (null != recyclerView) {
                recyclerView.scrollToPosition(0);
            }
            // The next button follows the adapter's selection, so it is enabled only while at
            // least one tag is selected.
            nextButton.setEnabled(tagAdapter.getSelectedTags().size() > 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies to the views inflated
        // next.
        setTheme(R.style.TkOnboardingGreyStyle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ob_choose_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.ob_choose_title);
            setNavigationIconRes(R.drawable.app_back);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.all_white));
            actionBar.setBackgroundDrawable(colorDrawable);
        }
        TapatalkTracker.getInstance().trackEvent("OB_Viewed Category Search");
        ImageLoader.attach(this);
        OnboardingManager.getInstance().register(this);
        progressLayout = findViewById(R.id.ob_choose_progress_layout);
        recyclerView = findViewById(R.id.ob_choose_recyclerview);
        nextButton = findViewById(R.id.ob_choose_next_btn);
        // The button stays disabled and the list hidden until TagsLoadCallback reveals the list
        // and hides progressLayout.
        nextButton.setEnabled(false);
        recyclerView.setVisibility(View.GONE);
        TkUtils.hideKeyboard(this, recyclerView);
        nextButton.setOnClickListener(new DoneClickListener(this));
        // The adapter must exist before the load below, because TagsLoadCallback attaches
        // activity.tagAdapter to the recycler.
        tagAdapter = new InterestTagAdapter(this);
        tagAdapter.setItemClickListener(new ChooseItemClickListener(this));
        new InterestTagLoader(this).loadTags(null, new TagsLoadCallback(this));
    }

    /**
     * Issues the same request as onCreate, with a new TagsLoadCallback.
     */
    final void loadTags() {
        new InterestTagLoader(this).loadTags(null, new TagsLoadCallback(this));
    }

    final void openSearchTags() {
        Intent intent = new Intent(this, ObSearchTagActivity.class);
        // The current selection is passed along so that the search screen starts from it.
        intent.putExtra("interest_tags", tagAdapter.getSelectedTags());
        startActivityForResult(intent, 43);
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task forward and removes the
     * activities above it; the result comes back to the caller under request code 2006.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, ObChooseActivity.class);
        intent.putExtra("should_clear_select", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent ,2006);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) progressDialog.hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog != null) progressDialog.hideProgress();
    }
}
