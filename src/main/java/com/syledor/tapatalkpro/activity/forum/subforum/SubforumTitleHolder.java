/*
 * Draws a category title row in the subforum list. The constructor finds the views, hides the
 * unread marker and sets a background by theme. bind sets the title, then shows or hides the
 * more-action and subscribe icons from the subforum's id and subscription state.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import androidx.core.content.ContextCompat;

public class SubforumTitleHolder extends RecyclerView.ViewHolder {

    private BaseActivity activity;
    private ImageView iconView;
    private View unreadView;
    /**
     * Public so the adapter can attach the category click listener when it creates the holder.
     */
    public ImageView moreActionIcon;
    public TextView titleView;

    public SubforumTitleHolder(View view) {
        super(view);
        // The view's context has to be a BaseActivity, or this cast fails when the holder is
        // created.
        activity = (BaseActivity) view.getContext();

        titleView = (TextView) view.findViewById(R.id.subforum_title);
        moreActionIcon = (ImageView) view.findViewById(R.id.subforum_title_moreaction_icon);
        iconView = (ImageView) view.findViewById(R.id.subforum_title_icon);
        unreadView = view.findViewById(R.id.unreadview);
        unreadView.setVisibility(View.GONE);
        // The background follows the theme: a light theme gets text_white and any other theme gets
        // black_2c2e.
        view.setBackgroundColor(ContextCompat.getColor(activity, (ThemeSettings.isLightTheme(activity) ? R.color.text_white : R.color.black_2c2e)));
    }

    public void bind(Subforum subforum) {
        titleView.setText(subforum.getName());
        // A row without a subforum id hides both icons; INVISIBLE rather than GONE keeps their
        // space, so titles stay aligned.
        if (StringUtils.isEmpty(subforum.getSubforumId())) {
            moreActionIcon.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.INVISIBLE);
        } else {
            moreActionIcon.setVisibility(View.VISIBLE);

            // The subscribed icon is only shown for rows that have an id.
            if (subforum.isSubscribe()) {
                iconView.setImageResource(R.drawable.unsubscribe_action);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
