package com.syledor.tapatalkpro.activity.forum.subforum;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tapatalk.kontrolkalemicomforum.R;

/**
 * The heading above a subforum's topics, with the number of topics in it.
 */
public class SubforumTopicCountViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;

    public SubforumTopicCountViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }

    public void setTopicCount(int count) {
        titleView.setText(itemView.getContext().getString(R.string.topics) + " (" + count + ")");
    }
}
