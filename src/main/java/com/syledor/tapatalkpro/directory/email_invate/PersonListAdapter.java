/*
 * Shows matched people as rows with an avatar, name, email, badges and one action button, and
 * handles clicks on them. In invite mode the button reads INVITE and sends one invitation through
 * the listener. Otherwise the button toggles following, and row clicks open a public profile. Each
 * row's state comes from the UserBean's invited flag or from the follow cache, unless the
 * allFollowed flag forces every button into its done state. The adapter keeps its own list, which
 * setUsers replaces and the fragment reads back through getUsers.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PersonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CardClickListener {
    private LayoutInflater inflater;
    private List<UserBean> users;
    private boolean inviteMode;
    /**
     * Search text highlighted in names and emails; an empty value means no highlighting.
     */
    private String keyword;
    private InviteListener listener;
    /**
     * When true, bind shows every button as done whatever each user's state; the fragment sets it,
     * and any unfollow click clears it.
     */
    private boolean allFollowed;

    PersonListAdapter(Context context, boolean inviteMode) {
        inflater = LayoutInflater.from(context);
        users = new ArrayList<>();
        this.inviteMode = inviteMode;
        this.allFollowed = false;
        this.keyword = "";
    }

    void setListener(InviteListener listener) {
        this.listener = listener;
    }

    void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the contents are copied into the
     * adapter's own list.
     */
    void setUsers(List<UserBean> users) {
        if (users != null) {
            this.users.clear();
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    void setAllFollowed(boolean allFollowed) {
        this.allFollowed = allFollowed;
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, not a copy, so the fragment reads the rows as they are
     * currently shown.
     */
    List<UserBean> getUsers() {
        return users;
    }

    // true when every user is invited (or followed), otherwise whether all were marked followed
    boolean allInvited() {
        // Outside invite mode the check asks the shared follow cache for each user. An empty list
        // reaches the final return and counts as done.
        if (inviteMode) {
            for (UserBean userBean : users) {
                if (!userBean.isInvited()) {
                    return allFollowed;
                }
            }
        } else {
            for (UserBean userBean : users) {
                if (!DaoManager.getInstance().isFollowing(userBean)) {
                    return allFollowed;
                }
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PersonViewHolder) {
            ((PersonViewHolder) holder).bind(users.get(position), keyword, allFollowed);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PersonViewHolder(inflater.inflate(R.layout.layout_person_item, parent, false), inviteMode, this);
    }

    /**
     * Clicks on the button and on the whole row both arrive here with the row's current position;
     * the type of the view tells them apart.
     */
    @Override
    public void onItemClick(View v, int pos) {
        if (v instanceof FollowButton) {
            boolean isFollowing;
            if (inviteMode) {
                // Only a button not already in its done state sends an invite, so taps on a button
                // showing INVITED do nothing. The button is set done before any reply arrives.
                if (!((FollowButton) v).isFollowing()) {
                    ((FollowButton) v).setFollow(true);
                    if (listener != null) {
                        ((InviteEmailListener) listener).inviteEmail(users.get(pos).getEmail());
                    }
                }
            } else {
                // toggleFollow flips the button and reports the new state. An unfollow clears
                // allFollowed, so the next bind goes back to each user's own state instead of
                // forcing every row done.
                isFollowing = ((FollowButton) v).toggleFollow();
                if (!isFollowing) {
                    allFollowed = false;
                }
                if (listener != null) {
                    UserBean user = users.get(pos);
                    // The listener is the only route back to the fragment and its activity, which
                    // the follow and unfollow requests need.
                    InviteFragment fragment = ((InviteEmailListener) listener).fragment;
                    if (isFollowing) {
                        new FollowManager(fragment.activity).followUser(user, false, null);
                    } else {
                        new FollowRequester(fragment.activity).unfollowUser(String.valueOf(user.getFid()),
                                String.valueOf(user.getFuid()), String.valueOf(user.getAuid()), null);
                    }
                }
            }
        } else {
            // Row clicks open the user's public profile only outside invite mode; in invite mode
            // they do nothing.
            if (!inviteMode) {
                String auid = String.valueOf(users.get(pos).getAuid());
                PublicProfilesActivity.start(((InviteEmailListener) listener).fragment.activity, auid, null);
            }
        }
    }

    /**
     * Holds one row's views. The avatar placeholder is chosen once per holder from the current
     * light or dark theme.
     */
    private static class PersonViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private FollowButton followButton;
        private TextView usernameView;
        private ImageView vipView;
        private TextView forumNameView;
        private boolean inviteMode;
        private ImageView tapaUserView;

        private int defaultAvatar;
        private Context context;

        @SuppressLint("SetTextI18n")
        PersonViewHolder(View itemView, boolean inviteMode, CardClickListener listener) {
            super(itemView);
            this.context = itemView.getContext();
            this.inviteMode = inviteMode;
            avatarView = itemView.findViewById(R.id.person_item_avatar);
            followButton = itemView.findViewById(R.id.person_item_follow);
            usernameView = itemView.findViewById(R.id.person_item_username);
            vipView = itemView.findViewById(R.id.person_item_vip_img);
            forumNameView = itemView.findViewById(R.id.person_item_forum_name);
            tapaUserView = itemView.findViewById(R.id.person_item_tapauser_img);
            defaultAvatar = ThemeSettings.isLightTheme(itemView.getContext()) ? R.drawable.default_avatar : R.drawable.default_avatar_dark;
            followButton.setVisibility(View.VISIBLE);
            // Invite mode relabels the button; otherwise the button keeps its default follow
            // texts.
            if (inviteMode) {
                followButton.setInitText("INVITE");
                followButton.setDoneText("INVITED");
            }
            if (listener != null) {
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at click time, so the position stays correct
                        // after rows shift.
                        listener.onItemClick(view, getAdapterPosition());
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(view, getAdapterPosition());
                    }
                });
            }
        }

        /**
         * Fills a reused row from one user. The name falls back to getUserName when the other
         * username is empty, and both the name and the email are highlighted with the keyword.
         */
        void bind(UserBean user, String highlight, boolean selectAll) {
            ImageLoader.loadAvatar(user.getTapaAvatarUrl(), avatarView, defaultAvatar);
            String showName = StringUtils.isEmpty((CharSequence) user.getTapaUsername()) ? user.getUserName() : user.getTapaUsername();
            highlightText(usernameView, showName, highlight);
            String showUrl = user.getEmail();
            highlightText(forumNameView, showUrl, highlight);
            // The VIP badge takes precedence and hides the other badge, so only non-VIP users can
            // show it.
            if (user.isVip()) {
                vipView.setVisibility(View.VISIBLE);
                VipPurchaseManager.bindPurchaseClick(itemView.getContext(), vipView);
                tapaUserView.setVisibility(View.GONE);
            } else {
                vipView.setVisibility(View.GONE);
                if (user.isTapaUser()) {
                    tapaUserView.setVisibility(View.VISIBLE);
                } else {
                    tapaUserView.setVisibility(View.GONE);
                }
            }
            // selectAll forces the done state. Otherwise invite mode uses the user's invited flag,
            // and follow mode asks the follow cache.
            if (selectAll) {
                followButton.setFollow(true);
            } else {
                followButton.setFollow(inviteMode ? user.isInvited() : DaoManager.getInstance().isFollowing(user));
            }
        }

        /**
         * Colors every case-insensitive occurrence of the keyword; quoting makes characters such
         * as dots match literally. For example, keyword "an" in "banana" colors ranges 1–3 and
         * 3–5. An empty keyword sets the text without styling.
         */
        void highlightText(TextView textView, CharSequence text, String keyword) {
            if (StringUtils.isEmpty((CharSequence) keyword)) {
                textView.setText(text);
                return;
            }
            SpannableString spannableString = new SpannableString(text);
            Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                int i = matcher.start();
                int end = matcher.end();
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange_e064)), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableString);
        }
    }

    /**
     * Declares no methods, so the adapter casts its listener to InviteEmailListener to invite an
     * email or to reach the fragment.
     */
    interface InviteListener {
    }
}
