/*
 * Recycler adapter for user search results that also handles row clicks itself. Each row is a
 * UserViewHolder that reports clicks back to this adapter. A click on the follow button follows or
 * unfollows that user, and any other click opens the user's forum profile. The item listener
 * passed in must be a PmSearchFragment.FragmentItemListener, because onItemClick casts it to reach
 * the fragment's forum status, activity and adapter.
 */
package com.syledor.tapatalkpro.forum.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class UserSearchAdapter extends RecyclerView.Adapter implements CardClickListener {
    private ForumToolbarActivity activity;
    private LayoutInflater inflater;
    /**
     * This list is owned by the adapter: setUsers and clearUsers refill it in place, and callers'
     * elements are copied in rather than their list being kept.
     */
    private List<UserBean> users;
    /**
     * Read once from the theme settings and passed to each holder, which uses it to pick the
     * avatar placeholder.
     */
    private boolean showAvatars;
    /**
     * Set to true in the constructor and passed to each holder as its follow flag.
     */
    private boolean enabled;
    private ForumStatus forumStatus;
    private UserItemListener itemListener;

    public UserSearchAdapter(ForumToolbarActivity activity, UserItemListener itemListener) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        showAvatars = ThemeSettings.isShowAvatars(activity);
        enabled = true;
        forumStatus = this.activity.getStatus();
        users = new ArrayList<>();
        this.itemListener = itemListener;
        setHasStableIds(true);
    }

    public void setUsers(List<UserBean> users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    public void clearUsers() {
        users.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((UserViewHolder) holder).bindUser(users.get(position), forumStatus.getUserId());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(inflater.inflate(R.layout.layout_person_item, parent, false), showAvatars, enabled, this);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Holders report NO_POSITION when a row is clicked while its position is unknown; such
        // clicks are dropped here.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final UserBean user = users.get(position);
        // The follow button's view id separates follow clicks from clicks on the rest of the row.
        if (v.getId() == R.id.person_item_follow) {
            PmSearchFragment fragment = ((PmSearchFragment.FragmentItemListener) itemListener).fragment;
            // Whether the current user already follows this user decides between unfollowing and
            // following. The current user's id is parsed from the forum status.
            if (FollowDataManager.isFollowingUser(fragment.forumStatus.getId(), StringUtils.parseInt(fragment.forumStatus.getUserId()), user.getFuid())) {
                FollowRequester followRequester = new FollowRequester(fragment.toolbarActivity, fragment.forumStatus);
                followRequester.unfollowUser(fragment.forumStatus.getForumId(), String.valueOf(user.getFuid()), String.valueOf(user.getAuid()), null);
            }
            else {
                final FollowManager followManager = new FollowManager(fragment.toolbarActivity, fragment.forumStatus);
                followManager.followUserByIds(fragment.forumStatus.getForumId(), String.valueOf(user.getFuid()), String.valueOf(user.getAuid()), user.getForumUsername(), StringUtils.parseInt(fragment.forumStatus.getUserId()), fragment.forumStatus.getCurrentUserName(), false, null);
            }
            // Only the clicked row is redrawn, so it can pick up the new follow state.
            fragment.adapter.notifyItemChanged(position);
            TapatalkTracker.getInstance().trackKeyValue("Forum Search: Search Result Click", "Type", "User");
        }
        else {
            // Any other click opens the user's forum profile without the header, using the
            // fragment's activity and forum id.
            PmSearchFragment fragment = ((PmSearchFragment.FragmentItemListener) itemListener).fragment;
            OpenForumProfileBuilder builder = new OpenForumProfileBuilder(fragment.toolbarActivity, fragment.forumStatus.getId());
            builder.setUserId(String.valueOf(user.getFuid()));
            builder.setUserName(user.getForumUsername());
            builder.setShowHeader(false);
            builder.launch();
            TapatalkTracker.getInstance().trackKeyValue("Forum Search: Search Result Click", "Type", "User");
        }
    }

    /**
     * Empty marker type; the adapter depends on the concrete FragmentItemListener rather than on
     * any method declared here.
     */
    interface UserItemListener {

    }
}
