package com.syledor.tapatalkpro.directory.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Row that names the group of the rows below it, e.g. the forum whose people follow.
 */
public class GroupTitleViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;

    public GroupTitleViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title_name);
    }

    /** Shows title; the first group gets no space above it. */
    public void bind(int position, String title) {
        titleView.setText(title);
        itemView.setPadding(itemView.getPaddingLeft(), position == 0 ? 0 : itemView.getPaddingBottom(),
                itemView.getPaddingRight(), itemView.getPaddingBottom());
    }
}
