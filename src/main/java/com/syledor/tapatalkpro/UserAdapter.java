/*
 * Shows users in a picker with avatar, name and a check box, and narrows them by name as the user
 * types. The list given to the constructor is the one ArrayAdapter displays, and the filter's
 * publishResults clears and refills that same list. So the full set must first be copied into the
 * filter with setOriginalList, or any filtering empties the list. getFilter keeps one filter for
 * the adapter's life, so that copy survives from one query to the next.
 */
package com.syledor.tapatalkpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Users to pick for a chat room: avatar, name and, unless hidden, a check box showing whether the
 * user is picked. The filter keeps the users whose name contains the typed text.
 */
public class UserAdapter extends ArrayAdapter<UserBean> {

    private final List<UserBean> users;
    private boolean hideCheckBox;
    private UserFilter filter;

    /** threadId is the room the users are picked for. */
    public UserAdapter(Context context, int resource, List<UserBean> users, String threadId) {
        super(context, resource, users);
        // Kept so publishResults can refill the very list the ArrayAdapter displays.
        this.users = users;
    }

    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
        // Redraws so every visible row picks up the new check box visibility.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; every field below is set again, because a
        // recycled row still shows the previous user.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_invite_user_item, parent, false);
        }
        UserBean user = getItem(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avater_bg);
        TextView name = (TextView) convertView.findViewById(R.id.participatesUser);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
        ImageLoader.loadAvatar(user.getTapaAvatarUrl(), avatar, R.drawable.default_avatar);
        name.setText(user.getTapaUsername());
        check.setVisibility(hideCheckBox ? View.GONE : View.VISIBLE);
        check.setChecked(user.isChecked());
        return convertView;
    }

    @Override
    public UserFilter getFilter() {
        if (filter == null) {
            filter = new UserFilter();
        }
        return filter;
    }

    /** Filters a copy of the full list into the shown list by user name. */
    public class UserFilter extends Filter {

        private final List<UserBean> originalList = new ArrayList<>();

        public void setOriginalList(List<UserBean> list) {
            originalList.clear();
            originalList.addAll(list);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<UserBean> result = new ArrayList<>();
            // Both sides are lower-cased, so case is ignored: "ann" keeps "JoAnne". A null or
            // empty constraint keeps every user, and a user with a null name is kept only in that
            // case.
            String text = constraint == null ? "" : constraint.toString().toLowerCase();
            for (UserBean user : originalList) {
                String name = user.getTapaUsername();
                if (text.length() == 0 || (name != null && name.toLowerCase().contains(text))) {
                    result.add(user);
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering. The filter keeps its own whole copy, so
            // clearing the shown list here loses nothing for the next query.
            users.clear();
            users.addAll((List<UserBean>) results.values);
            notifyDataSetChanged();
        }
    }
}
