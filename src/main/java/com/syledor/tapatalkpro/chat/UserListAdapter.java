/*
 * Backs a RecyclerView of users grouped under section titles, with an optional trailing loading
 * row. Two parallel lists hold the rows. items has the data: a UserBean, a section title String,
 * or the "view_loding" marker. viewTypes has the matching tag at the same index, and every add and
 * clear touches both lists so positions stay aligned. getItemViewType maps a tag to 0 for a
 * section, 2 for loading or 1 for a user. onCreateViewHolder picks the layout and onBindViewHolder
 * fills it. Taps on user rows reach the ChatAddPeopleFragment in listener through
 * UserItemClickListener.
 */
package com.syledor.tapatalkpro.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class UserListAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Object> items;
    /**
     * Tags parallel to items, and viewTypes.get(position) decides the row kind, so both lists must
     * keep equal length.
     */
    private List<String> viewTypes;
    /**
     * When true, users with a nonzero fuid show their forum name, and users with isShowInTapatalk
     * false and a positive auid show ttIcon.
     */
    private boolean showCheckbox = false;

    /**
     * Receives inviteUser calls from UserItemClickListener, which checks it for null first.
     */
    ChatAddPeopleFragment listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        int viewType = getItemViewType(position);

        // A null entry leaves the holder showing whatever it last displayed.
        if (item == null) {
            return;
        }

        if (viewType == 1) {
            final UserBean userBean = (UserBean)item;
            UserViewHolder viewHolder = (UserViewHolder)holder;
            String avatarUrl = "";
            // The avatar source follows isShowInTapatalk: the account avatar when true and the
            // forum avatar otherwise. The placeholder drawable follows the light or dark theme.
            if (userBean.isShowInTapatalk()) {
                avatarUrl = userBean.getTapaAvatarUrl();

                ImageLoader.displayImage(avatarUrl, viewHolder.avatar, ThemeSettings.isLightTheme(context) ? R.drawable.default_profile_avatar : R.drawable.default_profile_avatar_dark);

            } else {
                avatarUrl = userBean.getForumAvatarUrl();

                ImageLoader.displayImage(avatarUrl, viewHolder.avatar, ThemeSettings.isLightTheme(context) ? R.drawable.default_profile_avatar : R.drawable.default_profile_avatar_dark);

            }

            // A new listener is set on every bind, so a recycled row always invites the user it
            // currently shows.
            viewHolder.participatesView.setOnClickListener(new UserItemClickListener(this, userBean));

            // && binds tighter than ||, so the forum name is used when fuid is nonzero and
            // showCheckbox is set, or when auid is 0. Example: auid 5, fuid 7 and showCheckbox
            // false give the account name, while auid 0 gives the forum name whatever the rest.
            if (userBean.getFuid() != 0 && showCheckbox || userBean.getAuid() == 0) {
                viewHolder.nameText.setText(userBean.getForumUsername());
            } else {
                viewHolder.nameText.setText(userBean.getTapaUsername());
            }


            // The VIP badge needs a positive view status and isShowInTapatalk true. When shown,
            // VipPurchaseManager attaches its tap handling.
            if (userBean.getViewStatus() > 0 && userBean.isShowInTapatalk()) {
                viewHolder.vipIcon.setVisibility(View.VISIBLE);
                VipPurchaseManager.bindPurchaseClick(context, viewHolder.vipIcon);
            } else {
                viewHolder.vipIcon.setVisibility(View.GONE);
            }

            if (showCheckbox && !userBean.isShowInTapatalk() && userBean.getAuid() > 0) {
                viewHolder.ttIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ttIcon.setVisibility(View.GONE);
            }

            // The description is hidden unless both the forum username and the forum name are
            // non-empty. When shown, it is the forum username, a middle dot and the forum name if
            // isShowInTapatalk is true, and otherwise just the forum name.
            if (StringUtils.isEmpty(userBean.getForumUsername()) || StringUtils.isEmpty(userBean.getForumName())) {
                viewHolder.descriptionText.setVisibility(View.GONE);
            } else {
                viewHolder.descriptionText.setVisibility(View.VISIBLE);
                if (userBean.isShowInTapatalk()) {
                    viewHolder.descriptionText.setText(userBean.getForumUsername() + " " + "\u00b7" +" "+ userBean.getForumName());
                } else {
                    viewHolder.descriptionText.setText(userBean.getForumName());
                }
            }

            viewHolder.selectIcon.setImageResource(R.drawable.following);
            // selectIcon always gets the same drawable, and only its visibility follows isChecked.
            viewHolder.selectIcon.setVisibility(userBean.isChecked() ? View.VISIBLE: View.GONE);

        } else if (viewType == 0) {
            // Section rows hold the title String itself. The action text is always hidden, and the
            // background picks gray_e8 or dark_bg_color by theme. Type 2 loading rows fall past
            // both branches with nothing bound.
            String title = (String) item;
            SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;

            sectionHeaderViewHolder.actionText.setVisibility(View.GONE);
            sectionHeaderViewHolder.titleLayout.setVisibility(View.VISIBLE);
            sectionHeaderViewHolder.titleText.setText(title);
            sectionHeaderViewHolder.titleLayout.setBackgroundResource(ThemeUtil.getThemeColor(context, R.color.gray_e8,
                    R.color.dark_bg_color));
        }

    }

    public UserListAdapter(Context context, ChatAddPeopleFragment fragment) {
        this.context = context;
        this.listener = fragment;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.viewTypes = new ArrayList<>();
    }

    /**
     * Appends one user row without notifying, so callers refresh the adapter themselves.
     */
    public void addUser(UserBean userBean) {
        items.add(userBean);

        viewTypes.add("view_search_user_content");
    }

    /**
     * Appends a section title row, also without notifying.
     */
    public void addSection(String section) {
        viewTypes.add("view_selection");
        items.add(section);
    }

    /**
     * Rebuilds all rows from an ordered map of section title to ArrayList of users. Each key
     * becomes a section row followed by its users, sorted in place by their natural order, so the
     * map's own lists are reordered too. Example: a key A with users u2 and u1 gives rows A, u1,
     * u2 when u1 sorts first. No notify is done here.
     */
    public void setGroupedUsers(LinkedHashMap groups, boolean addLoadingItem) {
        items.clear();
        viewTypes.clear();

        if (groups.size() > 0) {
            for (String key : (Set<String>) groups.keySet()) {
                viewTypes.add("view_selection");
                items.add(key);

                ArrayList users = (ArrayList) groups.get(key);
                Collections.sort(users);
                for (int i = 0; i < users.size(); i++) {
                    viewTypes.add("view_search_user_content");
                    items.add(users.get(i));
                }
            }
        }

        // The loading row, when requested, goes last, after every group.
        if (addLoadingItem) {
            addLoadingItem();
        }
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    /**
     * items gets the same marker string, so removeLoadingItem can recognise it in both lists.
     */
    public void addLoadingItem() {
        viewTypes.add("view_loding");
        items.add("view_loding");
    }

    public void clear() {
        items.clear();
        viewTypes.clear();
    }

    /**
     * Checks the last entry of each list separately and removes it only if it is the loading
     * marker, so a marker anywhere else stays. It then refreshes the whole list, even when nothing
     * was removed.
     */
    public void removeLoadingItem() {
        if (viewTypes.size() > 0) {
            String last = viewTypes.get(viewTypes.size() - 1);
            if (last != null && "view_loding".equals(last)) {
                viewTypes.remove(viewTypes.size() - 1);
            }
        }

        if (items.size() > 0) {
            Object object = items.get(items.size() - 1);
            if (object != null && "view_loding".equals(String.valueOf(object))) {
                items.remove(items.size() - 1);
            }
        }

        notifyDataSetChanged();
    }

    /** The load failed: its loading row goes (removeLoadingItem). */
    public void onLoadFailed() {
        removeLoadingItem();
    }

    public boolean getShowCheckbox(){
        return showCheckbox;
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any tag other than the section or loading marker counts as a user row.
        String itemType = viewTypes.get(position);
        if ("view_selection".equals(itemType)) {
            return 0;
        } else if ("view_loding".equals(itemType)) {
            return 2;
        }
        return 1;
    }

    /**
     * The layout per type is the section title for 0, the loading footer for 2, and the invite
     * name row for anything else.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new SectionHeaderViewHolder(inflater.inflate(R.layout.searchlist_sectiontitle_item, parent, false));
        } else if (viewType == 2) {
            return new LoadingViewHolder(inflater.inflate(R.layout.recycler_loading_more, parent, false));
        } else {
            return new UserViewHolder(inflater.inflate(R.layout.invite_name_item, parent, false));
        }
    }

    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TtfTypeTextView titleText;
        RelativeLayout titleLayout;
        TtfTypeTextView actionText;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TtfTypeTextView) itemView.findViewById(R.id.searchlist_stringtext);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.titleitem_layout);

            actionText = (TtfTypeTextView) itemView.findViewById(R.id.searchlist_stringaction);
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        View participatesView;
        RoundedImageView avatar;
        TextView nameText;
        ImageView vipIcon;
        ImageView ttIcon;
        TextView descriptionText;
        View dividerView;
        ImageView selectIcon;

        public UserViewHolder(View itemView) {
            super(itemView);
            participatesView = itemView.findViewById(R.id.participates);
            avatar = (RoundedImageView) itemView.findViewById(R.id.avater_bg);
            nameText = (TextView) itemView.findViewById(R.id.participatesUser);
            vipIcon = (ImageView) itemView.findViewById(R.id.vip_icon);
            ttIcon = (ImageView) itemView.findViewById(R.id.tt_icon);
            descriptionText = (TextView) itemView.findViewById(R.id.description);
            dividerView = itemView.findViewById(R.id.participates_diver);
            // The divider is hidden on every user row as soon as the holder is created.
            dividerView.setVisibility(View.INVISIBLE);

            selectIcon = (ImageView)itemView.findViewById(R.id.select);
        }
    }

    /**
     * Holds the loading layout only, and nothing is ever bound to it.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
