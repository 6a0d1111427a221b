/*
 * Shows one participant row: an avatar, a name, a VIP badge and a role badge, or one of the add or
 * remove action rows. Theme-dependent icons and labels are resolved once in the constructor, so
 * bind only picks among them. In forum mode the forum name and forum avatar are used, otherwise
 * the chat name and picture thumbnail. Tap and long press report the row's position to the
 * listener.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

import androidx.core.app.AppHelpers;

class ParticipantViewHolder extends RecyclerView.ViewHolder {
    /**
     * Name shown in forum mode when the forum user name is empty.
     */
    private String unregisteredText;
    /**
     * Name shown outside forum mode when the user's name is empty.
     */
    private String guestText;
    /**
     * Placeholder avatar, chosen by theme.
     */
    private int defaultAvatarRes;
    private int addIconRes;
    private int removeIconRes;
    private String addText;
    private String removeText;

    /**
     * Picks forum names and avatars instead of chat ones.
     */
    private boolean forumMode;
    /**
     * Forum whose avatars are loaded in forum mode.
     */
    private int forumId;
    private RoundedImageView avatarView;
    private TextView nameView;
    private ImageView adminLogo;
    private View vipLogo;

    ParticipantViewHolder(View view, boolean forumMode, int forumId, final RoomOptionListener listener) {
        super(view);
        this.forumMode = forumMode;
        this.forumId = forumId;
        avatarView = (RoundedImageView) view.findViewById(R.id.avater_bg);
        nameView = (TextView) view.findViewById(R.id.participatesUser);
        adminLogo = (ImageView) view.findViewById(R.id.admin_logo);
        vipLogo = view.findViewById(R.id.vip_logo);
        // The VIP badge is wired to the purchase flow once per holder.
        VipPurchaseManager.bindPurchaseClick(view.getContext(), vipLogo);
        unregisteredText = view.getContext().getString(R.string.unregistered);
        guestText = view.getContext().getString(R.string.fav_guest_label);
        // The light theme uses the trans and plain icons, and any other theme uses the dark
        // variants.
        if (ThemeSettings.isLightTheme(view.getContext())) {
            defaultAvatarRes = R.drawable.default_avatar_trans;
            addIconRes = R.drawable.chat_add_people;
            removeIconRes = R.drawable.chat_remove_people;
        } else {
            defaultAvatarRes = R.drawable.default_avatar_dark;
            addIconRes = R.drawable.chat_add_people_dark;
            removeIconRes = R.drawable.chat_remove_people_dark;
        }
        addText = view.getContext().getString(R.string.add_people);
        removeText = view.getContext().getString(R.string.remove_people);
        // With no listener the row gets no click handlers.
        if (listener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row has no position, for example
                    // during removal. Clicks are then ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // A plain tap goes to onDisableTipClick and a long press to onItemClick,
                        // each with the current adapter position.
                        listener.onDisableTipClick(v, getAdapterPosition());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(v, getAdapterPosition());
                        return true;
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

    }

    void bind(BUser user, BThread thread) {
        // Both badges are hidden first because holders are reused and would otherwise keep the
        // previous row's badges.
        vipLogo.setVisibility(View.GONE);
        adminLogo.setVisibility(View.GONE);
        // Entries with the entity id "add_people" or "remove_people" are action rows. They show
        // only the icon and the label, with no avatar load and no badges.
        if ("add_people".equals(user.getEntityID())) {
            avatarView.setImageResource(addIconRes);
            nameView.setText(addText);
        } else if ("remove_people".equals(user.getEntityID())) {
            avatarView.setImageResource(removeIconRes);
            nameView.setText(removeText);
        } else {
            if (forumMode) {
                nameView.setText(StringUtils.isEmpty(user.getForumUserName())
                        ? unregisteredText : user.getForumUserName());
                // The forum avatar is looked up by forum id and the user's fuid as text, with the
                // themed placeholder while loading.
                ImageLoader.loadForumAvatar(forumId, String.valueOf(user.getFuid()),"", avatarView, defaultAvatarRes);
            } else {
                nameView.setText(StringUtils.isEmpty(user.getName())
                        ? guestText : user.getName());
                // Outside forum mode the avatar comes from the user's picture thumbnail.
                ImageLoader.loadAvatar(user.getPictureThumbnail(), avatarView, defaultAvatarRes);
            }
            vipLogo.setVisibility(user.isVip() ? View.VISIBLE : View.GONE);
            // Role 1 shows the moderator logo and any other positive role shows the admin logo,
            // unless AppHelpers.isOneToOne(thread) is true.
            if (user.getRole() > 0 && !AppHelpers.isOneToOne(thread)) {
                adminLogo.setVisibility(View.VISIBLE);
                // Role 2 in a group shows the admin logo, and role 0 hides it.
                adminLogo.setImageResource(user.getRole() == 1 ? R.drawable.moderator_logo : R.drawable.chat_admin_logo);
            } else {
                adminLogo.setVisibility(View.GONE);
            }
        }
    }
}
