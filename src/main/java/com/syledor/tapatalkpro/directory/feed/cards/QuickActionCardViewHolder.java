/*
 * Shows a feed card with a four-column grid of quick action buttons: photo, topic, message and
 * group, in that order. The card builds an inner RecyclerView whose adapter maps each integer
 * action id to an icon, a label and a CardActionName. The item holder stores that name as the
 * view's tag when it binds. On click it logs a tracker event and passes the tag and the clicked
 * position to StringUtils.handleQuickAction, together with the card's handler.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Arrays;

public class QuickActionCardViewHolder extends RecyclerView.ViewHolder {
    RecyclerView recyclerView;

    CardActionHandler listener;
    QuickActionAdapter adapter;

    public QuickActionCardViewHolder(View itemView, CardActionHandler listener) {
        super(itemView);
        this.listener = listener;
        recyclerView = itemView.findViewById(R.id.inner_recyclerview);
        itemView.findViewById(R.id.top_divider);
        // Four columns and four ids put every action in a single row.
        GridLayoutManager layoutManager =
                new GridLayoutManager(recyclerView.getContext(), 4, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QuickActionAdapter(recyclerView, this.listener);
        recyclerView.setAdapter(adapter);
        // setActionIds swaps the list reference without notifying the adapter, so a later change
        // to the ids would also need a notify call.
        adapter.setActionIds(
                new ArrayList<>(Arrays.asList(1, 3, 2, 4)));
    }

    /**
     * Maps a list of integer action ids to grid items and hands the card's handler to every item
     * holder it creates.
     */
    private static class QuickActionAdapter extends RecyclerView.Adapter {
        private ArrayList<Integer> actionIds = new ArrayList<>();
        private CardActionHandler listener;

        QuickActionAdapter(RecyclerView recyclerView, CardActionHandler listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QuickActionItemHolder itemHolder = (QuickActionItemHolder) holder;
            Context context = itemHolder.itemView.getContext();
            String name = "";
            int icon = 0;
            CardActionName tag = null;
            // 1: photo, 2: private message, 3: topic, 4: group
            switch (actionIds.get(position)) {
                case 1:
                    icon = R.drawable.feed_action_create_photo;
                    name = context.getString(R.string.quickaction_share_photo);
                    tag = CardActionName.FeedQuickAction_CreatePhoto;
                    break;
                case 2:
                    icon = R.drawable.feed_action_create_message;
                    name = context.getString(R.string.quickaction_new_pm);
                    tag = CardActionName.FeedQuickAction_CreateMsg;
                    break;
                case 3:
                    icon = R.drawable.feed_action_create_topic;
                    name = context.getString(R.string.quickaction_new_topic);
                    tag = CardActionName.FeedQuickAction_CreateTopic;
                    break;
                case 4:
                    icon = R.drawable.feed_action_create_group;
                    name = context.getString(R.string.quickaction_new_group);
                    tag = CardActionName.FeedQuickAction_CreateGroup;
                    break;
                // Any other id binds an empty label, icon resource 0 and a null tag, and the click
                // handler then passes that null action on.
                default:
                    break;
            }
            itemHolder.bindAction(icon, name, tag);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.quick_action_grid_item, parent, false);
            // Each holder receives the handler once, here; bindAction only refreshes the icon,
            // text and tag.
            QuickActionItemHolder actionItemHolder =
                    new QuickActionItemHolder(itemView, this.listener);
            return actionItemHolder;
        }

        /**
         * Keeps the given list object itself, so a caller that later changes it changes what the
         * grid shows on the next bind.
         */
        public void setActionIds(ArrayList<Integer> actionIds) {
            this.actionIds = actionIds;
        }

        @Override
        public int getItemCount() {
            return actionIds.size();
        }
    }

    private static class QuickActionItemHolder extends RecyclerView.ViewHolder {

        private ImageView logoView;
        private TextView nameView;

        public QuickActionItemHolder(View itemView, CardActionHandler handler) {
            super(itemView);
            logoView = itemView.findViewById(R.id.quickaction_logo);
            nameView = itemView.findViewById(R.id.quickaction_name);
            // The listener is attached once per created view and reads the action from the view
            // tag, so a recycled view reports whichever action it was last bound to.
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TapatalkTracker.getInstance().trackFeedCardView("ShortCut", "Button");
                            StringUtils.handleQuickAction(
                                    handler,
                                    QuickActionItemHolder.this.getAdapterPosition(),
                                    (CardActionName) view.getTag());
                        }
                    });
        }

        public void bindAction(int icon, String name, CardActionName tag) {
            // The tag has to be set here because the click listener takes the action from the view
            // tag, not from the adapter data.
            itemView.setTag(tag);
            logoView.setImageResource(icon);
            nameView.setText(name);
        }
    }
}
