/*
 * Backs a ListView of people rows with two parallel lists, types and items, where each position
 * holds a row kind and its data. setData and clearItems rebuild or extend the lists and then
 * notify the view. getView reads the kind at a position and builds a title, person, loading or
 * no-data row. Person rows are filled by bindView from a UserBean, using the Tapatalk or the forum
 * avatar and name depending on the row kind.
 */
package com.syledor.tapatalkpro.forum.home.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class PeopleAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    private ForumStatus forumStatus;
    /**
     * Kept index-aligned with types: addItem appends to both and every clear empties both, so a
     * position reads matching entries from each.
     */
    private List<Object> items = new ArrayList<Object>();

    // View types: 0 title, 1 forum user, 2 loading, 3 no data, 4 Tapatalk user, 5 no permission
    private List<Integer> types = new ArrayList<Integer>();
    /**
     * Total passed to the last setData call and shown in the title row; it comes from the caller
     * and is not derived from the list size.
     */
    public int totalCount = 0;

    public class PersonHolder {
        public RoundedImageView avatar;
        public TextView username;
        public TextView forumName;
        public FollowButton followButton;

        public ImageView vipImage;
        public ImageView tapaUserImage;

        public ImageView adminLogo, moderatorLogo;
    }

    public class TitleHolder {
        public TextView titleView;
    }

    public PeopleAdapter(Context context, ForumStatus fStatus, PeopleOnlineFragment fragment, boolean showSearchNoData) {
        this.context = context;
        this.forumStatus = fStatus;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Resets to a single no-permission row (kind 5), so getCount becomes 1 rather than 0.
     */
    public void clearItems() {
        types.clear();
        items.clear();
        addItem(5, "view_nodata_view");
        notifyDataSetChanged();
    }

    /**
     * Does not notify the view; callers call notifyDataSetChanged once they finish adding.
     */
    public void addItem(int type, Object item) {
        types.add(type);
        items.add(item);
    }

    /**
     * With refreshsearch true the list is rebuilt: a title and then one row per user, or a single
     * no-data row when userList is null or empty. With false, users are appended after the
     * existing rows and an empty list adds nothing. For example, total 42 with three users and
     * refreshsearch true gives four rows, the first titled with the online string followed by "
     * (42)".
     */
    public void setData(List<UserBean> userList, boolean refreshsearch, int total) {
        this.totalCount = total;
        if (refreshsearch) {
            types.clear();
            items.clear();
        }
        if (userList != null && userList.size() > 0) {
            if (refreshsearch) {
                addItem(0, context
                        .getString(R.string.people_currently_online)
                        + " (" + this.totalCount + ")");
            }
            for (int i = 0; i < userList.size(); i++) {
                addItem(1, userList.get(i));
            }
        } else {
            if (refreshsearch) {
                addItem(3, "view_nodata_view");
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stored kind decides the row layout; kinds 1 and 4 share bindView and differ only in
        // its isTapaTalk flag.
        int type = types.get(position);
        switch (type){
            case 0:{
                TitleHolder holder;
                String title = (String)items.get(position);

                // A recycled view is reused only when its tag is a TitleHolder, since the recycled
                // view may come from another row kind.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof TitleHolder)) {
                    holder = new TitleHolder();
                    convertView = inflater.inflate(R.layout.people_online_title, parent, false);
                    holder.titleView = (TextView) convertView.findViewById(R.id.title_name);
                    convertView.setTag(holder);
                } else {
                    holder = (TitleHolder) convertView.getTag();
                }
                holder.titleView.setText(title);
            }
                break;
            case 1:{
                UserBean ug = (UserBean)items.get(position);
                convertView = bindView(convertView,parent,null,ug,false);
            }
                break;
            case 4:{
                UserBean ug = (UserBean)items.get(position);
                convertView = bindView(convertView,parent,null,ug,true);
            }
                break;
            case 2:{
                // The loading row is built new on every call, so it is never recycled; its height
                // comes from a fixed dimension resource.
                convertView = new TapaTalkLoading(context, 1);
                ((TapaTalkLoading) convertView).setHeightInAbsListView(context.getResources()
                        .getDimensionPixelOffset(
                        R.dimen.dimen_550));
                convertView.setOnClickListener(null);
            }
                break;
            case 3:
            case 5:
                // Kinds 3 and 5 share one layout and differ only in text and themed icon; the view
                // is inflated fresh each time.
                convertView = inflater.inflate(R.layout.nodata_view, parent, false);
                TextView noDataText = (TextView) convertView.findViewById(R.id.message_text);
                ImageView noDataIcon = (ImageView) convertView.findViewById(R.id.message_icon);

                if (type == 3) {
                    noDataText.setText(context.getString(R.string.whosonlinenodata));
                    noDataIcon.setImageResource(
                            ThemeUtil.getThemeResId(context, R.drawable.empty_icon_people,
                                    R.drawable.empty_icon_people_dark));
                } else if (type == 5) {
                    noDataText.setText(context.getString(R.string.whosonlinenopermission));
                    noDataIcon.setImageResource(
                            ThemeUtil.getThemeResId(context, R.drawable.forum_lock,
                                    R.drawable.forum_lock_dark));
                }
                convertView.setOnClickListener(null);
                break;
        }

        return convertView;
    }

    private View bindView(View convertView, ViewGroup parent,
                          PersonHolder holder, UserBean user, boolean isTapaTalk) {
        // A new holder is built only when there is no view to recycle; otherwise the tag is cast
        // to PersonHolder, so a recycled view passed in has to come from a person row.
        if (convertView == null) {
            holder = new PersonHolder();
            convertView = inflater.inflate(R.layout.layout_person_item, parent,
                    false);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.person_item_avatar);
            holder.forumName = (TextView) convertView.findViewById(R.id.person_item_forum_name);
            holder.username = (TextView) convertView.findViewById(R.id.person_item_username);
            holder.followButton = (FollowButton) convertView.findViewById(R.id.person_item_follow);
            holder.vipImage = (ImageView) convertView.findViewById(R.id.person_item_vip_img);
            holder.tapaUserImage = (ImageView) convertView
                    .findViewById(R.id.person_item_tapauser_img);
            holder.forumName.setTextSize(13);
            holder.adminLogo = (ImageView) convertView.findViewById(R.id.admin_logo);
            holder.moderatorLogo = (ImageView) convertView.findViewById(R.id.moderator_logo);
            convertView.setTag(holder);

        } else {
            holder = (PersonHolder) convertView.getTag();
        }

        // Kind 4 rows use the Tapatalk avatar. Forum rows fall back to the theme's default avatar
        // when the forum avatar URL is empty, and the same default resource is passed to
        // ImageLoader.
        if (isTapaTalk) {
            String mTapatalkAvatar = user.getTapaAvatarUrl();
            ImageLoader.loadImage(mTapatalkAvatar, holder.avatar,
                    ThemeUtil.getThemeResId(context, R.drawable.default_avatar,
                            R.drawable.default_avatar_dark));
        } else {
            if (StringUtils.isEmpty(user.getForumAvatarUrl())) {
                holder.avatar.setImageResource(
                        ThemeUtil.getThemeResId(context, R.drawable.default_avatar,
                                R.drawable.default_avatar_dark));
            } else {
                String mForumAvatarUrl = user.getForumAvatarUrl();
                ImageLoader.loadImage(mForumAvatarUrl, holder.avatar,
                        ThemeUtil.getThemeResId(context, R.drawable.default_avatar,
                                R.drawable.default_avatar_dark));
            }
        }
        // The forum-name view shows the user's last activity and is hidden when there is none, so
        // rows without it lose that line.
        if (StringUtils.isEmpty(user.getLastActivity())) {
            holder.forumName.setVisibility(View.GONE);
        } else {
            holder.forumName.setVisibility(View.VISIBLE);
            holder.forumName.setText(user.getLastActivity());
        }
        if (isTapaTalk) {
            holder.username.setText(user.getTapaUsername());
        } else {
            // A null forum username shows a fixed placeholder string; an empty one is shown as it
            // is.
            if (user.getForumUsername() != null) {
                holder.username.setText(user.getForumUsername());
            } else {
                holder.username.setText(context.getResources().getString(R.string.conversation_no_participant_name));
            }
        }

        // The VIP badge, the Tapatalk badge and the follow button are hidden on every bind,
        // whatever the user's state.
        holder.vipImage.setVisibility(View.GONE);
        holder.tapaUserImage.setVisibility(View.GONE);
        holder.followButton.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or cleared.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored kind as it is; every kind used here is 0 to 5, within the count of 6
        // that getViewTypeCount reports, as BaseAdapter requires.
        return types.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }
}
