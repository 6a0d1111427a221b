/*
 * Shows interest tags in a grid so the user can pick a category. onCreate builds the grid hidden,
 * disables the next button and starts an asynchronous tag load that reports to
 * InterestTagsCallback. The span lookup, item listener, click listener and callback are separate
 * classes that are each handed this activity.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.b.account.InterestTagLoader;
import com.syledor.tapatalkpro.ui.ObNextBtnView;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.ForumGridDecoration;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class ChooseCategoryActivity extends ForumToolbarActivity {

    RecyclerView recyclerView;
    ObNextBtnView nextButton;
    View progressLayout;
    InterestTagAdapter adapter;
    ArrayList<InterestTag> interestTags = new ArrayList<>();
    private View contentView;

    // Sets up the category grid
    void initRecyclerView() {
        int width = getResources().getDisplayMetrics().widthPixels;
        if (width > getResources().getDisplayMetrics().heightPixels) {
            width = getResources().getDisplayMetrics().heightPixels;
        }
        int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
        // The column count comes from an integer resource, so it can vary by configuration; the
        // same count is given to both the layout manager and the decoration so the spacing lines
        // up with the spans.
        int columns = getResources().getInteger(R.integer.favforum_columns);
        // 12 dp is converted to pixels for the gap that the decoration puts between cells.
        int spacing = StringUtils.dp2px(this, 12.0F);
        GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        layoutManager.setSpanSizeLookup(new SpanSizeLookupForCategories(this));
        adapter = new InterestTagAdapter(this, new ChooseCategoryItemListener(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ForumGridDecoration decoration = new ForumGridDecoration();
        decoration.setSpanCount(columns);
        decoration.setSpacing(spacing);
        recyclerView.addItemDecoration(decoration);
        // The RecyclerView's own padding is zeroed, leaving the spacing to the decoration.
        recyclerView.setPaddingRelative(0, 0, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_category_lay);
        contentView = findViewById(R.id.create_content);

        progressLayout = findViewById(R.id.ob_choose_progress_layout);
        recyclerView = (RecyclerView)findViewById(R.id.ob_choose_recyclerview);
        nextButton = (ObNextBtnView)findViewById(R.id.ob_choose_next_btn);
        // The next button starts disabled.
        nextButton.setEnabled(false);
        initRecyclerView();
        // The grid starts hidden while the tags are loaded.
        recyclerView.setVisibility(View.GONE);
        TkUtils.hideKeyboard(ChooseCategoryActivity.this, recyclerView);

        nextButton.setOnClickListener(new ChooseCategoryClickListener(this));
        new InterestTagLoader(this).loadTags(null, new InterestTagsCallback(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != contentView) {
            // The horizontal margin is applied again because the dimension resource can change
            // with the configuration.
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            contentView.setPadding(padding, 0, padding, 0);
        }
    }
}
