/*
 * Builds and shows the list of actions offered in a more-actions dialog. The owner constructs it
 * with a display mode, topic and channel, may call setShowActions, then fills the list with
 * populateActions or handleNotification. Both methods only append string keys to the shared items
 * list, so calling them again adds duplicates. The keys are exposed only when displayMode is 5; in
 * any other mode the adapter reports no rows. getView inflates or reuses a row, and bindActionItem
 * turns each key into a label and an icon.
 */
package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class ActionMenuAdapter extends BaseAdapter {
    private Activity activity;
    private int displayMode = 5;// only mode 5 lists the items
    /**
     * Action keys in display order, read by position in getItem and getView.
     */
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * Read by populateActions in the forum card channels, so it must be non-null whenever one of
     * those channels is used.
     */
    private Topic curTopic;
    /**
     * Selects which branch of populateActions runs; a channel matching no branch leaves the list
     * unchanged.
     */
    private String channel;
    private TapatalkForum currentForum;
    /**
     * Defaults to true and gates the subscribe, unsubscribe and markread keys, so it must be set
     * before populateActions runs to have any effect.
     */
    private boolean showActions = true;

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    /**
     * Only stores the arguments; no action is listed until populateActions or handleNotification
     * is called.
     */
    public ActionMenuAdapter(Activity activity, int displayMode, Topic topic, TapatalkForum forum, String channel) {
        this.activity = activity;
        this.displayMode = displayMode;
        this.curTopic = topic;
        this.channel = channel;
        this.currentForum = forum;
    }

    /**
     * Caches the three row views found once per inflated row; it is stored as the row's tag so a
     * recycled row skips the lookups.
     */
    private class ItemHolder {
        ImageView icon;
        TextView name;
        View divider;

        ItemHolder(View itemView) {
            this.icon = (ImageView) itemView.findViewById(R.id.item_icon);
            this.name = (TextView) itemView.findViewById(R.id.item_name);
            this.divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Same as the other constructor but leaves currentForum null.
     */
    public ActionMenuAdapter(Activity activity, int displayMode, Topic topic, String channel) {
        this.activity = activity;
        this.displayMode = displayMode;
        this.curTopic = topic;
        this.channel = channel;
    }

    /**
     * Appends "unsubscribe" for every notification type except "chat_summary", on top of whatever
     * the list already holds.
     */
    public void handleNotification(NotificationData data) {
        if (!"chat_summary".equals(data.getNotificationType())) {
            items.add("unsubscribe");
        }
        StringUtils.isEnabled();
    }

    /**
     * Fills the action list for the current channel. The jump actions go to the
     * oldest post, the first unread post and the latest post.
     */
    public void populateActions() {
        // The literal is compared first, so a null channel matches no branch and nothing is added;
        // every match is exact and case-sensitive.
        if ("channel_userfeedcard".equals(channel)) {
            StringUtils.isEnabled();
        } else if ("channle_notificationtabsubscription".equals(channel)) {
            items.add("unsubscribe");
        } else if ("channel_forumnormalcard".equals(channel) ||
                "channel_forumnormalcard_unreadtab".equals(channel) ||
                "channel_forumnormalcard_subscribe_tab".equals(channel)
        ) {
            // A single "moderate" entry covers any one of the six moderator permissions.
            if (curTopic.isCanApprove() || curTopic.isCanBan() || curTopic.isCanClose() || curTopic.isCanDelete() || curTopic.isCanStick() || curTopic.isCanMove()) {
                items.add("moderate");
            }
            StringUtils.isEnabled();
            // The else pairs with the inner if, so announcements get neither key and, when
            // showActions is false, no subscription key is added at all. For example, a
            // subscribed, can-delete topic with new posts, shown outside ThreadActivity, yields
            // moderate, unsubscribe, markread, share and the three jump keys.
            if (showActions && !curTopic.isAnn())
                if (!curTopic.isSubscribe())
                    items.add("subscirbe");
                else
                    items.add("unsubscribe");
            // Mark-read is offered only when the topic reports new posts.
            if (showActions && curTopic.getNewPost())
                items.add("markread");
            // Share is left out when the dialog is hosted by ThreadActivity.
            if (!(activity instanceof ThreadActivity)) {
                items.add("share");
            }
            // The jump keys always come last in these channels; getView looks for
            // "jumpto_originalpost" to decide where the divider goes.
            items.add("jumpto_originalpost");
            items.add("jumpto_firstunread");
            items.add("jumpto_mostrecent");
        } else if ("channel_feedsetting_ignorediscussion".equals(channel)) {
            items.add("undo_ignore");
        } else if ("blog_list_frag".equals(channel)) {
            items.add("share");
        }
    }

    @Override
    public int getCount() {
        // Returning 0 in other modes keeps the list from ever calling getView, which reads items
        // before it checks the mode.
        if (displayMode == 5) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public String getItem(int position) {
        // Returns the raw action key, not its label, or null outside mode 5.
        if (displayMode == 5) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder itemHolder;
        if (view == null) {

            // Inflating against the parent with attach set to false gives the row the parent's
            // layout params without adding it yet.
            view = LayoutInflater.from(activity).inflate(R.layout.feedcard_moreaction_dialogitem_layout, parent, false);
            itemHolder = new ItemHolder(view);
            view.setTag(itemHolder);

        } else {
            itemHolder = (ItemHolder) view.getTag();
        }
        String action = items.get(position);
        if (displayMode == 5) {
            bindActionItem(action, itemHolder.name, itemHolder.icon);
            // Shows the divider only on the row just before "jumpto_originalpost", separating the
            // jump group from the actions above it; with items moderate, share,
            // jumpto_originalpost, the divider appears under share at position 1 and stays hidden
            // everywhere else.
            if (position + 1 < items.size() && items.get(position + 1) != null && "jumpto_originalpost".equalsIgnoreCase(items.get(position + 1))) {
                itemHolder.divider.setVisibility(View.VISIBLE);
            } else {
                itemHolder.divider.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Maps an action key to a label and icon through a case-insensitive if-chain; a key matching
     * no branch leaves the text empty and the icon id 0. Each branch passes a pair of drawable ids
     * to ThemeUtil.getThemedDrawable.
     */
    private void bindActionItem(String action, TextView itemText, ImageView itemIcon) {
        String str = "";
        int iconId = 0;
        if ("subscirbe".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.forumnavigateactivity_menu_subscribe);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.subscribe_action, R.drawable.subscribe_action_dark);
        } else if ("unsubscribe".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.ForumMenuAdapter_topic_menu_unsubscribe);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.unsubscribe_action, R.drawable.unsubscribe_action_dark);
        } else if ("unlike".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.QuickAction_unLike);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.longpress_dislikeicon, R.drawable.longpress_dislikeicon_dark);
        } else if ("like".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.QuickAction_Like);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.longpress_likeicon, R.drawable.longpress_likeicon_dark);
        } else if ("moderate".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.ForumMenuAdapter_topic_menu_moderate);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_edit, R.drawable.bubble_edit_dark);
        } else if ("share".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.action_share);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.carddialog_share, R.drawable.carddialog_share_dark);
        } else if ("jumpto_originalpost".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.jump_unread_oldest_post);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_original_post, R.drawable.bubble_original_post_dark);
        } else if ("jumpto_firstunread".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.jump_unread_first_unread);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_first_unread, R.drawable.bubble_first_unread_dark);
        } else if ("jumpto_mostrecent".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.jump_unread_latest_post);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_resent_post, R.drawable.bubble_resent_post_dark);
        } else if ("dislike".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.feedcard_dialog_ignore_this_post);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.longpress_dislikeicon, R.drawable.longpress_dislikeicon_dark);
        } else if ("modify".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.QuickAction_Modify);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_edit, R.drawable.bubble_edit_dark);
        } else if ("markread".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.mark_read);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.carddialog_markread, R.drawable.carddialog_markread_dark);
        } else if ("reply".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.QuickAction_Reply);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.longpress_replyicon, R.drawable.longpress_replyicon_dark);
        } else if ("change_notification".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.change_subscribe_mode);
            // The same drawable is passed twice, so this icon does not change between the two
            // variants.
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_change_notification, R.drawable.bubble_change_notification);
        } else if ("undo_ignore".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.delete_reason_dialog_title);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_delete, R.drawable.bubble_delete_dark);
        } else if ("mute".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.notification_settings_mute);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_mute, R.drawable.bubble_mute_dark);
        } else if ("unmute".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.unmute);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_unmute, R.drawable.bubble_unmute_dark);
        } else if ("Hide".equalsIgnoreCase(action)) {
            str = activity.getString(R.string.hide);
            iconId = ThemeUtil.getThemedDrawable(activity, R.drawable.bubble_delete, R.drawable.bubble_delete_dark);
        }
        // Text and icon are always set, so a recycled row never keeps the previous action's label.
        itemText.setText(str);
        itemIcon.setImageResource(iconId);
    }
}
