package com.syledor.tapatalkpro.directory.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.util.CardClickListener;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * A keyword row of a search screen: a past search or a suggestion. Tapping the row reports its
 * position; the arrow icon at its end is set up by the adapter.
 */
public class SearchInterestViewHolder extends RecyclerView.ViewHolder {
    private final TextView keywordView;

    public SearchInterestViewHolder(View itemView, final CardClickListener clickListener) {
        super(itemView);
        keywordView = itemView.findViewById(R.id.searchlist_stringtext);
        if (clickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) clickListener.onItemClick(v, position);
                }
            });
        }
    }

    /**
     * Shows the keyword; a past search is shown in italics.
     */
    public void bind(String keyword, boolean isHistory) {
        keywordView.setText(keyword);
        keywordView.setTypeface(null, isHistory ? android.graphics.Typeface.ITALIC : android.graphics.Typeface.NORMAL);
    }
}
