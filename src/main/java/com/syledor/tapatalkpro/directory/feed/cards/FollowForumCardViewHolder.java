/*
 * Binds one feed card in which a user is shown following a forum: a header row with avatar, name
 * text and time, and an embedded forum card. Clicks on the more-action icon, the user-info row,
 * the forum card's follow button and the whole item each go to the shared CardActionHandler
 * through StringUtils.reportCardAction, tagged with a distinct CardActionName. The handler, not
 * this holder, decides what each action does.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.image.TKAvatarImageView;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.view.vm.FollowFeedVM;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.ForumCardView;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

public class FollowForumCardViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TKAvatarImageView avatarView;
    private TextView usernameView;
    private ImageView moreActionButton;
    private RelativeLayout userInfoLayout;
    private ForumCardView forumCardView;
    private TextView timeView;

    /**
     * Each listener asks getAdapterPosition() when the click happens, not when the holder is
     * built. This keeps the reported position right after the list inserts, removes or moves items
     * around this recycled holder.
     */
    public FollowForumCardViewHolder(View itemView, final CardActionHandler actionHandler) {
        super(itemView);

        context = itemView.getContext();
        userInfoLayout = (RelativeLayout) itemView.findViewById(R.id.feedcard_followsforum_view_userinfolayout);
        avatarView = (TKAvatarImageView) itemView.findViewById(R.id.feedcard_followsforum_view_usericon);
        usernameView = (TextView) itemView.findViewById(R.id.feedcard_followsforum_view_username);
        timeView = (TextView) itemView.findViewById(R.id.feedcard_followsforum_view_time);
        moreActionButton = (ImageView) itemView.findViewById(R.id.feedcard_followsforum_view_moreaction_icon);
        forumCardView = (ForumCardView) itemView.findViewById(R.id.forum_layout);

        // The more icon, the user row and the follow button sit inside itemView. A tap on them
        // runs their own listener, so only taps elsewhere fall through to the item-click action.
        moreActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.reportCardAction(actionHandler, getAdapterPosition(), CardActionName.FeedFollowForumCard_MoreAction);
            }
        });
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.reportCardAction(actionHandler, getAdapterPosition(), CardActionName.FeedFollowForumCard_OpenPublicProfileAction);
            }
        });
        forumCardView.setOnClickListenerForFollowButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.reportCardAction(actionHandler, getAdapterPosition(), CardActionName.FeedFollowForumCard_FollowAction);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.reportCardAction(actionHandler, getAdapterPosition(), CardActionName.FeedFollowForumCard_ItemClickAction);
            }
        });
    }

    /**
     * Needs a FollowFeedVM with tapatalkForum set. When it is null the method returns before
     * touching any view, so the holder keeps whatever a previous bind put there.
     */
    public void bindData(FollowFeedVM data) {

        if (data.tapatalkForum == null) {
            return;
        }

        // GONE rather than INVISIBLE lets the name and time take the avatar's space when avatars
        // are turned off in settings.
        if (ThemeSettings.showAvatar(context)) {
            avatarView.setVisibility(View.VISIBLE);

            // The fallback drawable shown while loading or on failure follows the theme:
            // default_square_avatar for the light theme, the _dark variant otherwise.
            ImageLoader.display(data.avatarUrl, avatarView, ThemeSettings.isLightTheme(context) ? R.drawable.default_square_avatar : R.drawable.default_square_avatar_dark);
        } else {
            avatarView.setVisibility(View.GONE);
        }
        usernameView.setText(data.text);
        timeView.setText(data.timeText);
        forumCardView.setForum(data.tapatalkForum);
    }
}
