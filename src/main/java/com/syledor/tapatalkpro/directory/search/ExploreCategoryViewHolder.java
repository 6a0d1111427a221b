/*
 * Holds one category tag in a list, and on a tap reports the bound InterestTag with the holder's
 * position as a category-card item click.
 */
package com.syledor.tapatalkpro.directory.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.cards.CardActionWithDataListener;
import com.syledor.tapatalkpro.ui.CategoryTagView;

/**
 * A category to explore, shown as its tag; a tap reports the category with its position.
 */
public class ExploreCategoryViewHolder extends RecyclerView.ViewHolder {

    private final CategoryTagView tagView;

    /**
     * The item view is the category's tag view.
     */
    public ExploreCategoryViewHolder(View itemView, final CardActionWithDataListener listener) {
        super(itemView);
        // The item view must itself be a CategoryTagView, or this cast throws.
        tagView = (CategoryTagView) itemView;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position and the tag are both read at click time, so the report reflects the
                // last bindTag and the current place in the list.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCardActionWithData(CardActionName.FeedCategoryCard_ItemClickAction,
                        tagView.getInterestTag(), position);
                }
            }
        });
    }

    public void bindTag(InterestTag tag) {
        // The tag set here is the one a later tap reports.
        tagView.setInterestTag(tag);
    }
}
