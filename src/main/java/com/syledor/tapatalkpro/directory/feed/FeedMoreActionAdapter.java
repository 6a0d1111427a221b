/*
 * Collects the entries for a feed card's "more actions" dialog as string keys and renders each one
 * as a list row with a title and an icon. Callers set the feed type, owner id, forum id and user
 * name first, then call buildActions, and only then hand the adapter to a list. The list of keys
 * is the one piece of state the two halves share: buildActions fills it, and getCount, getItem and
 * getView read it by position. In getView each key maps to an integer code, and that code picks
 * the string and the light and dark drawables.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.TopicReplyInfoBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class FeedMoreActionAdapter extends BaseAdapter{

    /**
     * Ordered action keys shown as rows; only buildActions appends to it, and nothing here clears
     * it.
     */
    private ArrayList<String> actions = new ArrayList<>();
    private ArrayList<TopicReplyInfoBean> replyInfos;
    /**
     * Used by buildActions only, for the "subscribe_forum" type, to check whether the forum is a
     * favourite before offering to unsubscribe.
     */
    private ForumManager subscriptionManager = new ForumManager();
    private Activity activity;
    /**
     * The empty defaults mean an unset feed type falls into the default branch, and an unset forum
     * id cannot be parsed as a number.
     */
    private String feedType = "", userName = "", forumId = "";
    /**
     * Compared with the signed-in user's id so that the user is not offered an unfollow entry for
     * their own feed.
     */
    private int ownerId = 0;

    public FeedMoreActionAdapter(Activity activity){
        this.activity = activity;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public void setReplyInfos(ArrayList<TopicReplyInfoBean> replyInfos) {
        this.replyInfos = replyInfos;
    }

    public String getUserName() {
        return userName;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Appends keys to the shared list based on feedType, so it should run once after the setters;
     * calling it again appends the same keys a second time. For example, "subscribe_topic" yields
     * ["share", "un_subscribe_topic"], so getCount returns 2.
     */
    public void buildActions(){

        // A null feed type is replaced by "" so the string switch does not throw and the default
        // branch is taken.
        switch(feedType != null ? feedType : ""){
            //follows subforum and follows forum
            case "follows_subforum_feed":
            case "follows_forum_feed":
                // Followed-forum feeds get unfollow and ignore, and no share entry.
                actions.add("un_follow_user");
                actions.add("ignore");
                break;
            default:
                // Every type outside the two followed-forum types starts with share, so share is
                // always at position 0 for them.
                actions.add("share");
                switch (feedType != null ? feedType : ""){
                    case "subscribe_forum":
                        StringUtils.checkState();
                        // forumId must hold a decimal integer here, or Integer.parseInt throws
                        // NumberFormatException; with the default "" it throws. The unsubscribe
                        // entry is added only when the manager reports the forum as a favourite.
                        if (subscriptionManager.isFavorite(activity, Integer.parseInt(forumId))) {
                            actions.add("un_subscribe_subforum");
                        }
                        break;

                    case "subscribe_topic":
                        StringUtils.checkState();
                        actions.add("un_subscribe_topic");
                        break;

                    case "follows_feed":
                    case "follows_tt_topic":
                        StringUtils.checkState();
                        // no unfollow entry for the current user's own feed
                        if (ownerId != UserSession.getInstance().getUserId()) {
                            actions.add("un_follow_user");
                        }
                        break;

                    case "tag":
                        StringUtils.checkState();
                        break;

                    case "like_post":
                    case "thank_post":
                        StringUtils.checkState();
                        break;
                    // These two types add nothing after share, so their dialog has a single row.
                    case "seemore_blog":
                    case "seemore_trending":
                        break;
                    default:
                        StringUtils.checkState();
                        break;
                }
                break;
        }
    }

    @Override
    public int getCount() {
        // Reflects whatever buildActions appended; before it runs, the count is 0 and the dialog
        // is empty.
        return actions.size();
    }

    @Override
    public String getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list of keys is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row is inflated and tagged with a holder only when none is
        // given; otherwise the stored holder is reused so the child views are not looked up again.
        ActionViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.feedcard_moreaction_dialogitem_layout, parent, false);
            holder = new ActionViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ActionViewHolder)convertView.getTag();
        }

        String title = "";
        int icon = 0;
        int dark_icon = 0;
        // Title, icon and dark icon stay empty or zero unless the key matches one of the cases
        // below.
        String item = getItem(position);

        // -1 marks a key with no match; the second switch has no case for it, so such a row gets
        // an empty title and zero for both icon ids.
        int action = -1;
        switch (item != null ? item : ""){
            case "un_subscribe_subforum":
                action = 0;
                break;
            case "un_subscribe_topic":
                action = 1;
                break;
            case "ignore_discussion":
                action = 2;
                break;
            case "ignore_tags":
                action = 3;
                break;
            case "un_follow_user":
                action = 4;
                break;
            case "un_subscribe_blog":
                action = 5;
                break;
            case "un_subscribe_tags":
                action = 6;
                break;

            case "ignore_this_blog":
                action = 7;
                break;
            case "ignore_this_post":
                action = 8;
                break;
            case "share":
                action = 9;
                break;
            case "un_follow_tag":
                action = 10;
                break;
            case "feed_settings":
                action = 11;
                break;
            case "ignore":
                action = 12;
                break;
            case "hide_tag":
                action = 13;
                break;
            case "ignore_reply_user1":
                action = 14;
                break;
            case "ignore_reply_user2":
                action = 15;
                break;
            case "ignore_reply_user3":
                action = 16;
                break;
        }

        // Several codes share a look: 0 and 1 both show the unsubscribe title, and 4 and 10 both
        // show unfollow with the same icons.
        switch (action){
            case 0:
            case 1:
                title = activity.getString(R.string.ForumMenuAdapter_topic_menu_unsubscribe);
                icon = R.drawable.unsubscribe_action;
                dark_icon = R.drawable.unsubscribe_action_dark;
                break;
            case 2:
                title = activity.getString(R.string.feedcard_dialog_ignore_discussion);
                icon = R.drawable.longpress_dislikeicon;
                dark_icon = R.drawable.longpress_dislikeicon_dark;
                break;
            case 3:
                title = activity.getString(R.string.feedcard_dialog_ignore_tags);
                icon = R.drawable.longpress_dislikeicon;
                dark_icon = R.drawable.longpress_dislikeicon_dark;
                break;
            case 4:
            case 10:
                title = activity.getString(R.string.feedcard_dialog_unfollow);
                icon = R.drawable.bubble_unfollow;
                dark_icon = R.drawable.bubble_unfollow_dark;
                break;
            case 5:
                title = activity.getString(R.string.feedcard_dialog_disable_blog);
                icon = R.drawable.bubble_unfollow;
                dark_icon = R.drawable.bubble_unfollow_dark;
                break;
            case 6:
                // Only this code adds the stored user name, joined by one space, such as
                // "Unfollow" plus " " plus the name, where "Unfollow" stands for the resource
                // text.
                title = activity.getString(R.string.feedcard_dialog_unfollow) + " " + getUserName();
                icon = R.drawable.bubble_unfollow;
                dark_icon = R.drawable.bubble_unfollow_dark;
                break;

            case 7:
                title = activity.getString(R.string.feedcard_dialog_ignore_this_blog);
                icon = R.drawable.longpress_dislikeicon;
                dark_icon = R.drawable.longpress_dislikeicon_dark;
                break;
            case 8:
                title = activity.getString(R.string.feedcard_dialog_ignore_this_post);
                icon = R.drawable.longpress_dislikeicon;
                dark_icon = R.drawable.longpress_dislikeicon_dark;
                break;
            case 9:
                title = activity.getString(R.string.share);
                icon = R.drawable.carddialog_share;
                dark_icon = R.drawable.carddialog_share_dark;
                break;
            case 11:
                title = activity.getString(R.string.favforum_dialog_feed_settings);
                icon = R.drawable.ic_menu_feed_settings;
                dark_icon = R.drawable.ic_menu_feed_settings_dark;
                break;
            case 12:
                title = activity.getString(R.string.ignore);
                icon = R.drawable.longpress_dislikeicon;
                dark_icon = R.drawable.longpress_dislikeicon_dark;
                break;
            case 13:
                title = activity.getString(R.string.hide);
                icon = R.drawable.carddialog_hide;
                dark_icon = R.drawable.carddialog_hide_dark;
                break;
            // The three reply-user codes look the same, so rows built from them can only be told
            // apart by their position.
            case 14:
            case 15:
            case 16:
                title = activity.getString(R.string.ignore);
                icon = R.drawable.bubble_unfollow;
                dark_icon = R.drawable.bubble_unfollow_dark;
                break;
        }

        holder.title.setText(title);
        // ThemeUtil is given both drawables and the activity, and returns the one used for the
        // row, so each case must set both ids.
        holder.icon.setImageResource(ThemeUtil.getThemedIcon(activity, icon, dark_icon));

        return convertView;
    }

    /**
     * Holds the title and icon views of one inflated row, found once by id when the row is
     * created.
     */
    private class ActionViewHolder {
        TextView title;
        ImageView icon;
        ActionViewHolder(View view){
            title = (TextView)view.findViewById(R.id.item_name);
            icon = (ImageView)view.findViewById(R.id.item_icon);
        }
    }
}
