/*
 * Binds the feed's confirm and recommendation cards to their view holders and wires each card's
 * buttons and more-icon menu. Tapping the more icon opens a dialog whose positive button hides the
 * card. Confirm cards go through CardDismissListener, recommended forums are handled inline, and
 * recommended users go through listener classes that end in dismissRecommendUser. Hiding stores a
 * timestamp in preferences, may delete a cached file, and removes the item from the adapter in
 * callback at the holder's current adapter position.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.api.FollowUsers;
import com.syledor.tapatalkpro.bean.BlogPostShare;
import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.feed.cards.RecommendUserCardHolder;
import com.syledor.tapatalkpro.directory.feed.cards.RecommendCardViewHolder;
import com.syledor.tapatalkpro.directory.onboarding.ObUploadAvatarActivity;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.settings.UpdateTTIDPwdEmailActivity;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;
import common.util.text.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class FeedCardController {

    /**
     * Used as the context for dialogs, preferences, cache deletion and the activities started from
     * card buttons.
     */
    Activity activity;
    /**
     * Adapter that cards are removed from. Some paths check it for null; others call it directly.
     */
    FeedCardAdapter callback;

    public FeedCardController(Activity activity, List list, FeedCardAdapter callback) {
        new ArrayList<>();
        this.activity = activity;
        this.callback = callback;
        // The theme is applied to the passed activity as part of constructing the controller.
        ThemeSettings.applyTheme(activity);
    }

    public void onForumStatusChanged(ForumStatus forumStatus) {
    }

    public void bindConfirmCard(final ConfirmCardViewHolder vh, final String cardType) {
        // This numbering covers only this method and differs from the numbers used in
        // CardDismissListener. Any string not listed keeps -1.
        int type = -1;
        switch (cardType) {
            case "confirm_profile":
                type = 2;
                break;
            case "registration":
                type = 0;
                break;
            case "confirm_email":
                type = 1;
                break;
            case "banned":
                type = 3;
                break;
            case "unapproved":
                type = 4;
                break;
            case "validating":
                type = 5;
                break;
            case "inactive":
                type = 6;
                break;
        }
        // The secondary button starts hidden on every bind and is shown again only for
        // confirm_email (type 1). This matters because recycled holders keep their earlier
        // visibility.
        vh.secondaryButton.setVisibility(View.GONE);
        switch (type) {
            case 0:
                vh.iconView.setImageResource(R.drawable.feed_card_icon_register_tid);
                vh.textView.setText(R.string.feed_card_text_join_us);
                vh.titleView.setText(R.string.sign_up_for_tapatalk);
                vh.primaryButton.setText(R.string.join);
                vh.moreIcon.setVisibility(View.VISIBLE);
                vh.buttonLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                vh.iconView.setImageResource(R.drawable.feed_card_icon_tid_unconfirm);
                vh.textView.setText(R.string.feed_card_text_confirm_email);
                vh.titleView.setText(R.string.feed_card_title_confirm_email);
                vh.primaryButton.setText(R.string.sso_status_action_confirm_tapatalk_email);
                vh.secondaryButton.setVisibility(View.VISIBLE);
                vh.moreIcon.setVisibility(View.VISIBLE);
                vh.buttonLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                vh.iconView.setImageResource(R.drawable.feed_card_icon_register_tid);
                vh.textView.setText(R.string.feed_card_text_register);
                vh.titleView.setText(R.string.feed_card_title_register_tapatalk);
                vh.primaryButton.setText(R.string.onboarding_signup);
                vh.moreIcon.setVisibility(View.VISIBLE);
                vh.buttonLayout.setVisibility(View.VISIBLE);
                break;
            // Types 3 to 6 are status notices: no buttons, and an invisible more icon, so they
            // cannot be dismissed from here.
            case 3:
                vh.iconView.setImageResource(R.drawable.feed_card_icon_banned);
                vh.textView.setText(R.string.feed_card_text_forum_banned);
                vh.titleView.setText(R.string.feed_card_title_forum_banned);
                vh.moreIcon.setVisibility(View.INVISIBLE);
                vh.buttonLayout.setVisibility(View.GONE);
                break;
            case 4:
            case 5:
                vh.iconView.setImageResource(R.drawable.feed_card_icon_pending);
                vh.textView.setText(R.string.feed_card_text_forum_pending);
                vh.titleView.setText(R.string.feed_card_title_forum_pending);
                vh.moreIcon.setVisibility(View.INVISIBLE);
                vh.buttonLayout.setVisibility(View.GONE);
                break;

            case 6:
                vh.iconView.setImageResource(R.drawable.feed_card_icon_tid_unconfirm);
                vh.textView.setText(R.string.feed_card_text_forum_confirm);
                vh.titleView.setText(R.string.feed_card_title_confirm_email);
                vh.moreIcon.setVisibility(View.INVISIBLE);
                vh.buttonLayout.setVisibility(View.GONE);
                break;
        }
        // An unknown type matches no case above, so its more icon is hidden here.
        if (type == -1) {
            vh.moreIcon.setVisibility(View.INVISIBLE);
        }
        // The primary button acts only for registration, confirm_email and confirm_profile; any
        // other card type falls through the switch with no effect.
        vh.primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (cardType) {
                    case "registration":
                        TapatalkTracker.getInstance().trackFeedCardView("SignUp", "Button");
                        ObJoinActivity.startJoin(activity, "data_from_entry_profile", null);
                        break;
                    case "confirm_email":
                        TapatalkTracker.getInstance().trackFeedCardView("Confirm", "Button");
                        AppHelpers.resendConfirmationEmail(activity);
                        ForumUtils.markConfirmEmailSent();
                        // The toast's format argument is the current session's Tapatalk id.
                        Toast.makeText(activity, activity.getString(R.string.send_confirmemail_message,
                                UserSession.getInstance().getTapatalkId()), Toast.LENGTH_SHORT).show();
                        break;
                    case "confirm_profile":
                        TapatalkTracker.getInstance().trackFeedCardView("Confirm", "Button");
                        Intent intent = new Intent(activity, ObUploadAvatarActivity.class);
                        intent.putExtra("is_confirm_userinfo", true);
                        activity.startActivity(intent);
                }
            }
        });
        // The secondary button opens the email update screen with mode 3. It is visible only for
        // this card type.
        if ("confirm_email".equals(cardType)) {
            vh.secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TapatalkTracker.getInstance().trackFeedCardView("Confirm", "Button");
                    UpdateTTIDPwdEmailActivity.launch(activity, 3);
                }
            });
        }
        vh.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any card type other than registration is tracked under the label Confirm.
                String tracemessage = cardType.equals("registration") ? "SignUp" : "Confirm";
                TapatalkTracker.getInstance().trackFeedCardView(tracemessage, "More");
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.showless);
                // The position is read when the icon is tapped, not when the card is bound, so it
                // reflects the card's current place in the list. No forum id is passed.
                builder.setPositiveButton(R.string.yes, new CardDismissListener(FeedCardController.this, cardType, vh.getAdapterPosition(), null));
                builder.setNegativeButton(R.string.cancel, new NoOpDialogListener(FeedCardController.this));
                builder.create().show();
            }
        });
    }

    /**
     * Binds the forum list and title. The more-icon dialog's yes button then takes one of two
     * paths. A model whose forum id is not global takes the first path. A null model or the global
     * id records the close time and deletes the cached forum list, the second path running only
     * when callback is set. In every case the card is then removed at the holder's current
     * position.
     */
    public void bindRecommendForumCard(final RecommendCardViewHolder vh, ArrayList list, final FeedRecommendDataModel recommendDataItem) {
        vh.setForums(list);
        vh.bindTitle(recommendDataItem);
        vh.getMoreIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.showless);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (recommendDataItem != null && !"global".equals(recommendDataItem.getForumID())) {
                            BlogPostShare blogPostShare = new BlogPostShare();
                            blogPostShare.setFeedId(recommendDataItem.getFeedId());
                            blogPostShare.setType(2);
                            // Only flushPending is called on this path; no preference is written
                            // and no cache is deleted.
                            StringUtils.flushPending();
                        } else if (callback != null) {
                            StringHelper.putCurrentTime(PreferenceUtil.getPreferences(activity).edit(), "show_feed_recommend_forums_card");
                            AppHelpers.deleteCache(activity,
                                    AppHelpers.getCacheFilePath("feedlist_recommend_forum_data_cache_key660"));
                        }
                        callback.removeItemAt(vh.getAdapterPosition());
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    public void bindRecommendUserCard(final RecommendUserCardHolder vh, final FeedRecommendDataModel model, final ForumStatus forumStatus) {
        // The holder gets the user list and the forum status first, so its follow mode is settled
        // before the listener is chosen below.
        vh.updateUsers(model.getDataList(), forumStatus);
        vh.setRecommendData(model);
        // Follow mode shows a plain show-less dialog, while the other mode shows a dialog titled
        // with the forum name. Both end in dismissRecommendUser.
        if (vh.isFollowMode()) {
            vh.getMoreActionIcon().setOnClickListener(new RecommendUserClickListener(this, model, vh));
        } else {
            vh.getMoreActionIcon().setOnClickListener(new RecommendForumClickListener(this, model, vh));
        }
        vh.getSelectAllButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All users in the model are joined into one id string, and an empty string skips
                // the follow request.
                String userIdsString = StringUtils.joinUserIds(model.getDataList());
                if (!StringUtils.isEmpty(userIdsString)) {
                    new FollowUsers(activity).followUsers(userIdsString, new FollowUsers.FollowCallback() {
                        @Override
                        public void onResult(ApiResponse response) {
                            if (response != null) {
                                response.isStatusOk();
                            }
                        }
                    });
                }
                // This call follows followUsers directly rather than its callback, so the card is
                // removed whatever the response is.
                dismissRecommendUser(model, vh);
            }
        });
    }

    /**
     * Hides a recommended-user card. With a model, the close time is stored under the key plus the
     * forum id and the cached user list is deleted. A null model skips both steps, but the item is
     * still removed at the holder's current position.
     */
    void dismissRecommendUser(FeedRecommendDataModel model, RecommendUserCardHolder vh) {
        if (model != null) {
            String forumId = model.getForumID();
            StringHelper.putCurrentTime(PreferenceUtil.getPreferences(activity).edit(), StringHelper.concat("show_feed_recommend_user_card", forumId));
            // Same cache path choice as case 7 in CardDismissListener: the single-argument path
            // for an empty forum id, the two-argument path otherwise.
            AppHelpers.deleteCache(activity, StringUtils.isEmpty(forumId) ? AppHelpers.getCacheFilePath("feedlist_recommend_user_data_cache_key660") : AppHelpers.getCacheFilePath("feedlist_recommend_user_data_cache_key660", forumId));
        }
        callback.removeItemAt(vh.getAdapterPosition());
    }

    /**
     * Looks up every child view once at creation. bindConfirmCard then sets their content and
     * visibility on each bind.
     */
    public static class ConfirmCardViewHolder extends RecyclerView.ViewHolder {

        private View moreIcon;
        private TextView titleView;
        private ImageView iconView;
        private TextView textView;
        private View buttonLayout;
        private TextView primaryButton;
        private TextView secondaryButton;

        public ConfirmCardViewHolder(View itemView) {
            super(itemView);
            moreIcon = itemView.findViewById(R.id.google_trending_group_moreaction_icon);
            titleView = itemView.findViewById(R.id.google_trending_group_title);
            iconView = itemView.findViewById(R.id.feed_confirm_card_icon);
            textView = itemView.findViewById(R.id.feed_confirm_card_text);
            buttonLayout = itemView.findViewById(R.id.feed_confirm_card_btn_layout);
            primaryButton = itemView.findViewById(R.id.feed_confirm_card_button);
            secondaryButton = itemView.findViewById(R.id.feed_confirm_card_another_button);

        }
    }
}
