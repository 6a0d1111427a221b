/*
 * Shows recommended users as a flat list of group title rows, each followed by that group's users,
 * and tracks which users are selected to follow. setGroups flattens a map of title to users into
 * items and preselects up to two users at the start of each group. Binding draws the avatar, the
 * name, the follow state taken from selectedUsers, and a VIP or user badge. Tapping a user toggles
 * it in selectedUsers and redraws its follow button. When a selection listener is set, the tap
 * also reaches the activity through that listener to enable the next button and follow the user.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.search.GroupTitleViewHolder;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PeopleRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mixed list in which String entries are group titles and UserBean entries are users;
     * getItemViewType tells them apart by type.
     */
    private ArrayList<Object> items;
    /**
     * Users currently chosen. contains and remove match entries by UserBean equals.
     */
    private ArrayList<UserBean> selectedUsers;
    private PeopleSelectionListener selectListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Running total of users added across calls to setGroups.
     */
    private int recommendedCount = 0;

    public PeopleRecommendAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        selectedUsers = new ArrayList<>();
    }

    public void setSelectionListener(PeopleSelectionListener listener) {
        this.selectListener = listener;
    }

    /**
     * Each call replaces items but adds to selectedUsers and recommendedCount. Group order follows
     * the HashMap's key iteration, which need not match insertion order.
     */
    public void setGroups(HashMap<String, ArrayList<UserBean>> groups) {
        if (items == null)
            items = new ArrayList<>();

        items.clear();

        if (groups != null) {
            Iterator<String> groupIterator = groups.keySet().iterator();
            while (groupIterator.hasNext()) {
                String key = groupIterator.next();
                items.add(key);//group category

                ArrayList<UserBean> forumList = groups.get(key);//group forum
                // Every key must map to a non-null list.
                items.addAll(forumList);
                // Preselects the first min(2, size) users: a group of 5 adds 2, a group of 1 adds
                // 1, and an empty group adds none.
                selectedUsers.addAll(forumList.subList(0, forumList.size() > 2 ? 2 : forumList.size()));
                recommendedCount += forumList.size();
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Object> getItems() {
        return items;
    }

    public ArrayList<UserBean> getSelectedUsers() {
        return selectedUsers;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof UserBean) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.layout_ob_person_item, parent, false);
            return new PersonViewHolder(view, this);
        } else {
            View view = inflater.inflate(R.layout.layout_group_title, parent, false);
            return new GroupTitleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            UserBean user = (UserBean) items.get(position);
            PersonViewHolder personHolder = (PersonViewHolder) holder;
            String avatarUrl = user.getForumAvatarUrl();
            ImageLoader.loadAvatar(user.getFid(), String.valueOf(user.getFuid()), avatarUrl, true, personHolder.avatarView, R.drawable.default_avatar);
            personHolder.usernameView.setText(user.getForumUsername());

            // The follow state comes from the selection rather than from the user object, so a
            // toggle survives rebinding while scrolling.
            boolean isFollowed = selectedUsers.contains(user);
            bindFollowState(personHolder, isFollowed);

            // The VIP badge takes priority over the user badge, so at most one of the two is
            // visible.
            if (user.isVip()) {
                personHolder.vipIcon.setVisibility(View.VISIBLE);
                personHolder.tapaUserIcon.setVisibility(View.GONE);
            } else {
                personHolder.vipIcon.setVisibility(View.GONE);
                if (user.isTapaUser()) {
                    personHolder.tapaUserIcon.setVisibility(View.VISIBLE);
                } else {
                    personHolder.tapaUserIcon.setVisibility(View.GONE);
                }
            }
        } else {
            // Type 1 rows must hold Strings, as the cast requires.
            String title = (String) items.get(position);
            if (holder instanceof GroupTitleViewHolder)
                ((GroupTitleViewHolder) holder).bind(position, title);
        }

    }

    private void bindFollowState(PersonViewHolder holder, boolean isFollowed) {
        holder.followButton.setFollow(isFollowed);
    }

    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView usernameView;
        private FollowButton followButton;
        ImageView vipIcon;
        ImageView tapaUserIcon;

        private PeopleRecommendAdapter adapter;

        public PersonViewHolder(View itemView, PeopleRecommendAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            this.avatarView = (ImageView) itemView.findViewById(R.id.person_item_avatar);
            this.usernameView = (TextView) itemView.findViewById(R.id.person_item_username);
            this.followButton = (FollowButton) itemView.findViewById(R.id.person_item_follow);
            this.vipIcon = (ImageView) itemView.findViewById(R.id.person_item_vip_img);
            this.tapaUserIcon = (ImageView) itemView.findViewById(R.id.person_item_tapauser_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on a row that has been removed or is not yet laid out gets
                    // NO_POSITION and is ignored.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;

                    if (adapter != null) {
                        Object obj = adapter.items.get(pos);
                        if (obj instanceof UserBean) {
                            UserBean bean = (UserBean) obj;
                            if (adapter.selectedUsers.contains(bean)) {
                                adapter.selectedUsers.remove(bean);
                            } else {
                                adapter.selectedUsers.add(bean);
                            }
                            // Redraws only this row's button instead of notifying the adapter.
                            adapter.bindFollowState(PersonViewHolder.this, adapter.selectedUsers.contains(bean));

                            if (adapter.selectListener != null) {
                                // A non-null listener must be an ObRecommendPeopleListener; this
                                // cast is how the click reaches the activity's next button and
                                // followUser.
                                ObRecommendPeopleListener peopleListener = (ObRecommendPeopleListener) adapter.selectListener;
                                // Next is enabled while at least one user is selected.
                                peopleListener.activity.nextButton.setEnabled(peopleListener.activity.adapter.getSelectedUsers().size() > 0);
                                ObRecommendPeopleActivity activity = peopleListener.activity;
                                // followUser runs on every toggle, whether the user was just
                                // selected or deselected, with the item at the clicked position.
                                activity.followUser((UserBean) activity.adapter.getItems().get(pos));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Declares no methods; it serves only as the type of the selection listener field.
     */
    public interface PeopleSelectionListener {
    }
}
