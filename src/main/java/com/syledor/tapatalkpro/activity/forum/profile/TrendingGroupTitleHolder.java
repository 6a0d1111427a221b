/*
 * View holder for a trending group section header. It hides the more-action arrow once at
 * creation, and bindTitle fills the title with the group_someone_follows string, formatted with
 * the upper-cased user name.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tapatalk.kontrolkalemicomforum.R;

public class TrendingGroupTitleHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView titleView;

    public TrendingGroupTitleHolder(View view) {
        super(view);
        context = view.getContext();
        titleView = (TextView) view.findViewById(R.id.google_trending_group_title);
        View arrowView = view.findViewById(R.id.google_trending_group_moreaction_icon);
        arrowView.setVisibility(View.GONE);
    }

    @SuppressLint("StringFormatInvalid")
    public void bindTitle(String username) {
        // username must be non-null, because toUpperCase is called on it; the upper-casing follows
        // the default locale.
        titleView.setText(context.getResources().getString(R.string.group_someone_follows, username.toUpperCase()));
    }
}
