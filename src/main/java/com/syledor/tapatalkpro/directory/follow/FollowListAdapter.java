/*
 * A RecyclerView adapter for lists of users, such as likers, forum followers or following, and
 * people online, with optional titled sections. Each row is a FollowItem: type 0 is a section
 * title holding a string, and type 1 is a user holding a UserBean with a tapa flag that decides
 * whether the forum name shows. addUsers and setUsers build flat lists, setSections builds titled
 * sections and turns on selection tracking, and onBindViewHolder picks the avatar source and name
 * from listType and hasSections. A follow click reports the current state to the listener and then
 * flips it locally. The listener must be set before holders are created, because click handlers
 * are attached only then.
 */
package com.syledor.tapatalkpro.directory.follow;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.FollowItem;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class FollowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callbacks from user rows; each one gets the row's UserBean, the tapped view and the adapter
     * position at the time of the tap.
     */
    public interface FollowItemListener {
        void onUserClick(UserBean user, View view, int position);
        void onFollowClick(UserBean user, View view, int position, boolean isFollow);
        void onAvatarClick(UserBean user, View view, int position);
    }

    /**
     * Mixed title and user rows; each item's type picks its view holder.
     */
    private ArrayList<FollowItem> items;
    /**
     * Uids added and removed through addSelected and removeSelected, or replaced as a whole by
     * setSelectedIds.
     */
    private ArrayList<Integer> selectedIds;
    /**
     * Set by setSections; clearItems and setUsers leave it true, and it also changes which name a
     * user row shows.
     */
    private boolean hasSections = false;
    private Activity activity;
    private LayoutInflater inflater;
    private FollowListType listType;
    private FollowItemListener listener;

    public void setMode(int mode) {
        this.mode = mode;
    }

    private int mode;
    private boolean hasMore = false;
    /** Set for lists shown without follow buttons. */
    private boolean hideFollow = false;

    public void setHideFollow(boolean hideFollow) {
        this.hideFollow = hideFollow;
    }
    /**
     * When true, the forum name shows exactly when the user has a positive fid and fuid, ignoring
     * the tapa flag and the list type.
     */
    private boolean useFidCheck = false;

    /**
     * Captured once at construction and compared with each row's auid to hide the follow button on
     * the signed-in user's own row.
     */
    private int loggedInUid;

    public FollowListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();

        items = new ArrayList<>();
        loggedInUid = UserSession.getInstance().getUserId();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Appends rows; a null list returns without notifying. For people online, Tapatalk users come
     * first with flag 1, so [A tapa, B forum-only, C tapa] becomes A, C (flag 1), then B (flag 0).
     * Other lists mark every user with flag 1, which hides the forum name unless useFidCheck is
     * on.
     */
    public void addUsers(ArrayList<UserBean> users, boolean isPeopleOnline) {
        if (items == null) items = new ArrayList<>();
        if (users == null) return;

        if (!isPeopleOnline) {
            for (int i = 0; i < users.size(); i++) {
                FollowItem item = new FollowItem();
                item.setType(1);
                item.setData(users.get(i));
                item.setTapaFlag(1);
                items.add(item);
            }
        } else {
            // Tapatalk users are listed before forum-only users
            ArrayList<UserBean> hasProfile = new ArrayList<>();
            ArrayList<UserBean> noProfile = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                UserBean user = users.get(i);
                if (user.isTapaUser()) {
                    hasProfile.add(user);
                } else {
                    noProfile.add(user);
                }
            }
            if (hasProfile.size() > 0) {
                for (int i = 0; i < hasProfile.size(); i++) {
                    FollowItem item = new FollowItem();
                    item.setType(1);
                    item.setTapaFlag(1);
                    item.setData(hasProfile.get(i));
                    items.add(item);
                }
            }
            if (noProfile.size() > 0) {
                for (int i =0; i < noProfile.size(); i++) {
                    FollowItem item = new FollowItem();
                    item.setType(1);
                    item.setTapaFlag(0);
                    item.setData(noProfile.get(i));
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows by clearing and then appending.
     */
    public void setUsers(ArrayList<UserBean> users, boolean isPeopleOnline) {
        if (items != null) items.clear();
        addUsers(users, isPeopleOnline);
    }

    /**
     * Appends sections in ascending key order (SparseArray keeps its keys sorted). A key with no
     * users gets no title row either. Users under key 0 get tapa flag 1 and all others get 0. This
     * method does not notify, so the caller must refresh the view.
     */
    public void setSections(SparseArray<String> titleArray, SparseArray<ArrayList<UserBean>> userArray) {
        if (items == null) items = new ArrayList<>();
        if (titleArray == null || userArray == null) return;
        hasSections = true;
        for (int i = 0; i < titleArray.size(); i++) {
            int key = titleArray.keyAt(i);
            String titleItem = titleArray.get(key);
            ArrayList<UserBean> userItem = userArray.get(key);
            if (StringUtils.isEmpty(userItem)) {
                continue;
            }
            FollowItem title = new FollowItem();
            title.setType(0);
            title.setData(titleItem);
            items.add(title);

            for (UserBean user : userItem) {
                FollowItem item = new FollowItem();
                item.setType(1);
                item.setData(user);
                item.setTapaFlag(key == 0 ? 1 : 0);
                items.add(item);
            }
        }

    }

    public void setListType(FollowListType listType) {
        this.listType = listType;
    }

    public void clearItems() {
        if (items != null) items.clear();
        notifyDataSetChanged();
    }

    public void setListener(FollowItemListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored unless sections are shown or when uid is 0. Duplicates are kept, because the list is
     * not checked before adding.
     */
    public void addSelected(int uid) {
        if (!hasSections) return;
        if (uid == 0) return;
        if (selectedIds == null) selectedIds = new ArrayList<>();
        selectedIds.add(uid);
    }

    public void removeSelected(int uid) {
        if (!hasSections) return;
        if (uid == 0) return;
        if (selectedIds == null) selectedIds = new ArrayList<>();
        // Boxing to Integer makes this remove the value uid rather than the element at index uid.
        selectedIds.remove(Integer.valueOf(uid));
    }

    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setUseFidCheck(boolean use) {
        useFidCheck = use;
    }

    public ArrayList<FollowItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets a title holder; every other type gets a user row.
        if (viewType == 0) {
            return new TitleHolder(inflater.inflate(R.layout.people_online_title, parent, false));
        }
        return new UserHolder(inflater.inflate(R.layout.layout_person_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserHolder) {
            UserHolder userHolder = (UserHolder) holder;
            FollowItem item = items.get(position);
            UserBean user = (UserBean) item.getData();
            // A user with neither a forum id nor an account id gets the guest label and no avatar
            // load.
            if (user.getFuid() != 0 || user.getAuid() != 0) {
                // Forum-based lists load the forum avatar by fid and fuid; the others load the
                // Tapatalk avatar.
                boolean refreshForum = listType == FollowListType.LIKES_LIST || listType == FollowListType.FORUM_PROFILE_FOLLOWERS || listType == FollowListType.FORUM_PROFILE_FOLLOWING;
                int defaultAvatar = ThemeUtil.getThemeDrawable(activity, R.drawable.default_avatar, R.drawable.default_avatar_dark);
                if (refreshForum) {
                    ImageLoader.loadForumAvatar(user.getFid(), String.valueOf(user.getFuid()), user.getForumAvatarUrl(), userHolder.avatarView, defaultAvatar);
                } else {
                    ImageLoader.loadAvatar(user.getTapaAvatarUrl(), userHolder.avatarView, defaultAvatar);
                }

                // Tapatalk name is preferred outside forum lists, falling back to the forum name
                boolean showTapaName = !refreshForum && (!hasSections || user.getFid() == 0) && user.isTapaUser();
                if (showTapaName && !StringUtils.isEmpty(user.getTapaUsername())) {
                    userHolder.usernameView.setText(user.getTapaUsername());
                } else if (!StringUtils.isEmpty(user.getForumUserDisplayNameOrUserName())) {
                    userHolder.usernameView.setText(user.getForumUserDisplayNameOrUserName());
                } else {
                    userHolder.usernameView.setText(activity.getString(R.string.fav_guest_label));
                }
            } else {
                userHolder.usernameView.setText(activity.getString(R.string.fav_guest_label));
            }

            StringUtils.isVip();
            userHolder.vipView.setVisibility(View.GONE);
            userHolder.tapaUserView.setVisibility(View.GONE);
            StringUtils.isVip();
            // The follow button shows the user's follow state, on every row but the user's own.
            userHolder.followButton.setVisibility(hideFollow || user.getAuid() == loggedInUid ? View.GONE : View.VISIBLE);
            userHolder.followButton.setFollow(user.isFollowing());

            boolean isTapaItem = item.getTapaFlag() == 1;
            // For example, a forum-only user listed under people online has flag 0 and shows the
            // forum name unless the list is a likes list or the name is empty.
            boolean hideForumName = isTapaItem || StringUtils.isEmpty(user.getForumName()) || listType == FollowListType.LIKES_LIST;

            if (useFidCheck ? (user.getFid() <= 0 || user.getFuid() <= 0) : hideForumName) {
                userHolder.forumNameView.setVisibility(View.GONE);
            } else {
                userHolder.forumNameView.setVisibility(View.VISIBLE);
                userHolder.forumNameView.setText(user.getForumName());
            }
        } else if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            // Only a title in the first position draws the top divider.
            titleHolder.divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            FollowItem item = items.get(position);
            // The data of a title row is the section string that setSections stored.
            titleHolder.titleView.setText(item.getData().toString());
        }
    }

    /**
     * Holds the views of a section title row, built for view type 0.
     */
    protected class TitleHolder extends RecyclerView.ViewHolder {
        TtfTypeTextView titleView;
        View divider;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TtfTypeTextView) itemView.findViewById(R.id.title_name);
            divider = itemView.findViewById(R.id.v_top_divider);
        }
    }

    /**
     * Holds the views of a user row; its click handlers read the row's item at click time, not at
     * bind time.
     */
    protected class UserHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView avatarView, vipView, tapaUserView;
        FollowButton followButton;
        TextView usernameView, forumNameView;

        public UserHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.person_item_avatar);
            followButton = (FollowButton) itemView.findViewById(R.id.person_item_follow);
            usernameView = (TextView) itemView.findViewById(R.id.person_item_username);
            vipView = (ImageView) itemView.findViewById(R.id.person_item_vip_img);
            forumNameView = (TextView) itemView.findViewById(R.id.person_item_forum_name);
            tapaUserView = (ImageView) itemView.findViewById(R.id.person_item_tapauser_img);

            // Handlers are attached only if a listener exists when the holder is created, so
            // holders built before setListener stay without clicks.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        // NO_POSITION is returned while the row is being removed
                        // or before layout, so there is no item to read.
                        if (position == RecyclerView.NO_POSITION) return;
                        // The cast holds because only type-1 rows, which hold a UserBean, use this
                        // holder.
                        FollowItem item = items.get(position);
                        UserBean user = (UserBean) item.getData();
                        if (user != null) {
                            listener.onUserClick(user, v, position);
                        }
                    }
                });

                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        FollowItem item = items.get(position);
                        UserBean user = (UserBean) item.getData();
                        if (user != null) {
                            listener.onAvatarClick(user, v, position);
                        }
                    }
                });

                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        FollowItem item = items.get(position);
                        UserBean user = (UserBean) item.getData();
                        if (user != null) {
                            // The listener gets the state from before the tap, so true means an
                            // unfollow was requested. The state then flips locally and all rows
                            // rebind without waiting for any reply. For example, following=true is
                            // reported as isFollow=true, and the button then shows as not
                            // followed.
                            boolean isFollow = user.isFollowing();
                            listener.onFollowClick(user, v, position, isFollow);
                            user.setIsFollowing(!user.isFollowing());
                            notifyDataSetChanged();
                        }
                    }
                });

                // The purchase click on the VIP icon is bound only inside this listener check.
                VipPurchaseManager.bindPurchaseClick(activity, vipView);
            }
        }
    }
}
