/*
 * Supplies the rows of a subforum action menu: the constructor decides once which action keys
 * apply, and getView turns each key into a themed label and icon. Logged-in users get exactly one
 * of follow or unfollow, chosen from the subforum's own flag or the status's local record. The
 * mark-read entry appears only when the status is not isBB and reports new posts, and Share is
 * always last. The key list is fixed after construction, so a change in login or subscription
 * state needs a new adapter.
 */
package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class SubforumMenuAdapter extends BaseAdapter {

    /**
     * Internal action keys in display order; getItem returns these keys, not the shown labels.
     */
    private ArrayList<String> menuItems ;
    private Activity activity;

    public SubforumMenuAdapter(Activity context, Subforum subforum, ForumStatus mStatus){
        this.activity = context;
        menuItems = new ArrayList<>();

        // Logged out, the list holds at most mark-read and Share.
        boolean isLogin = mStatus.isLogin();
        StringUtils.checkLogin(isLogin);
        if (isLogin){
            // Either source marking the subforum as followed yields unfollow; for example, a false
            // server flag with a local record still shows unfollow.
            if (subforum.isSubscribe() || mStatus.checkLocalSubscribeForum(subforum.getSubforumId())){
                menuItems.add("unfollow");
            }else {
                menuItems.add("follow");
            }
        }

        // The isBB check comes first, so checkNewPost is never consulted when it is true.
        if (!mStatus.isBB() && mStatus.checkNewPost(subforum.getSubforumId())){
            menuItems.add("mardread");
        }

        menuItems.add("Share");
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public String getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only hold for this adapter's current list.
        return position;
    }



    private class MenuItemViewHolder {
        ImageView icon;
        TextView label;
        MenuItemViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.item_icon);
            label = (TextView) convertView.findViewById(R.id.item_name);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemViewHolder holder;
        // A recycled row already carries the holder set in its tag when first inflated below, so
        // findViewById runs once per row view.
        if (convertView != null) {
            holder = (MenuItemViewHolder) convertView.getTag();
        } else {
            // Inflated against the parent without attaching, so the list adds the row itself and
            // its layout params still apply.
            convertView = LayoutInflater.from(activity).inflate(R.layout.feedcard_moreaction_dialogitem_layout, parent, false);
            holder = new MenuItemViewHolder(convertView);
            convertView.setTag(holder);
        }

        String item = menuItems.get(position);
        // These defaults remain when a key matches no case.
        int icon = 0;
        String label = "";
        switch (item){
            case "follow":
               label = activity.getString(R.string.forumnavigateactivity_menu_subscribe);
                // Each case passes a light and a dark drawable, and ThemeUtil chooses one for the
                // activity.
                icon = ThemeUtil.getThemedIconRes(activity, R.drawable.subscribe_action, R.drawable.subscribe_action_dark);
                break;
            case "unfollow":
                label = activity.getString(R.string.ForumMenuAdapter_topic_menu_unsubscribe);
                icon = ThemeUtil.getThemedIconRes(activity, R.drawable.unsubscribe_action, R.drawable.unsubscribe_action_dark);
                break;
            case "mardread":
                label = activity.getString(R.string.forumnavigateactivity_dlg_item_markread);
                icon = ThemeUtil.getThemedIconRes(activity, R.drawable.bubble_markread, R.drawable.bubble_markread_dark);
                break;
            case "create_shortcut":
                label = activity.getString(R.string.forumnavigateactivity_dlg_item_create_shortcut);
                icon = ThemeUtil.getThemedIconRes(activity, R.drawable.bubble_shortcut, R.drawable.bubble_shortcut_dark);
                break;
            case "Share":
                label = activity.getString(R.string.share);
                icon = ThemeUtil.getThemedIconRes(activity, R.drawable.menu_share, R.drawable.menu_share_dark);
                break;
        }

        holder.label.setText(label);
        holder.icon.setImageResource(icon);

        return convertView;
    }
}
