/*
 * Drives a RecyclerView from one mixed list of objects. String markers stand for loading,
 * bottom-space, no-permission and no-data rows; AdManager items are ads; a FeedHeader is the empty
 * or error state. getItemViewType turns each object into an int code, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder binds only the no-data, no-permission and ad rows. The
 * show and hide methods add or remove a marker at most once and then send a targeted notify. If
 * that notify throws, they fall back to a full refresh.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.ads.AdManager;
import com.syledor.tapatalkpro.ads.AdViewHolder;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.directory.feed.cards.NoPermissionViewHolder;
import com.syledor.tapatalkpro.forum.thread.ThreadFeedAdapter;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.ItemViewHolder;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter {

    protected Activity activity;
    protected ForumStatus forumStatus;
    protected LayoutInflater inflater;

    /**
     * Reached through getItems, which recreates the list if it is ever null.
     */
    private volatile ArrayList<Object> items = new ArrayList<>();
    /**
     * The last FeedHeader shown. hideEmptyView uses it to find the row to remove.
     */
    FeedHeader header;
    public View.OnClickListener clickListener = null;

    public FeedAdapter(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Codes 101 to 104. Codes 101 and 102 also count as footer types, so they appear in both
     * groups.
     */
    public static boolean isHeaderType(int viewType) {
        return viewType == 101
            || viewType == 102
            || viewType == 104
            || viewType == 103;
    }

    /**
     * Topic card types whose card shows the topic's photo. These are the footer types.
     */
    public static boolean hasPhotoLayout(int viewType) {
        return isFooterType(viewType);
    }

    /**
     * Topic card types of a forum's own feed, whose header names the forum. These are the header
     * types.
     */
    public static boolean isForumFeed(int viewType) {
        return isHeaderType(viewType);
    }

    /**
     * Codes 101, 102, 105 and 106.
     */
    public static boolean isFooterType(int viewType) {
        return viewType == 102
            || viewType == 101
            || viewType == 105
            || viewType == 106;
    }

    public Object getItem(int position) {
        return getItems().get(position);
    }

    /**
     * The list was just cleared, so the contains check always passes. Every call leaves the new
     * header as the only row and refreshes the whole list.
     */
    public void setHeader(String title) {
        header = new FeedHeader(title);
        getItems().clear();
        if (!getItems().contains(header)) {
            getItems().add(header);
            notifyDataSetChanged();
        }
    }

    public void setHeaderWithDetails(String title, int text, String color, String background) {
        header = new FeedHeader(title, text, color, background);
        getItems().clear();
        if (!getItems().contains(header)) {
            getItems().add(header);
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the empty-state row of the given tab in place of all rows.
     */
    public void showEmptyView(String tab) {
        setHeader(tab);
    }

    /**
     * Shows the error a load of the tab ended with (its code, message and the url it points to)
     * in place of all rows.
     */
    public void showErrorView(String tab, int code, String message, String url) {
        // The header field is set here as well, so hideEmptyView also removes an error row.
        header = new FeedHeader(tab, code, message);
        header.url = url;
        getItems().clear();
        getItems().add(header);
        notifyDataSetChanged();
    }

    /**
     * Removes the empty-state row, if shown.
     */
    public void hideEmptyView() {
        if (header != null && getItems().contains(header)) {
            getItems().remove(header);
            notifyDataSetChanged();
        }
    }

    public void onHeaderChanged(String title) {

    }

    /**
     * Codes 2000 to 2009, except 2008, which getItemViewType uses for the bottom space row.
     */
    public boolean isAdType(int viewType) {
        return viewType == 2000
            || viewType == 2001
            || viewType == 2002
            || viewType == 2003
            || viewType == 2004
            || viewType == 2005
            || viewType == 2006
            || viewType == 2007
            || viewType == 2009;
    }

    /**
     * Appends the bottom space marker at the end and notifies that last index.
     */
    public void showBottomSpace() {

        if (!getItems().contains("bottom_space")) {
            getItems().add("bottom_space");
            try {
                notifyItemInserted(items.size() - 1);
            } catch (Exception e) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Codes 101 to 108.
     */
    public boolean isCardType(int viewType) {
        return viewType == 104
            || viewType == 103
            || viewType == 101
            || viewType == 102
            || viewType == 108
            || viewType == 107
            || viewType == 105
            || viewType == 106;
    }

    /**
     * Appended at the end, with a full refresh rather than a single insert.
     */
    public void showFullScreenLoading() {
        if (!getItems().contains("full_screen_loading")) {
            getItems().add("full_screen_loading");
            notifyDataSetChanged();
        }
    }

    public void showTapatalkLoading() {
        if (!getItems().contains("tapatalk_loading")) {
            getItems().add("tapatalk_loading");
            try {
                notifyItemInserted(items.size() - 1);
            } catch (Exception e) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Inserts the marker at row 0. The duplicate check looks only at row 0, so a marker somewhere
     * else does not stop a second one being added.
     */
    public void showThreadHeaderLoading() {
        if (!StringUtils.isEmpty(getItems())) {
            if (getItems().get(0).equals("thread_header_loading")) {
                return;
            }
        }
        getItems().add(0, "thread_header_loading");
        try {
            notifyItemInserted(0);
        } catch (Exception e) {
            e.printStackTrace();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public int getItemViewType(int position) {

        // Both "nodata_view_card" and FeedHeader map to 1002. Unrecognised strings and other
        // objects fall through to the base adapter's type, 0, which onCreateViewHolder turns into
        // the big loading view.
        Object item = getItems().get(position);
        if (item instanceof String) {
            String tag = (String) item;
            if ("tapatalk_loading".equals(tag)) {
                return 1000;
            } else if ("full_screen_loading".equals(tag)) {
                return 1001;
            } else if ("no_permission_view".equals(tag)) {
                return 1003;
            } else if ("thread_header_loading".equals(tag)) {
                return 1004;
            } else if ("bottom_space".equals(tag)) {
                return 2008;
            } else if ("nodata_view_card".equals(tag)) {
                return 1002;
            }
        } else if (item instanceof AdManager) {
            return ((AdManager) item).getAdViewType();
        } else if (item instanceof FeedHeader) {
            return 1002;
        }

        return super.getItemViewType(position);
    }

    public ArrayList<Object> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * The full-screen index is read before removal, because hideFullScreenLoading sends no notify
     * and the position would be lost afterwards. Example: with the marker at index 2, the row is
     * removed and then notifyItemRemoved(2) is sent.
     */
    public void hideLoading() {
        int fullScreenIndex = getItems().indexOf("full_screen_loading");
        hideFullScreenLoading();
        if (fullScreenIndex >= 0) {
            try {
                notifyItemRemoved(fullScreenIndex);
            } catch (Exception e) {
                notifyDataSetChanged();
            }
        }
        hideThreadHeaderLoading();
        hideTapatalkLoading();
    }

    public void hideBottomSpace() {
        if (getItems().contains("bottom_space")) {
            getItems().remove("bottom_space");
            try {
                // After removal, size() equals the marker's old index only when it was the last
                // row. For example, 5 rows with the marker at 4 leave size 4, so index 4 is
                // notified.
                notifyItemRemoved(items.size());
            } catch (Exception e) {
                notifyDataSetChanged();
            }
        }
    }

    public void hideFullScreenLoading() {
        if (getItems().contains("full_screen_loading")) {
            // Unlike the other hide methods, this one issues no notify; hideLoading issues it.
            getItems().remove("full_screen_loading");
        }
    }

    public void hideTapatalkLoading() {
        if (getItems().contains("tapatalk_loading")) {
            getItems().remove("tapatalk_loading");
            try {
                // Same as hideBottomSpace: the notified index is right only when the marker was
                // the last row.
                notifyItemRemoved(items.size());
            } catch (Exception e) {
                notifyDataSetChanged();
            }
        }
    }

    public void hideThreadHeaderLoading() {
        try {
            // Only the first occurrence is removed, and the notify uses its actual index.
            int index = getItems().indexOf("thread_header_loading");
            if (index >= 0) {
                getItems().remove(index);
                notifyItemRemoved(index);
            }
        } catch (Exception e) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (1001 == viewType) {
            // Don't need to do anything here.
        } else if (1000 == viewType
            || 1004 == viewType) {
            // Loading rows need no binding.
        } else if (1002 == viewType) {
            // A feed emptied by removals holds the "nodata_view_card" marker instead of a header;
            // it shows the feed's empty state.
            Object item = getItems().get(position);
            ((DirectoryFeedViewHolder) holder).bind(
                item instanceof FeedHeader ? (FeedHeader) item : new FeedHeader("tk_feed_tab"));
        } else if (1003 == viewType) {
            ((NoPermissionViewHolder) holder).bindLoginPrompt(activity, forumStatus);
        } else {
            if (holder instanceof AdViewHolder
                && (getItems().get(position) instanceof AdManager)) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                AdManager adItem = (AdManager) getItems().get(position);
                // When the holder already shows this same AdManager, only the spacing is
                // reapplied, so the loaded ad is kept. A different ad or an empty holder gets a
                // full bind with a new listener.
                if (adHolder.getAdItem() != null && adHolder.getAdItem() == adItem) {
                    adHolder.applyAdSpacing();
                } else {
                    adHolder.bindAd(adItem, new FeedAdListener(this, adHolder));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Empty and error states share the no_data_view layout, whose holder also gets this
        // adapter and the forum status.
        if (1002 == viewType) {
            View view = inflater.inflate(R.layout.no_data_view, parent, false);
            return new DirectoryFeedViewHolder(view, this, forumStatus);
        } else if (1003 == viewType) {
            View view = inflater.inflate(R.layout.forum_no_permission, parent, false);
            return new NoPermissionViewHolder(view);
        } else if (1000 == viewType
            || 1004 == viewType) {
            // The two feed subclasses get the card-style loader. Type 1004 hides its bottom
            // padding, and FeedCardAdapter also hides the top padding. Other adapters get the
            // plain small loader.
            if (this instanceof ThreadFeedAdapter || (this instanceof FeedCardAdapter)) {
                RecyclerView.ViewHolder holder = new SmallLoadingViewHolder(inflater.inflate(R.layout.layout_thread_loading_card, parent, false));
                if (1004 == viewType)
                    holder.itemView.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
                if (this instanceof FeedCardAdapter) {
                    holder.itemView.findViewById(R.id.topPadding).setVisibility(View.GONE);
                }
                return holder;
            } else {
                View view = inflater.inflate(R.layout.small_loading, parent, false);
                return new SmallLoadingViewHolder(view);
            }
        } else if (2008 == viewType) {
            View view = inflater.inflate(R.layout.layout_thread_bottom_space, parent, false);
            return new ItemViewHolder(view);
        } else if (isAdType(viewType)) {
            // Ad holders are built by AdManager from the ad type code.
            return AdManager.createViewHolder(parent, viewType);
        } else {
            // Reached for 1001 and for the fallback type 0 from getItemViewType.
            View view = inflater.inflate(R.layout.big_loading, parent, false);
            return new BigLoadingViewHolder(view);
        }
    }

    private static class BigLoadingViewHolder extends RecyclerView.ViewHolder {
        BigLoadingViewHolder(View view) {
            super(view);
        }
    }

    public static class SmallLoadingViewHolder extends RecyclerView.ViewHolder {
        public SmallLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
