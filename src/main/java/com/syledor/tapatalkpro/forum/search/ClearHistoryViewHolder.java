/*
 * Row holder for the clear-history entry of a search list: it tints the row's label with the theme
 * color, gives the card a shadow elevation on Lollipop and newer, and forwards taps to the given
 * listener with the row's adapter position.
 */
package com.syledor.tapatalkpro.forum.search;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.tapatalk.kontrolkalemicomforum.R;

public class ClearHistoryViewHolder extends RecyclerView.ViewHolder {
    public ClearHistoryViewHolder(View itemView, final CardClickListener clickListener, ForumToolbarActivity activity) {
        super(itemView);
        TextView textView = (TextView) itemView.findViewById(R.id.clear_history);
        textView.setTextColor(ThemeManager.getInstance().getThemeColor(activity));
        // setElevation exists only from API 21, so older devices get a flat row with no shadow.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            float elevation = itemView.getContext().getResources().getDimension(R.dimen.card_shadow_size);
            itemView.setElevation(elevation);
        }
        // A null listener leaves the row with no click handler, so taps on it do nothing.
        if (clickListener != null) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) if the row is being removed when
                    // clicked; such a click is ignored.
                    int position = ClearHistoryViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) clickListener.onItemClick(v, position);
                }
            });
        }
    }
}
