package com.syledor.tapatalkpro.util.toolkit;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder for a row that binds nothing, such as a spacer.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
