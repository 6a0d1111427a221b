/*
 * Binds a feed card that lists six setup steps for a forum and turns taps on them into card
 * actions. The constructor finds one ForumUpdateView per id in FORUM_UPDATE_IDS, in the same
 * order. It routes clicks from each step and from the card's more-action icon to this holder.
 * bindStatus reads the forum's ForumStatus and local preferences to decide, for each step, whether
 * it is shown and whether it counts as done. onClick maps the tapped view's id to a CardActionName
 * and hands it, with the adapter position, to the CardActionHandler given at construction.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.ForumUpdateView;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * give next step to user perfect their group settings
 */

public class ForumUpdateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView moreActionIcon;
    private TextView titleView;
    private static final int FORUM_UPDATE_IDS[] = new int[] {
            R.id.forum_update_logo,
            R.id.forum_update_cover,
            R.id.forum_update_add_short_desc,
            R.id.forum_update_welcome_message,
            R.id.forum_update_start_first_topic,
            R.id.forum_update_share_to_contacts

    };

    private CardActionHandler cardListener;

    /**
     * Parallel to FORUM_UPDATE_IDS: entry i holds the view found for id i, and the array is sized
     * from that id list.
     */
    private ForumUpdateView updateViews[] = new ForumUpdateView[FORUM_UPDATE_IDS.length];

    private Context context;


    public ForumUpdateViewHolder(View itemView, CardActionHandler listener) {
        super(itemView);
        context = itemView.getContext();
        titleView = (TextView) itemView.findViewById(R.id.google_trending_group_title);
        titleView.setText(R.string.perfect_group_setting);
        cardListener = listener;
        moreActionIcon = (ImageView)itemView.findViewById(R.id.google_trending_group_moreaction_icon);
        moreActionIcon.setOnClickListener(this);
        for (int i = 0; i < FORUM_UPDATE_IDS.length; i++) {
            updateViews[i] = (ForumUpdateView) itemView.findViewById(FORUM_UPDATE_IDS[i]);
            // The theme circle color is applied only when the context is a ForumToolbarActivity;
            // otherwise no color is set here.
            if (context instanceof ForumToolbarActivity)
                updateViews[i].setCircleColor(ThemeManager.getInstance().getThemeColor((ForumToolbarActivity)context));
            updateViews[i].setOnClickListener(this);
        }
    }

    /**
     * enable sets visibility to GONE rather than INVISIBLE, so hidden steps take no space. choosed
     * marks the step as done, and a done step is recolored with the theme color before setChoosed.
     */
    private void setItemState(ForumUpdateView forumUpdateView, boolean enable, boolean choosed) {
        forumUpdateView.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (choosed && context instanceof ForumToolbarActivity)
            forumUpdateView.setCircleColor(ThemeManager.getInstance().getThemeColor((ForumToolbarActivity)context));
        forumUpdateView.setChoosed(choosed);
    }

    public void bindStatus(ForumStatus status) {

        for (ForumUpdateView updateView : updateViews) {
            // Each step is matched by its view id rather than by array index, so the order of
            // FORUM_UPDATE_IDS does not matter here.
            switch (updateView.getId()) {
                case R.id.forum_update_add_short_desc:
                    setItemState(updateView, true, StringUtils.isNotEmpty(status.tapatalkForum.getDescription()));
                    break;
                case R.id.forum_update_cover:
                    setItemState(updateView, true, StringUtils.isNotEmpty(status.tapatalkForum.getHeaderImgUrl()));
                    break;
                case R.id.forum_update_logo:
                    // The logo step counts as done only when the icon URL is non-empty and it is
                    // not the default icon.
                    setItemState(updateView, true, StringUtils.isNotEmpty(status.tapatalkForum.getIconUrl()) && !status.tapatalkForum.isDefaultIcon());
                    break;
                case R.id.forum_update_share_to_contacts:
                    // Shown only for forums where isTtg is true. It is done once the local
                    // preference for this forum id records a share.
                    setItemState(updateView, status.tapatalkForum.isTtg(),
                            PreferenceUtil.isSharedToContacts(itemView.getContext(), status.getForumId()));
                    break;
                case R.id.forum_update_start_first_topic:
                    // Done if the preference flag is set or the forum has more than one post. For
                    // example, a post count of 1 with no flag leaves the step open.
                    setItemState(updateView, status.tapatalkForum.isTtg(),
                            PreferenceUtil.isFirstTopicStarted(itemView.getContext(), status.getForumId()) || status.tapatalkForum.getPostCount() > 1);
                    break;
                case R.id.forum_update_welcome_message:
                    // Visible only when the forum enables welcome messages, and done once a
                    // welcome text exists.
                    setItemState(updateView, status.tapatalkForum.enableWelcomeMessage(),
                            StringUtils.isNotEmpty(status.tapatalkForum.getWelcomeMessage()));
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        CardActionHandler actionHandler = cardListener;
        // The position is read at tap time, so the action refers to the card's current row.
        int pos = getAdapterPosition();
        CardActionName actionName = null;
        switch (view.getId()) {
            case R.id.google_trending_group_moreaction_icon:
                actionName = CardActionName.ForumFeedForumUpdateCard_MoreAction;
                break;
            case R.id.forum_update_add_short_desc:
                actionName = CardActionName.ForumFeedNextStep_AddDescp;
                break;
            case R.id.forum_update_cover:
                actionName = CardActionName.ForumFeedNextStep_AddCover;
                break;
            case R.id.forum_update_logo:
                actionName = CardActionName.ForumFeedNextStep_AddLogo;
                break;
            case R.id.forum_update_share_to_contacts:
                actionName = CardActionName.ForumFeedNextStep_ShareContacts;
                break;
            case R.id.forum_update_start_first_topic:
                actionName = CardActionName.ForumFeedNextStep_NewTopic;
                break;
            case R.id.forum_update_welcome_message:
                actionName = CardActionName.ForumFeedNextStep_AddWelcome;
                break;
        }

        // Ids not in the switch leave actionName null, so such clicks send nothing.
        if (actionName != null) {
            StringUtils.handleCardAction(actionHandler, pos, actionName);
        }
    }

}
