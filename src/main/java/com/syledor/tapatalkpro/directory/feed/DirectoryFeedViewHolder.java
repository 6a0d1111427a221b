/*
 * Shows an empty-state row in a RecyclerView feed. Given a FeedHeader, it picks a message and a
 * drawable from the header's tab key and puts them in the row's text and icon views. The holder
 * reaches the adapter only through a weak reference, so binding and tapping both stop quietly once
 * the adapter is gone. A tap on the text goes to whatever click listener the adapter holds at the
 * moment of the tap.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;

public class DirectoryFeedViewHolder extends RecyclerView.ViewHolder {
    public ImageView messageIcon;
    public TextView messageText;
    /**
     * Set by casting the item view's context, so building this holder under a context that is not
     * a BaseActivity throws ClassCastException in the constructor.
     */
    private BaseActivity activity;
    private ForumStatus forumStatus;
    /**
     * Weak, so this holder alone does not keep the adapter reachable; each use checks for null
     * first.
     */
    private WeakReference<FeedAdapter> adapterRef;

    public DirectoryFeedViewHolder(View v, FeedAdapter adapter, ForumStatus forumStatus) {
        super(v);
        messageIcon = (ImageView) v.findViewById(R.id.message_icon);
        messageText = (TextView) v.findViewById(R.id.message_text);
        activity = (BaseActivity) v.getContext();
        this.forumStatus = forumStatus;
        this.adapterRef = new WeakReference<>(adapter);
    }

    /**
     * Returns without touching the views if the adapter has been collected, so a recycled row then
     * keeps the text and icon it last showed.
     */
    void bind(FeedHeader feedHeader) {
        if (adapterRef.get() == null) {
            return;
        }
        FeedAdapter feedAdapter = adapterRef.get();
        // Runs for every header, whatever its tab, before any text is chosen.
        FeedActions.handleErrorStatus(feedHeader, activity, forumStatus);
        String text = "";
        // Tabs that do not set their own icon keep this one, for example "forum_browse_tab" and
        // "subforum_tab_not_login".
        int emptyResource = R.drawable.empty_forum;
        // Choose the empty-state text and icon for the tab
        switch (feedHeader.tab) {
            // Switching on a String throws NullPointerException when feedHeader.tab is null, so
            // callers must always set a tab.
            case "page_topic_tab":
                // A non-empty message from the header takes priority, so "No results for x" is
                // shown as given instead of the generic search text.
                if (!StringUtils.isEmpty((CharSequence) feedHeader.message)) {
                    text = feedHeader.message;
                } else {
                    text = activity.getString(R.string.search_directory_result);
                }
                emptyResource = R.drawable.empty_topic;
                break;
            case "forum_browse_tab":
                text = activity.getString(R.string.no_forums);
                break;
            case "forum_msg_conv_tab":
                text = activity.getString(R.string.no_pm);
                emptyResource = R.drawable.empty_inbox;
                break;
            case "forum_subscribe_tab":
                text = activity.getString(R.string.no_subscribed);
                emptyResource = R.drawable.empty_topic;
                break;
            case "subforum_tab_not_login":
                text = activity.getString(R.string.no_permission_to_read);
                break;
            case "forum_notification":
                text = activity.getString(R.string.no_alert);
                emptyResource = R.drawable.empty_notification;
                break;
            case "home_notification_you_tab":
                text = activity.getString(R.string.notificationtab_noyou);
                emptyResource = R.drawable.empty_topic;
                break;
            case "forum_feed_tab":
                text = activity.getString(R.string.feed_nodata);
                emptyResource = R.drawable.empty_feed;
                break;
            case "home_notification_sub_tab":
                text = activity.getString(R.string.notificationtab_nosubscription);
                emptyResource = R.drawable.empty_topic;
                break;

            case "tk_feed_tab":
                text = activity.getString(R.string.feed_nodata);
                emptyResource = R.drawable.empty_feed;
                break;
            case "page_blog_tag":
                text = activity.getString(R.string.msg_no_blogs);
                emptyResource = R.drawable.empty_blog;
                break;
            case "forum_search_user":
            case "forum_msg_to_user":
                if (!StringUtils.isEmpty((CharSequence) feedHeader.message)) {
                    text = feedHeader.message;
                } else {
                    text = activity.getString(R.string.search_directory_result);
                }
                emptyResource = R.drawable.empty_search;
                break;
            // Any tab key not listed above lands here and shows the generic no-forum text with the
            // search icon.
            default:
                text = activity.getString(R.string.no_forum);
                emptyResource = R.drawable.empty_search;
                break;
        }
        messageText.setText(text);
        messageIcon.setImageResource(emptyResource);
        // The listener is reattached on every bind. It reads clickListener when the tap happens,
        // not at bind time, so a listener the adapter sets later still takes effect, and a null
        // listener makes the tap do nothing.
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapterRef.get() == null) {
                    return;
                }
                FeedAdapter feedAdapter = adapterRef.get();
                View.OnClickListener clickListener = feedAdapter.clickListener;
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
    }

}
