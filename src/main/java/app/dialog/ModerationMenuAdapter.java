/*
 * Builds the moderation menu for either a single post or a whole topic. Each constructor checks
 * the source object's permissions and current state and appends localized labels to items; for
 * toggles it offers the opposite action, such as undelete for a deleted item or open for a closed
 * topic. The list never changes after construction. getView shows each label in a TextView row and
 * picks its icon by comparing the label against the same resource strings again, rebuilding the
 * ban label from realName.
 */
package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class ModerationMenuAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * Kept so getView can rebuild the exact ban label, which ends with this name, and match it to
     * the ban icon.
     */
    private String realName;

    /**
     * Items follow the order of the checks: edit, delete or undelete, approve or unapprove, ban,
     * move.
     */
    public ModerationMenuAdapter(Activity activity, PostData data, ForumStatus forumStatus) {
        this.activity = activity;
        this.realName = data.getRealName();
        if (data.canEdit) {
            items.add(activity.getString(R.string.QuickAction_Edit));
        }
        if (data.canDelete) {
            if (data.isDeleted) {
                items.add(activity.getString(R.string.ThreadActivity_dlgitem_undelete));
            } else {
                items.add(activity.getString(R.string.ThreadActivity_dlgitem_delete));
            }
        }
        if (data.canApprove) {
            if (data.isApprove) {
                items.add(activity.getString(R.string.ThreadActivity_dlgitem_unapprove));
            } else {
                items.add(activity.getString(R.string.ThreadActivity_dlgitem_approve));
            }
        }
        // Ban is offered only when permitted and the author is not already banned; the label is
        // the ban string, a space and the real name, such as "<ban> <name>".
        if (data.canBan && !data.isBan) {
            items.add(activity.getString(R.string.ban) + " " + data.getRealName());
        }
        // Move is hidden whenever the forum runs in lite mode, even if the permission is granted.
        if (data.canMove && !forumStatus.isLiteMode()) {
            items.add(activity.getString(R.string.move));
        }
    }

    /**
     * Items follow the order of the checks: stick, delete, approve, close, merge, move, ban,
     * rename.
     */
    public ModerationMenuAdapter(Activity activity, Topic topic, ForumStatus forumStatus) {
        this.activity = activity;
        this.realName = topic.getRealName();
        if (topic.isCanStick()) {
            if (!topic.isSticked()) {
                items.add(activity.getString(R.string.ForumMenuAdapter_topic_menu_stick));
            } else {
                items.add(activity.getString(R.string.ForumMenuAdapter_topic_menu_unstick));
            }
        }

        if (topic.isCanDelete()) {
            if (topic.isDeleted()) {
                items.add(activity.getString(R.string.ForumMenuAdapter_topic_menu_undelete));
            } else {
                items.add(activity.getString(R.string.ForumMenuAdapter_topic_menu_delete));
            }
        }
        if (topic.isCanApprove()) {
            if (topic.isApproved()) {
                items.add(activity.getString(R.string.ThreadActivity_dlgitem_unapprove));
            } else {
                items.add(activity.getString(R.string.ForumMenuAdapter_topic_menu_approve));
            }
        }
        if (topic.isCanClose()) {
            if (topic.isClosed()) {
                items.add(activity.getString(R.string.ForumMenuAdapter_topic_menu_open));
            } else {
                items.add(activity.getString(R.string.ForumMenuAdapter_topic_menu_close));
            }
        }
        // Merge needs the permission, a topic that is not a redirect, and the isShowMergeTopic
        // flag all at once.
        if (topic.isCanMerge() && !topic.isRedirect() && topic.isShowMergeTopic){
            items.add(activity.getString(R.string.moderation_topic_dialog_merge));
        }
        if (topic.isCanMove() && !forumStatus.isLiteMode()) {
            items.add(activity.getString(R.string.move));
        }
        // Ban is hidden when the logged-in user's name equals the topic's real name (exact,
        // case-sensitive match) or the author is already banned; forumStatus.getUser() must not be
        // null here.
        if (topic.isCanBan() && !forumStatus.getUser().equals(topic.getRealName()) && !topic.isBan()) {
            items.add(activity.getString(R.string.ban) + " " + topic.getRealName());
        }
        if (topic.isCanRename()) {
            items.add(activity.getString(R.string.rename_topic));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the displayed label itself, so callers receive localized text rather than an
        // action key.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder itemHolder;
        if (view == null) {
            // The inflated root is cast straight to TextView, so the forummenuitem layout must be
            // a single TextView.
            view = LayoutInflater.from(activity).inflate(R.layout.forummenuitem, parent, false);
            itemHolder = new ItemHolder((TextView) view);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) view.getTag();
        }
        itemHolder.textView.setText(items.get(position));
        // setCompoundDrawablePadding takes pixels, so the gap is 5 pixels regardless of screen
        // density.
        itemHolder.textView.setCompoundDrawablePadding(5);
        // Each branch re-reads a resource string and compares it case-insensitively with the
        // label; the first match sets a left-side icon and the chain stops.
        if (items.get(position).equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_stick))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_stick, R.drawable.bubble_stick_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_unstick))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_unstick, R.drawable.bubble_unstick_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_delete))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_delete, R.drawable.bubble_delete_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_undelete))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_delete, R.drawable.bubble_delete_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_approve))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_approve, R.drawable.bubble_approve_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.ThreadActivity_dlgitem_unapprove))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_unapprove, R.drawable.bubble_unapprove_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.QuickAction_Edit))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_edit, R.drawable.bubble_edit_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_open))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_open, R.drawable.bubble_open_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.ForumMenuAdapter_topic_menu_close))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_lock, R.drawable.bubble_lock_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.move))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_move, R.drawable.bubble_move_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.ban) + " " + realName)) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_ban, R.drawable.bubble_ban_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.rename_topic))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_rename, R.drawable.bubble_rename_dark), 0, 0, 0);
        } else if (items.get(position).equalsIgnoreCase(activity.getString(R.string.moderation_topic_dialog_merge))) {
            itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_merge, R.drawable.bubble_merge_dark), 0, 0, 0);
        }
        return view;
    }

    /**
     * Holds the row's TextView and is stored as the row's tag, so a recycled row is bound without
     * another cast.
     */
    private class ItemHolder {
        TextView textView;

        ItemHolder(TextView textView) {
            this.textView = textView;
        }
    }

}
