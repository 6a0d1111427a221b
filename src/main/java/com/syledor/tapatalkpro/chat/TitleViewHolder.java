/*
 * Holds a section header row in a user list and sets its text from the header item's title on each
 * bind.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.SectionHeaderItem;
import com.tapatalk.kontrolkalemicomforum.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.userlist_title);
    }

    public void bind(SectionHeaderItem item) {
        titleView.setText(item.getTitle());
    }
}
