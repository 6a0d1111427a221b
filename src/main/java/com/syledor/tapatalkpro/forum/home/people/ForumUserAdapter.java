/*
 * Shows a forum's users as rows of layout_person_item, each with a follow button, and reports taps
 * on a row or its button through ForumUserClickListener. The mode decides how each row is bound
 * and, in mode 1, how the follow button looks and acts. The mode is read when a holder is created,
 * so setMode should come before the first rows are laid out. The adapter keeps its own user list:
 * setUsers replaces its contents, appendUsers adds to them, and markFollowed and updateUser redraw
 * single rows found by UserBean equality.
 */
package com.syledor.tapatalkpro.forum.home.people;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.UserBean;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class ForumUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UserBean> users;
    private ForumUserClickListener listener;
    private LayoutInflater inflater;
    private String currentUsername;
    private String forumUrl;
    /**
     * Values 0, 1 and 2 each bind rows in their own way, and any other value leaves rows unbound.
     * The value is read both when rows are bound and when holders are created.
     */
    private int mode;
    private boolean compact = false;
    private int forumId;


    public ForumUserAdapter(Activity activity, String currentUsername, int forumId, String forumUrl) {
        inflater = LayoutInflater.from(activity);
        users = new ArrayList<>();
        this.currentUsername = currentUsername;
        this.forumUrl = forumUrl;
        this.forumId = forumId;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Sets the flag on the list's own equal element, not on the argument, and redraws only that
     * row. A user not in the list changes nothing.
     */
    public void markFollowed(UserBean user) {
        int index = users.indexOf(user);
        if (index >= 0) {
            users.get(index).setIsFollowing(true);
            this.notifyItemChanged(index);
        }
    }

    /**
     * Redraws the user's row (found by UserBean equality) without changing any flag. A user not in
     * the list is ignored.
     */
    public void updateUser(UserBean user) {
        int index = users.indexOf(user);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void setListener(ForumUserClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored. Otherwise the whole list is redrawn, not just the new rows.
     */
    public void appendUsers(List<UserBean> userBeans) {
        if (userBeans != null) {
            users.addAll(userBeans);
            notifyDataSetChanged();
        }
    }

    /**
     * A null list keeps the current users rather than clearing them.
     */
    public void setUsers(List<UserBean> beans) {
        if (beans != null) {
            users.clear();
            users.addAll(beans);

            notifyDataSetChanged();
        }
    }


    public void clearUsers() {
        users.clear();
        notifyDataSetChanged();

    }

    public boolean hasUsers(){
        return !(users.size() <= 0);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PersonViewHolder) {
            // Each mode passes its own number to bind: mode 0 passes 2, mode 1 passes 1, and mode
            // 2 passes 3. Only mode 1 passes true.
            switch (mode) {
                case 0:
                    if (compact) {
                        ((PersonViewHolder) holder).bindHideOnlineStatus(
                                users.get(position), forumUrl, currentUsername, 2, false
                        );
                    } else {
                        ((PersonViewHolder) holder).bind(
                                users.get(position), forumUrl, currentUsername, 2, false
                        );
                    }
                    break;
                case 1:
                    ((PersonViewHolder) holder).bind(
                            users.get(position), forumUrl, currentUsername, 1, true
                    );
                    break;
                case 2:
                    ((PersonViewHolder) holder).bind(
                            users.get(position), forumUrl, currentUsername, 3, false
                    );
                    break;
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PersonViewHolder holder = new PersonViewHolder(inflater.inflate(R.layout.layout_person_item, parent, false), forumId);
        // This styling runs once per holder, so holders created before a later setMode call keep
        // their old look.
        if (mode == 1) {
            holder.followButton.setIconVisible(false);
            holder.followButton.setApprovedStyle();
        }

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative position (NO_POSITION) means the row is being removed or is not laid
                // out yet, and users.get would throw for it.
                if (holder.getAdapterPosition() < 0 || listener == null) {
                    return;
                }

                // In mode 1 the button only ever reports a follow: a row already following sends
                // nothing, and the state sent is always true. In the other modes, toggleFollow
                // flips the button and its result is sent as the new state.
                if (mode == 1) {
                    if (!holder.followButton.isFollowing()){
                        listener.onFollowClick(users.get(holder.getAdapterPosition()), true);
                    }
                } else {
                    listener.onFollowClick(
                            users.get(holder.getAdapterPosition()),
                            holder.followButton.toggleFollow()
                    );
                }
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() < 0 || listener == null) {
                    return;
                }

                listener.onItemClick(users.get(holder.getAdapterPosition()));
            }
        });


        return holder;
    }

    /**
     * Set through setListener. While it is null, taps are ignored.
     */
    public interface ForumUserClickListener {
        void onItemClick(UserBean user);

        void onFollowClick(UserBean user, boolean newState);
    }
}
