/*
 * Holds one subforum row and binds a Subforum to it. The constructor looks up the row's views,
 * applies theme colors and shows or hides the follow button. bind then fills in the name, the
 * description or parent name, an optional child-forum count, the follow state, the icon and the
 * unread marker. The flags set through setShowParentName and setShowChildCount take effect at the
 * next bind, so set them first. The four thumbnail views are looked up and tinted, but bind always
 * hides their layout.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.base.ForumToolbarActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

public class SubforumItemViewHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private TextView countView;
    private TextView descriptionView;
    /**
     * Filled from IMAGE_IDS, so the array length and the number of ids must both stay at four.
     */
    private ImageView[] imageViews;
    private View imagesLayout;
    private View dividerView;
    public FollowButton followButton;
    private BaseActivity activity;
    public ImageView subforumIcon;
    private View unreadView;
    private boolean showThumbnails;
    private boolean showParentName;
    private boolean showChildCount;

    private static final int[] IMAGE_IDS = {
            R.id.image1,
            R.id.image2,
            R.id.image3,
            R.id.image4,
    };

    public SubforumItemViewHolder(final View view, boolean showFollowButton, boolean allowThumbnails) {
        super(view);
        imageViews = new ImageView[4];
        // The view's context must be a BaseActivity, or this cast throws.
        this.activity = (BaseActivity) view.getContext();
        RelativeLayout menuCardLayoutContainer = (RelativeLayout) view.findViewById(R.id.subforum_item_layout);
        ThemeSettings.applyTheme(activity);
        unreadView = view.findViewById(R.id.unreadview);
        subforumIcon = (ImageView) view.findViewById(R.id.subforum_icon);
        nameView = (TextView) view.findViewById(R.id.subforum_name);
        nameView.setTextColor(TkUtils.getThemeColor(activity,R.color.black_2c2e,R.color.text_white));
        countView = (TextView) view.findViewById(R.id.subforum_count);
        descriptionView = (TextView) view.findViewById(R.id.subforum_des);
        imagesLayout = view.findViewById(R.id.images_layout);
        dividerView = view.findViewById(R.id.divider);
        subforumIcon.setBackground(new ColorDrawable(ContextCompat.getColor(activity, R.color.text_gray_99)));
        dividerView.setBackground(TkUtils.getThemedDrawable(activity,R.drawable.forum_item_diver,R.drawable.forum_item_diver_dark));
        followButton = (FollowButton) view.findViewById(R.id.follow_icon);
        followButton.setVisibility(showFollowButton ? View.VISIBLE : View.GONE);
        // Each thumbnail view is looked up by its id and given the themed background color.
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            imageViews[i] = (ImageView) view.findViewById(IMAGE_IDS[i]);
            imageViews[i].setBackgroundColor(TkUtils.getThemeColor(activity,R.color.background_topic_img_l,R.color.background_topic_img_d));
        }
        showThumbnails = ThemeSettings.isThumbnailsEnabled(activity) && allowThumbnails;
    }

    public void bind(final ForumStatus status, final Subforum subforum) {
        // With a null argument the row keeps whatever it showed before, which for a recycled
        // holder is an earlier subforum's content.
        if (status == null || subforum == null)
            return;
        String forumId = String.valueOf(status.getId());
        nameView.setText(subforum.getName());
        followButton.setFollow(subforum.isSubscribe());

        // When showParentName is set, the parent forum's name is shown in place of the
        // description; if the chosen text is empty, the view is hidden.
        String description = showParentName ? subforum.getParentForumName() : subforum.getDescription();

        if (!StringUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        } else descriptionView.setVisibility(View.GONE);

        if (showChildCount && StringUtils.isNotEmpty(subforum.getChildForumList())) {
            // Example: one child gives "1 " followed by the upper_forum string, and three give "3
            // " followed by upper_forums.
            String s = String.valueOf(subforum.getChildForumList().size()) + " " + (subforum.getChildForumList().size() == 1 ? activity.getString(R.string.upper_forum) : activity.getString(R.string.upper_forums));
            countView.setVisibility(View.VISIBLE);
            countView.setText(s);
        } else {
            countView.setVisibility(View.GONE);
        }

        // The thumbnail row is hidden on every bind.
        imagesLayout.setVisibility(View.GONE);

        followButton.setFollow(subforum.isSubscribe());

        // A link subforum never shows the unread marker; subscribed and other subforums differ
        // only in their icon, and each shows the marker when hasNewPosts is true.
        if (subforum.isLinkSubforum()) {
            unreadView.setVisibility(View.GONE);
            subforumIcon.setImageResource(R.drawable.web_subforum_w);
        } else if (subforum.isSubscribe()) {
            subforumIcon.setImageResource(R.drawable.subforum_subscribed);
            if (hasNewPosts(subforum, status)) {
                // The themed background for the marker is applied only inside a
                // ForumToolbarActivity.
                if (activity instanceof ForumToolbarActivity) TkUtils.setViewBackground(activity, unreadView);
                unreadView.setVisibility(View.VISIBLE);
                // Returning here only skips the hide below, since no other step follows in bind.
                return;
            }
            unreadView.setVisibility(View.GONE);
        } else {
            subforumIcon.setImageResource(R.drawable.subforums_w);
            if (hasNewPosts(subforum, status)) {
                if (activity instanceof ForumToolbarActivity) TkUtils.setViewBackground(activity, unreadView);
                unreadView.setVisibility(View.VISIBLE);
                return;
            }
            unreadView.setVisibility(View.GONE);
        }
    }

    private boolean hasNewPosts(Subforum subforum, ForumStatus forumStatus) {
        // A forum flagged isBB never reports new posts here; otherwise the forum status is asked
        // about this subforum's id.
        return !forumStatus.isBB() && forumStatus.checkNewPost(subforum.getSubforumId());
    }

    public void setShowParentName(boolean showParentName) {
        // Takes effect at the next bind, which reads it to choose between the parent name and the
        // description.
        this.showParentName = showParentName;
    }

    public void setShowChildCount(boolean showChildCount) {
        // Takes effect at the next bind; the count is shown only when this is set and the subforum
        // has children.
        this.showChildCount = showChildCount;
    }
}
