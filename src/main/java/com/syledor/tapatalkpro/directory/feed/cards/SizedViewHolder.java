/*
 * Remembers the last width and height and replaces the item's layout params only when setSize
 * receives a different size.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SizedViewHolder extends RecyclerView.ViewHolder {
    int height;
    int width;

    public SizedViewHolder(View itemView) {
        super(itemView);
    }

    public void setSize(int width, int height) {
        // Both fields start at 0, so setSize(0, 0) on a new holder changes nothing.
        if (this.height != height || this.width != width) {
            this.height = height;
            this.width = width;
            this.itemView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }
}
