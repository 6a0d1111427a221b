/*
 * Holds one forum card row and configures it once, in the constructor, from the given channel. The
 * channel decides which view gets elevation, whether the follow button is hidden or forwards
 * clicks, the row's size, and the colour and visibility of the spacer strips above and below the
 * card. bindForum then fills the card for each row and ignores anything that is not a
 * TapatalkForum, and getFollowButton exposes the card's follow button.
 */
package com.syledor.tapatalkpro.directory.search;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.ui.ForumCardView;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.tapatalk.kontrolkalemicomforum.R;

public class RecommendedGroupViewHolder extends RecyclerView.ViewHolder {

    /**
     * Each channel carries an int; equals(GroupChannel) compares those ints and returns false for
     * null, so the checks below work even when the channel is null.
     */
    public enum GroupChannel {
        TK_EXPLORE_FOLLOWING(-3),
        TK_EXPLORE_GROUP(-2),
        TK_CATEGORY(-1),
        TK_SEARCH_FOLLOWING(0),
        TK_SEARCH_GROUP(1),
        PROFILE(2),
        THREAD_FOLLOW_FORUM_TIP(3),
        BLOG_FOLLOW_FORUM_TIP(4);
        private int value;

        GroupChannel(int value) {
            this.value = value;
        }

        public boolean equals(GroupChannel that) {
            return that != null && this.getValue() == that.getValue();
        }

        public int getValue() {
            return value;
        }
    }

    private ForumCardView card;

    /**
     * Defaults to a full-width row sized to its content.
     */
    public RecommendedGroupViewHolder(View itemView, final CardClickListener cardClickListener,  GroupChannel channel) {
        this(itemView, cardClickListener, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, channel);
    }

    public RecommendedGroupViewHolder(View itemView, final CardClickListener cardClickListener, int parentWidth, int parentHeight, GroupChannel channel) {
        super(itemView);
        card = (ForumCardView) itemView.findViewById(R.id.group);
        // True only for the three explore/category and two search channels; those rows get
        // item-view elevation and, when a listener is given, a hidden follow button.
        boolean isEnable = false;
        if (channel != null) {
            switch (channel) {
                case TK_EXPLORE_FOLLOWING:
                case TK_EXPLORE_GROUP:
                case TK_CATEGORY:
                case TK_SEARCH_FOLLOWING:
                case TK_SEARCH_GROUP:
                    // setElevation exists only from API 21.
                    if (Build.VERSION.SDK_INT >= 21) {
                        itemView.setElevation(itemView.getContext().getResources().getDimension(R.dimen.card_shadow_size));
                    }
                    isEnable = true;
                    break;
            }
        }

        // Without a listener nothing is clickable and the follow button keeps its default
        // visibility.
        if (cardClickListener != null) {
            if (isEnable) {
                card.hideFollowButton();
            } else {
                card.setOnClickListenerForFollowButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time so it matches the row's current
                        // place, and the clicked view is passed so the receiver can tell the
                        // follow button from the card.
                        cardClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
        if (Build.VERSION.SDK_INT >= 21) {
            if (GroupChannel.TK_SEARCH_GROUP.equals(channel) || GroupChannel.TK_EXPLORE_GROUP.equals(channel)) {
                itemView.setElevation(itemView.getContext().getResources().getDimension(R.dimen.card_shadow_size));
            }
            // For PROFILE the elevation goes on the card instead of on the whole row.
            if (GroupChannel.PROFILE.equals(channel)) {
                card.setElevation(itemView.getContext().getResources().getDimension(R.dimen.card_shadow_size));
            }

        }
        if (itemView.getLayoutParams() != null) {
            itemView.getLayoutParams().width = parentWidth;
            itemView.getLayoutParams().height = parentHeight;
        } else {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(parentWidth, parentHeight));
        }

        View paddingTop = itemView.findViewById(R.id.padding_top);
        View paddingBottom = itemView.findViewById(R.id.padding_bottom);
        // The strips are coloured by theme; BLOG_FOLLOW_FORUM_TIP shows both, PROFILE only the
        // bottom one, and every other channel, null included, leaves them as laid out and turns on
        // the card's colour bar.
        int color = ThemeSettings.isLightTheme(itemView.getContext()) ? R.color.background_gray_l : R.color.dark_bg_color;
        paddingTop.setBackgroundResource(color);
        paddingBottom.setBackgroundResource(color);
        if (GroupChannel.BLOG_FOLLOW_FORUM_TIP.equals(channel)) {
            paddingTop.setVisibility(View.VISIBLE);
            paddingBottom.setVisibility(View.VISIBLE);
        } else if (GroupChannel.PROFILE.equals(channel)) {
            paddingBottom.setVisibility(View.VISIBLE);
        } else {
            card.setShowColorBar(true);
        }
    }

    public void bindForum(Object forum) {
        if (forum instanceof TapatalkForum) {
            card.setForum((TapatalkForum) forum);
        }
    }

    public FollowButton getFollowButton() {
        return card.getFollowForumButton();
    }
}
