/*
 * Row view for one user in a search list. The constructor finds the row's views and sends clicks
 * on the follow button and on the whole row to the given CardClickListener, with the position at
 * click time. bindUser fills in the avatar, the name and a VIP or tapa-user badge. It also works
 * out the follow button from the user's own id, block flags and follow data, but then hides the
 * button at the end of every bind, so no row shows it.
 */
package com.syledor.tapatalkpro.forum.search;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

public class UserViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private ImageView avatarView;
    private FollowButton followButton;
    private TextView usernameView;
    private ImageView vipImageView;
    private TextView forumNameView;
    private FollowDataManager followHelper;
    private int avatarPlaceholder;
    private ImageView tapaUserImageView;

    public UserViewHolder(View itemView, boolean avatarOn, boolean followEnabled, final CardClickListener itemListener) {
        super(itemView);
        context = itemView.getContext();
        // With avatarOn the light placeholder is used, otherwise the dark one.
        avatarPlaceholder = avatarOn ? R.drawable.default_avatar : R.drawable.default_avatar_dark;
        avatarView = (ImageView) itemView.findViewById(R.id.person_item_avatar);
        followButton = (FollowButton) itemView.findViewById(R.id.person_item_follow);
        usernameView = (TextView) itemView.findViewById(R.id.person_item_username);
        vipImageView = (ImageView) itemView.findViewById(R.id.person_item_vip_img);
        forumNameView = (TextView) itemView.findViewById(R.id.person_item_forum_name);
        tapaUserImageView = (ImageView) itemView.findViewById(R.id.person_item_tapauser_img);
        followButton.setVisibility(View.VISIBLE);
        forumNameView.setVisibility(View.GONE);

        // Without a listener, neither the row nor its follow button reacts to clicks.
        if (itemListener != null) {
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so a row that moved after
                    // binding reports its current index.
                    itemListener.onItemClick(v, getAdapterPosition());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

        UserSession.getInstance().load();
        followHelper = new FollowDataManager(context);
    }

    public void bindUser(UserBean user, String selfUserId) {
        ImageLoader.display(user.getForumAvatarUrl(), avatarView, avatarPlaceholder);
        usernameView.setText(user.getForumUsername());

        // The two badges never show together: a VIP shows only the VIP badge, which gets a
        // purchase click bound to it, and the tapa-user badge appears only for non-VIP users.
        if (user.isVip()) {
            vipImageView.setVisibility(View.VISIBLE);
            VipPurchaseManager.bindPurchaseClick(context, vipImageView);
            tapaUserImageView.setVisibility(View.GONE);
        } else {
            vipImageView.setVisibility(View.GONE);
            if (user.isTapaUser())
                tapaUserImageView.setVisibility(View.VISIBLE);
            else
                tapaUserImageView.setVisibility(View.GONE);
        }

        // The user's own row and any blocked or blocking user get no follow button; selfUserId
        // must not be null.
        if (selfUserId.equals(String.valueOf(user.getFuid()))
                    || user.isBlocking()
                    || user.isBlocked())
            followButton.setVisibility(View.GONE);
        else {
            followButton.setVisibility(View.VISIBLE);
            // Follow state is looked up by the user's forum id, the current user's parsed id and
            // the user's forum user id.
            followButton.setFollow(FollowDataManager.isFollowingUser(user.getFid(), StringUtils.parseInt(selfUserId), user.getFuid()));
        }
        // the follow button is always hidden in search results
        followButton.setVisibility(View.GONE);
    }
}
