/*
 * Renders a mixed item list: CachedMessage objects become conversation rows, the LOADING_FOOTER
 * string becomes the loading row, and any other object becomes the "no messages" row.
 * getItemViewType picks the kind from each item, onCreateViewHolder inflates the matching layout,
 * and only conversation rows are bound. The caller edits the list through getItems and the sticky
 * header library reads it through getAdapterData; both return the same list.
 */
package com.syledor.tapatalkpro.inbox;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.g.StickyHeaderHandler;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox list: a row per conversation, private message and chat room, the "no messages" row
 * when there are none, and a loading row at the end while the next page loads.
 */
class InboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {

    /**
     * View type numbers returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_LOADING = 2;
    /**
     * Marker for the loading row. It is matched with equals, so any equal string in the list is
     * treated as the footer.
     */
    private static final String LOADING_FOOTER = "loading_footer";

    private final Activity activity;
    private final InboxListener listener;
    /**
     * getItems hands out this same list, so changes made there show up here, and the caller must
     * send the notify calls itself.
     */
    private final ArrayList<Object> items = new ArrayList<>();

    InboxAdapter(Activity activity, InboxListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    List<Object> getItems() {
        return items;
    }

    Object getItem(int position) {
        return items.get(position);
    }

    /** Shows the loading row at the end. */
    void addLoadingFooter() {
        // The contains check keeps at most one footer; a second call does nothing.
        if (!items.contains(LOADING_FOOTER)) {
            items.add(LOADING_FOOTER);
            notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public List<?> getAdapterData() {
        // The sticky header handler reads the same list the rows are drawn from.
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof CachedMessage) {
            return TYPE_MESSAGE;
        }
        // Anything that is neither a CachedMessage nor the marker is drawn as the empty row.
        return LOADING_FOOTER.equals(item) ? TYPE_LOADING : TYPE_EMPTY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case TYPE_MESSAGE:
                // The listener goes to the holder, so row taps and long presses reach the inbox
                // screen.
                return new ConversationViewHolder(inflater.inflate(R.layout.notification_messagetab_layout, parent, false), listener);
            case TYPE_LOADING:
                return new SimpleHolder(inflater.inflate(R.layout.inbox_loading_item, parent, false));
            default:
                // The empty row's text is set here, because onBindViewHolder binds nothing for it.
                View view = inflater.inflate(R.layout.inbox_empty_item, parent, false);
                ((TextView) view.findViewById(R.id.message_text)).setText(R.string.no_pm);
                return new SimpleHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading and empty rows have no data to bind.
        if (holder instanceof ConversationViewHolder) {
            ((ConversationViewHolder) holder).bindConversation((CachedMessage) items.get(position));
        }
    }

    /** A row with nothing to bind. */
    private static class SimpleHolder extends RecyclerView.ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }
}
