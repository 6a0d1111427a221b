/*
 * Base view holder whose subclasses fill their row from the int passed to bindItem.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class ItemViewHolder extends RecyclerView.ViewHolder {
    abstract void bindItem(int i);


    public ItemViewHolder(View view) {
        super(view);
    }
}
