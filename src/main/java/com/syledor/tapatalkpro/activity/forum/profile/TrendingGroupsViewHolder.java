/*
 * View holder for a card that lists the forums a user follows, shown in a vertical nested
 * RecyclerView of RecommendedGroupViewHolder rows. The holder creates one TrendingGroupsAdapter at
 * construction, and bindGroups swaps that adapter's list and sets the title. Each row gets its own
 * TrendingGroupClickListener, which reads the adapter's forums, context and ForumActionListener
 * when a row is tapped, so follow taps and opening a forum both go through this adapter.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.search.RecommendedGroupViewHolder;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class TrendingGroupsViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private RecyclerView recyclerView;
    private TextView titleView;
    private ProfileAdapter.ForumActionListener listener;
    private TrendingGroupsAdapter adapter;


    public TrendingGroupsViewHolder(View view, ProfileAdapter.ForumActionListener listener) {
        super(view);
        this.listener = listener;
        context = view.getContext();
        view.findViewById(R.id.top_divider);
        view.findViewById(R.id.bootom_divider);
        titleView = (TtfTypeTextView) view.findViewById(R.id.google_trending_group_title);
        view.findViewById(R.id.google_trending_group_divider);
        view.findViewById(R.id.feed_card_title);
        // The more-action arrow is hidden on every card.
        view.findViewById(R.id.google_trending_group_moreaction_icon).setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.google_trending_group_recyclerview);
        // Rows stack vertically in normal order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // The same listener reaches every row through the adapter.
        adapter = new TrendingGroupsAdapter(context, this.listener);
        recyclerView.setAdapter(adapter);

    }

    @SuppressLint("StringFormatInvalid")
    public void bindGroups(ArrayList<TapatalkForum> forums, String username) {
        // The caller's list is stored by reference, not copied; changes the caller makes to it
        // later appear only after another notify.
        adapter.forums = forums;
        adapter.notifyDataSetChanged();
        // The title uses the same format as TrendingGroupTitleHolder, so username must be
        // non-null.
        titleView.setText(context.getResources().getString(R.string.group_someone_follows, username.toUpperCase()));
    }

    /**
     * Rows are built from forums by position, and clicks resolve back to the same list.
     */
    static class TrendingGroupsAdapter extends RecyclerView.Adapter{
        TrendingGroupsAdapter(Context context, ProfileAdapter.ForumActionListener listener){
            this.context = context;
            this.listener = listener;
        }
        /**
         * Starts empty, so the count is 0 before the first bind. bindGroups replaces this list,
         * and TrendingGroupClickListener reads it by position.
         */
        public ArrayList<TapatalkForum> forums = new ArrayList<>();
        ProfileAdapter.ForumActionListener listener;
        Context context;

        /**
         * Every holder comes from onCreateViewHolder below, so the cast to
         * RecommendedGroupViewHolder holds.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RecommendedGroupViewHolder)holder).bindForum(forums.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_recommended_group, parent, false);
            // Each created holder gets a new listener that shares this adapter and looks up the
            // forum from the clicked position, so rows store no forum of their own.
            TrendingGroupClickListener clickListener = new TrendingGroupClickListener(this);
            // The holder is created with the PROFILE group channel.
            return new RecommendedGroupViewHolder(view, clickListener, -1, -2, RecommendedGroupViewHolder.GroupChannel.PROFILE);
        }

        @Override
        public int getItemCount() {
            return forums.size();
        }
    }
}
