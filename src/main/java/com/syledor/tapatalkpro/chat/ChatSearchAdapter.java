/*
 * Feeds a RecyclerView with the rows of a chat people search: followed and suggested users, a
 * titled block of cached forum entries, a titled block of all followers, then search users, with
 * an optional loading row at the end. setData flattens the five input lists into two parallel
 * lists: itemTypes holds a string tag and items holds the row object, and both stay in step index
 * by index. getItemViewType maps each tag to an int type, onCreateViewHolder picks a layout and
 * holder class for that type, and onBindViewHolder casts the holder and row back and fills the
 * views. Taps on user rows go to the ItemClickListener along with the row object, its type and its
 * position.
 */
package com.syledor.tapatalkpro.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class ChatSearchAdapter extends RecyclerView.Adapter {

    /**
     * These string tags are what itemTypes stores for each row; getItemViewType turns them into
     * the int TYPE_ constants below.
     */
    private static final String VIEW_SELECTION = "view_selection";

    private static final String VIEW_ALREADY_USER_CONTENT = "view_already_user_content";

    private static final String VIEW_FOLLOW_USER_CONTENT = "view_follow_user_content";

    private static final String VIEW_ALLFOLLOW_SELECTION = "view_allfollow_selection";

    private static final String VIEW_ALL_FOLLOWERS = "view_all_followers";

    private static final String VIEW_SEARCH_USER_CONTENT = "view_search_user_content";

    private static final String VIEW_FORUM_CACHE_SELECTION = "view_forum_cache_selection";

    private static final String VIEW_FORUM_CACHE = "view_forum_cache";

    private static final String VIEW_LODING = "view_loding";

    /**
     * Used for theme checks, string lookups and colour resources while binding rows.
     */
    private Context context;

    /**
     * Created once from the context and reused for every holder the adapter inflates.
     */
    private LayoutInflater inflater;

    /**
     * Holds one tag per row, and must always have the same length as items, because
     * getItemViewType indexes this list with the same position as onBindViewHolder uses for items.
     */
    private List<String> itemTypes = new ArrayList<String>();

    /**
     * Holds a UserBean for user rows. Section title and loading rows hold their own tag string
     * here, so their entry is never null and onBindViewHolder does not skip them.
     */
    private List<Object> items = new ArrayList<Object>();

    /**
     * These keep the adapter's own copies of the lists last passed to setData; each is cleared and
     * refilled on every call.
     */
    private List<UserBean> followedUsers = new ArrayList<UserBean>();

    private List<UserBean> suggestedUsers = new ArrayList<UserBean>();

    private List<UserBean> allFollowers = new ArrayList<UserBean>();

    private List<UserBean> searchUsers = new ArrayList<UserBean>();

    private List<UserBean> cachedForums = new ArrayList<UserBean>();

    /**
     * It is called for taps on user rows and is not null-checked there, so it has to be set before
     * a user row can be clicked.
     */
    private ItemClickListener itemClickListener;

    /**
     * These are the int view types that RecyclerView receives. Each one fixes both the layout and
     * the holder class that onBindViewHolder later casts to.
     */
    private static final int TYPE_SELECTION = 0;

    private static final int TYPE_FOLLOW_USER_CONTENT = 1;

    private static final int TYPE_SEARCH_USER_CONTENT = 2;

    private static final int TYPE_LODING = 3;

    private static final int TYPE_ALL_FOLLOWERS = 4;

    private static final int TYPE_ALLFOLLOW_SELECTION = 5;

    private static final int TYPE_FORUM_CACHE = 6;

    private static final int TYPE_FORUM_CACHE_SELECTION = 7;

    private static final int TYPE_ALREADY_USER_CONTENT = 8;

    public ChatSearchAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * This rebuilds every row from scratch, in a fixed order: followed, suggested, a forum cache
     * title plus its entries, an all-followers title plus its entries, then search users. For
     * example, with 2 followed, 1 suggested, 2 cached, 0 followers and 1 search user it gives 7
     * rows, and position 3 is the forum cache title. It does not notify the RecyclerView itself.
     */
    public void setData(
            List<UserBean> followedUsers,
            List<UserBean> suggestedUsers,
            List<UserBean> allFollowers,
            List<UserBean> searchUsers,
            List<UserBean> cachedForums) {
        // Any loading row added earlier is dropped here as well.
        this.itemTypes.clear();
        this.items.clear();
        this.followedUsers.clear();
        this.suggestedUsers.clear();
        this.allFollowers.clear();
        this.searchUsers.clear();
        this.cachedForums.clear();

        // Followed and suggested users share one tag, so their rows look and behave the same, and
        // neither block gets a title row.
        this.followedUsers.addAll(followedUsers);
        if (this.followedUsers.size() > 0) {
            for (int i = 0; i < this.followedUsers.size(); i++) {
                itemTypes.add(VIEW_FOLLOW_USER_CONTENT);
                items.add(this.followedUsers.get(i));
            }
        }
        this.suggestedUsers.addAll(suggestedUsers);
        if (this.suggestedUsers.size() > 0) {
            for (int i = 0; i < this.suggestedUsers.size(); i++) {
                itemTypes.add(VIEW_FOLLOW_USER_CONTENT);
                items.add(this.suggestedUsers.get(i));
            }
        }

        // The title row is added only when the block has at least one entry, so an empty list adds
        // no rows at all.
        this.cachedForums.addAll(cachedForums);
        if (this.cachedForums.size() > 0) {
            itemTypes.add(VIEW_FORUM_CACHE_SELECTION);
            items.add(VIEW_FORUM_CACHE_SELECTION);
            for (int i = 0; i < this.cachedForums.size(); i++) {
                itemTypes.add(VIEW_FORUM_CACHE);
                items.add(this.cachedForums.get(i));
            }
        }

        this.allFollowers.addAll(allFollowers);
        if (this.allFollowers.size() > 0) {
            itemTypes.add(VIEW_ALLFOLLOW_SELECTION);
            items.add(VIEW_ALLFOLLOW_SELECTION);
            for (int i = 0; i < this.allFollowers.size(); i++) {
                itemTypes.add(VIEW_ALL_FOLLOWERS);
                items.add(this.allFollowers.get(i));
            }
        }

        // Search users come last, so a loading row added afterwards appears below them.
        this.searchUsers.addAll(searchUsers);
        if (this.searchUsers.size() > 0) {
            for (int i = 0; i < this.searchUsers.size(); i++) {
                itemTypes.add(VIEW_SEARCH_USER_CONTENT);
                items.add(this.searchUsers.get(i));
            }
        }

    }

    /**
     * This appends a loading tag to both lists without notifying the RecyclerView, so the new row
     * only shows after the caller's next notify.
     */
    public void addLoadingItem() {
        itemTypes.add(VIEW_LODING);
        items.add(VIEW_LODING);
    }

    /**
     * Each list is checked separately and loses its last entry only if that entry is the loading
     * tag. Calling this with no loading row present leaves the data unchanged, but it still
     * refreshes the list.
     */
    public void removeLoadingItem() {

        if (itemTypes.size() > 0) {
            String itemType = itemTypes.get(itemTypes.size() - 1);
            if (itemType != null && VIEW_LODING.equals(itemType)) {
                itemTypes.remove(itemTypes.size() - 1);
            }
        }
        if (items.size() > 0) {
            Object obj = items.get(items.size() - 1);
            if (obj != null && VIEW_LODING.equals(String.valueOf(obj))) {
                items.remove(items.size() - 1);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from items, which relies on itemTypes having the same length.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View convertView = null;
        // The three title types share the section-title layout. Every other type uses the user-row
        // layout, and only the holder class differs.
        if (viewType == TYPE_SELECTION
                || viewType == TYPE_ALLFOLLOW_SELECTION
                || viewType == TYPE_FORUM_CACHE_SELECTION) {
            convertView = inflater.inflate(R.layout.searchlist_sectiontitle_item, parent, false);
            holder = new SectionTitleHolder(convertView);
        }  else if (viewType == TYPE_FOLLOW_USER_CONTENT) {
            convertView = inflater.inflate(R.layout.chat_search_user_content_item, parent, false);
            holder = new UserItemHolder(convertView);
        } else if (viewType == TYPE_SEARCH_USER_CONTENT) {
            convertView = inflater.inflate(R.layout.chat_search_user_content_item, parent, false);
            holder = new SearchUserHolder(convertView);
        } else if (viewType == TYPE_LODING) {
            convertView = inflater.inflate(R.layout.recycler_loading_more, parent, false);
            holder = new LoadingHolder(convertView);
        } else if (viewType == TYPE_FORUM_CACHE) {
            convertView = inflater.inflate(R.layout.chat_search_user_content_item, parent, false);
            holder = new SearchUserHolder(convertView);
        } else if (viewType == TYPE_ALREADY_USER_CONTENT) {
            convertView = inflater.inflate(R.layout.chat_search_user_content_item, parent, false);
            holder = new UserItemHolder(convertView);
        } else {
            convertView = inflater.inflate(R.layout.chat_search_user_content_item, parent, false);
            holder = new SearchUserHolder(convertView);
        }

        return holder;
    }

    /**
     * The action text is hidden and the container made visible on every bind, so a recycled holder
     * always shows only the title. The background follows the current theme: gray in the light
     * theme, dark background otherwise.
     */
    private void bindSectionTitle(RecyclerView.ViewHolder holder, String title) {
        SectionTitleHolder headerHolder = (SectionTitleHolder) holder;
        headerHolder.actionText.setVisibility(View.GONE);
        headerHolder.container.setVisibility(View.VISIBLE);
        headerHolder.titleText.setText(title);

        boolean isLight = ThemeSettings.isLightTheme(context);
        headerHolder.container.setBackgroundResource(isLight ? R.color.gray_e8 : R.color.dark_bg_color);
    }

    /**
     * Fills a UserItemHolder with the status icon, a theme-based name colour, the display name and
     * the forum avatar, which falls back to a default avatar that matches the theme.
     */
    private void bindUserHolder(final UserBean user, RecyclerView.ViewHolder holder) {
        UserItemHolder userHolder = (UserItemHolder) holder;
        if (user.isTapaUser()) {
            userHolder.statusIcon.setVisibility(View.VISIBLE);
            // Tapa users who are VIP get the VIP icon together with a purchase click handler.
            // Non-VIP Tapa users get the profile logo, and the handler is cleared so that a
            // recycled view does not keep one from an earlier VIP row.
            if (user.isVip()) {
                userHolder.statusIcon.setImageResource(R.drawable.ic_vip);
                VipPurchaseManager.bindPurchaseClick(context, userHolder.statusIcon);
            } else {
                userHolder.statusIcon.setImageResource(R.drawable.profile_logo);
                VipPurchaseManager.clearPurchaseClick(userHolder.statusIcon);
            }
        } else {
            // For users who are not Tapa users the icon is only hidden.
            userHolder.statusIcon.setVisibility(View.GONE);
        }

        if (ThemeSettings.isLightTheme(context)) {
            userHolder.usernameView.setTextColor(context.getResources().getColor(
                R.color.join_button_color));
        } else {
            userHolder.usernameView.setTextColor(context.getResources().getColor(
                R.color.all_white));
        }
        userHolder.usernameView.setText(user.getUsernameOrTTUserName());
        ImageLoader.loadImage(user.getForumAvatarUrl(), userHolder.avatarView,
            ThemeUtil.getResIdByTheme(context, R.drawable.default_avatar, R.drawable.default_avatar_dark));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The row object and type are read once and captured by the click listeners below, so a
        // tap reports the position that was bound, not a position worked out again at tap time.
        final Object item = items.get(position);
        final int viewType = getItemViewType(position);
        // Only a null row object is skipped; title and loading rows hold their tag string, so they
        // pass this check.
        if (item == null) {
            return;
        }

        if (viewType == TYPE_SELECTION) {
            bindSectionTitle(holder, context.getString(R.string.ics_slidingmenu_people));
        } else if (viewType == TYPE_ALLFOLLOW_SELECTION) {
            bindSectionTitle(holder, context.getString(R.string.chat_search_allfollowers));
        } else if (viewType == TYPE_FORUM_CACHE_SELECTION) {
            bindSectionTitle(holder, context.getString(R.string.forum_search_trending_recent));
        } else if (viewType == TYPE_FOLLOW_USER_CONTENT) {
            // Followed and suggested rows reuse bindUserHolder, then add a click listener on the
            // content area.
            bindUserHolder((UserBean) item, holder);
            ((UserItemHolder) holder).contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(((UserItemHolder) holder).contentLayout, item, viewType, position);
                }
            });
        } else if (viewType == TYPE_SEARCH_USER_CONTENT) {
            // Search, forum cache and all-followers rows repeat the same icon, colour, name and
            // avatar steps as bindUserHolder, but on a SearchUserHolder.
            final UserBean user = (UserBean) item;
            SearchUserHolder searchHolder = (SearchUserHolder) holder;
            if (user.isTapaUser()) {
                searchHolder.statusIcon.setVisibility(View.VISIBLE);
                if (user.isVip()) {
                    searchHolder.statusIcon.setImageResource(R.drawable.ic_vip);
                    VipPurchaseManager.bindPurchaseClick(context, searchHolder.statusIcon);
                } else {
                    searchHolder.statusIcon.setImageResource(R.drawable.profile_logo);
                    VipPurchaseManager.clearPurchaseClick(searchHolder.statusIcon);
                }
            } else {
                searchHolder.statusIcon.setVisibility(View.GONE);
            }
            if (ThemeSettings.isLightTheme(context)) {
                searchHolder.usernameView.setTextColor(context.getResources().getColor(
                    R.color.join_button_color));
            } else {
                searchHolder.usernameView.setTextColor(context.getResources().getColor(
                    R.color.all_white));
            }

            searchHolder.usernameView.setText(user.getUsernameOrTTUserName());
            ImageLoader.loadImage(user.getForumAvatarUrl(), searchHolder.avatarView,
                ThemeUtil.getResIdByTheme(context, R.drawable.default_avatar, R.drawable.default_avatar_dark));
            searchHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(((SearchUserHolder) holder).contentLayout, item, viewType, position);
                }
            });

        } else if (viewType == TYPE_FORUM_CACHE) {
            final UserBean user = (UserBean) item;
            SearchUserHolder searchHolder = (SearchUserHolder) holder;
            if (user.isTapaUser()) {
                searchHolder.statusIcon.setVisibility(View.VISIBLE);
                if (user.isVip()) {
                    searchHolder.statusIcon.setImageResource(R.drawable.ic_vip);
                    VipPurchaseManager.bindPurchaseClick(context, searchHolder.statusIcon);
                } else {
                    searchHolder.statusIcon.setImageResource(R.drawable.profile_logo);
                    VipPurchaseManager.clearPurchaseClick(searchHolder.statusIcon);
                }
            } else {
                searchHolder.statusIcon.setVisibility(View.GONE);
            }
            if (ThemeSettings.isLightTheme(context)) {
                searchHolder.usernameView.setTextColor(context.getResources().getColor(
                    R.color.join_button_color));
            } else {
                searchHolder.usernameView.setTextColor(context.getResources().getColor(
                    R.color.all_white));
            }
            searchHolder.usernameView.setText(user.getUsernameOrTTUserName());
            ImageLoader.loadImage(user.getForumAvatarUrl(), searchHolder.avatarView,
                ThemeUtil.getResIdByTheme(context, R.drawable.default_avatar, R.drawable.default_avatar_dark));
            searchHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(((SearchUserHolder) holder).contentLayout, item, viewType, position);
                }
            });
        } else if (viewType == TYPE_ALL_FOLLOWERS) {
            // Unlike the other user rows, all-follower rows load the Tapa avatar URL and not the
            // forum avatar URL.
            final UserBean user = (UserBean) item;
            SearchUserHolder searchHolder = (SearchUserHolder) holder;
            if (user.isTapaUser()) {
                searchHolder.statusIcon.setVisibility(View.VISIBLE);
                if (user.isVip()) {
                    searchHolder.statusIcon.setImageResource(R.drawable.ic_vip);
                    VipPurchaseManager.bindPurchaseClick(context, searchHolder.statusIcon);
                } else {
                    searchHolder.statusIcon.setImageResource(R.drawable.profile_logo);
                    VipPurchaseManager.clearPurchaseClick(searchHolder.statusIcon);
                }
            } else {
                searchHolder.statusIcon.setVisibility(View.GONE);
            }
            if (ThemeSettings.isLightTheme(context)) {
                searchHolder.usernameView.setTextColor(context.getResources().getColor(
                    R.color.join_button_color));
            } else {
                searchHolder.usernameView.setTextColor(context.getResources().getColor(
                    R.color.all_white));
            }
            searchHolder.usernameView.setText(user.getUsernameOrTTUserName());
            ImageLoader.loadImage(user.getTapaAvatarUrl(), searchHolder.avatarView,
                ThemeUtil.getResIdByTheme(context, R.drawable.default_avatar, R.drawable.default_avatar_dark));
            searchHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(((SearchUserHolder) holder).contentLayout, item, viewType, position);
                }
            });
        } else if (viewType == TYPE_ALREADY_USER_CONTENT) {
            // Already-user rows are bound for display only and get no click listener here.
            bindUserHolder((UserBean) item, holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The tags are tested in a fixed order. Any tag not matched, including the forum cache
        // title, falls through to TYPE_FORUM_CACHE_SELECTION.
        if (VIEW_SELECTION.equals(itemTypes.get(position))) {
            return TYPE_SELECTION;
        } else if (VIEW_FOLLOW_USER_CONTENT.equals(itemTypes.get(position))) {
            return TYPE_FOLLOW_USER_CONTENT;
        } else if (VIEW_SEARCH_USER_CONTENT.equals(itemTypes.get(position))) {
            return TYPE_SEARCH_USER_CONTENT;
        } else if (VIEW_LODING.equals(itemTypes.get(position))) {
            return TYPE_LODING;
        } else if (VIEW_ALL_FOLLOWERS.equals(itemTypes.get(position))) {
            return TYPE_ALL_FOLLOWERS;
        } else if (VIEW_ALLFOLLOW_SELECTION.equals(itemTypes.get(position))) {
            return TYPE_ALLFOLLOW_SELECTION;
        } else if (VIEW_FORUM_CACHE.equals(itemTypes.get(position))) {
            return TYPE_FORUM_CACHE;
        } else if (VIEW_ALREADY_USER_CONTENT.equals(itemTypes.get(position))) {
            return TYPE_ALREADY_USER_CONTENT;
        } else {
            // everything else, including the forum cache section title
            return TYPE_FORUM_CACHE_SELECTION;
        }

    }

    /**
     * Holds the title text, its container and an action text that bindSectionTitle always hides.
     */
    public class SectionTitleHolder extends RecyclerView.ViewHolder {
        TtfTypeTextView titleText;
        RelativeLayout container;
        TtfTypeTextView actionText;

        public SectionTitleHolder(View convertView) {
            super(convertView);
            titleText = (TtfTypeTextView) convertView.findViewById(R.id.searchlist_stringtext);
            container = (RelativeLayout) convertView.findViewById(R.id.titleitem_layout);
            actionText = (TtfTypeTextView) convertView.findViewById(R.id.searchlist_stringaction);
        }

    }

    /**
     * Finds the same view IDs as SearchUserHolder; the two are kept as separate classes because
     * onBindViewHolder picks its cast by view type.
     */
    public class UserItemHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarView;
        TtfTypeTextView usernameView;
        RelativeLayout contentLayout;
        ImageView statusIcon;

        public UserItemHolder(View convertView) {
            super(convertView);
            contentLayout = (RelativeLayout) convertView.findViewById(
                R.id.chat_search_item_content);
            avatarView = (RoundedImageView) convertView.findViewById(
                R.id.chat_search_item_rv_avatar);
            usernameView = (TtfTypeTextView) convertView.findViewById(
                R.id.chat_search_item_ttv_username);
            statusIcon = (ImageView) convertView.findViewById(
                R.id.chat_search_user_content_item_img_status);
        }
    }

    public class SearchUserHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarView;
        TtfTypeTextView usernameView;
        RelativeLayout contentLayout;
        ImageView statusIcon;

        public SearchUserHolder(View convertView) {
            super(convertView);
            contentLayout = (RelativeLayout) convertView.findViewById(
                R.id.chat_search_item_content);
            avatarView = (RoundedImageView) convertView.findViewById(
                R.id.chat_search_item_rv_avatar);
            usernameView = (TtfTypeTextView) convertView.findViewById(
                R.id.chat_search_item_ttv_username);
            statusIcon = (ImageView) convertView.findViewById(
                R.id.chat_search_user_content_item_img_status);
        }
    }

    /**
     * Holds no views of its own, and onBindViewHolder never binds anything for loading rows.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {

        public LoadingHolder(View convertView) {
            super(convertView);

        }
    }

    /**
     * Receives the tapped content layout, the row's UserBean, its view type and the position
     * captured at bind time.
     */
    public interface ItemClickListener {

        void onItemClick(View v, Object item, int viewType, int position);
    }
}
