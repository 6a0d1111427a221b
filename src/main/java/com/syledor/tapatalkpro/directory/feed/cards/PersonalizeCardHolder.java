/*
 * Shows a fixed card whose title, text, icon and button label are set once in the constructor and
 * never rebound. Its more icon and confirm button each log a tracking event. Each then hands the
 * holder's adapter position and an action to StringUtils.performCardAction. isForumFeed picks
 * which action name is sent, so the one holder serves both feed kinds.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

public class PersonalizeCardHolder extends RecyclerView.ViewHolder {
    private ImageView moreIcon;
    private TextView confirmButton;
    private TextView titleView;
    private TextView cardTextView;
    private ImageView iconView;

    /**
     * There is no bind method, so the content set here is reused unchanged whenever the holder is
     * recycled.
     */
    public PersonalizeCardHolder(View itemView, boolean isForumFeed, CardActionHandler listener) {
        super(itemView);
        moreIcon = itemView.findViewById(R.id.google_trending_group_moreaction_icon);
        confirmButton = itemView.findViewById(R.id.feed_confirm_card_button);
        titleView = itemView.findViewById(R.id.google_trending_group_title);
        cardTextView = itemView.findViewById(R.id.feed_confirm_card_text);
        iconView = itemView.findViewById(R.id.feed_confirm_card_icon);

        titleView.setText(R.string.customize_title);
        cardTextView.setText(R.string.customize_description);
        iconView.setImageResource(R.drawable.feed_card_icon_tid_personalize);
        confirmButton.setText(R.string.personalize_tapatalk);

        moreIcon.setVisibility(View.VISIBLE);

        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking event is logged first, and the position is passed on exactly as
                // getAdapterPosition returns it, NO_POSITION included.
                TapatalkTracker.getInstance().trackFeedCardView("Customization", "More");
                if (isForumFeed) {
                    StringUtils.performCardAction(listener, getAdapterPosition(),
                            CardActionName.ForumFeedPersonalizeTapatalkCard_MoreAction);
                } else {
                    StringUtils.performCardAction(listener, getAdapterPosition(),
                            CardActionName.FeedPersonalizeTapatalkCard_MoreAction);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TapatalkTracker.getInstance().trackFeedCardView("Customization", "Button");
                // The ForumFeed-prefixed actions are used when isForumFeed is true and the
                // Feed-prefixed ones otherwise; the more icon follows the same rule.
                if (isForumFeed) {
                    StringUtils.performCardAction(listener, getAdapterPosition(),
                            CardActionName.ForumFeedPersonalizeTapatalkCard_PersonalizeAction);
                } else {
                    StringUtils.performCardAction(listener, getAdapterPosition(),
                            CardActionName.FeedPersonalizeTapatalkCard_PersonalizeAction);
                }
            }
        });
    }
}
