/*
 * Hosts one SeeMoreFragment in a toolbar activity. The fragment gets the content type from the
 * launching intent and, for types 0 and 1, also the forum and the CMS URL. openWithForum and
 * openTrending build those intents. onCreate reads them back, sets the title, and adds or replaces
 * the fragment in the content frame.
 */
package com.syledor.tapatalkpro.activity.forum.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class SeeMorePopularActivity
        extends ForumToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setupToolbar(findViewById(com.facebook.ads.R.id.toolbar));
        Intent intent = getIntent();
        // A missing type extra gives 0.
        contentType = intent.getIntExtra("type", 0);
        cmsUrl = intent.getStringExtra("cmsurl");
        getForum();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Type 1 gets the articles title; types 0, 2 and any other value get the trending
            // title.
            actionBar.setTitle(getString(contentType == 1
                    ? R.string.see_more_articles
                    : R.string.see_more_trending));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        Fragment fragment;
        // Only types 0 and 1 receive the forum and the CMS URL. Other types, such as the 2 sent by
        // openTrending, receive only the type, so the fragment's forum stays null.
        if (contentType == 0 || contentType == 1) {
            TapatalkForum forum = getForum();
            fragment = new SeeMoreFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("tapatalkforum", forum);
            bundle.putInt("type", contentType);
            bundle.putString("cmsurl", cmsUrl);
            fragment.setArguments(bundle);
        } else {
            fragment = new SeeMoreFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", contentType);
            fragment.setArguments(bundle);
        }
        // A fragment already in the frame, such as one restored after recreation, is replaced
        // instead of having a second one added on top.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            transaction.add(R.id.content_frame, fragment,
                                           String.valueOf(fragment.hashCode()));
        } else {
            transaction.replace(R.id.content_frame, fragment,
                                            String.valueOf(fragment.hashCode()));
        }
        transaction.commit();
    }

    private int contentType;
    private String cmsUrl;

    public static void openWithForum(Activity activity, TapatalkForum forum, int type, String cmsUrl) {
        Intent intent = new Intent(activity, SeeMorePopularActivity.class);
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("type", type);
        intent.putExtra("cmsurl", cmsUrl);
        activity.startActivity(intent);
    }

    public static void openTrending(Activity activity) {
        Intent intent = new Intent(activity, SeeMorePopularActivity.class);
        intent.putExtra("type", 2);
        activity.startActivity(intent);
    }
}
