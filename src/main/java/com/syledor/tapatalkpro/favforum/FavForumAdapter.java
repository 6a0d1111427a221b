/*
 * Feeds a RecyclerView grid of forums, one cell per TapatalkForum showing its name and icon.
 * setForums copies the given forums into the adapter's own list and redraws everything, so later
 * changes to the caller's list don't show until setForums is called again. Each cell's click
 * handler is attached once when the holder is created. At click time it looks up the forum by the
 * holder's current position and hands it to the registered listener's onForumSelected.
 */
package com.syledor.tapatalkpro.favforum;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class FavForumAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Owned list; setForums copies into it rather than keeping a reference to the caller's list.
     */
    private List<TapatalkForum> forums;
    private OnForumClickListener forumClickListener;

    /**
     * Declares no methods; the click code casts the listener to ForumClickHandler to reach
     * onForumSelected.
     */
    interface OnForumClickListener {

    }

    public FavForumAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.forums = new ArrayList<>();
    }

    public void setForumClickListener(OnForumClickListener listener) {
        this.forumClickListener = listener;
    }

    /**
     * Null is ignored and keeps the current items, while an empty list clears the grid; a full
     * data-set change is signalled because the whole list is swapped.
     */
    public void setForums(List<TapatalkForum> forums) {
        if(null != forums) {
            this.forums.clear();
            this.forums.addAll(forums);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return forums.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ForumViewHolder holder = new ForumViewHolder(inflater.inflate(R.layout.fav_forum_grid_item, parent, false));
        // Attached per holder rather than per bind, so it reads the holder's position when tapped
        // and a recycled holder reports the forum it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != forumClickListener) {
                    ((ForumClickHandler)forumClickListener).onForumSelected(forums.get(holder.getAdapterPosition()));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ForumViewHolder) {
            ForumViewHolder forumViewHolder = (ForumViewHolder) holder;
            TapatalkForum forum = forums.get(position);
            forumViewHolder.nameView.setText(forum.getName());
            forumViewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Passes the grid-sized gray icon to ImageLoader along with the forum's icon URL and
            // target view.
            ImageLoader.displayImage(forum.getIconUrl(), forumViewHolder.iconView, R.drawable.tapatalk_icon_gray_grid);
        }
    }

    private static class ForumViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;

        ForumViewHolder(View itemView) {
            super(itemView);
            // setClipToOutline exists only from API 21 (Lollipop), so older devices draw the cell
            // without clipping to its outline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.setClipToOutline(true);
            }
            iconView = (ImageView) itemView.findViewById(R.id.ob_tag_item_image);
            nameView = (TextView) itemView.findViewById(R.id.ob_tag_item_text);
            // Sets a gray icon at creation, before any bind supplies a forum icon.
            iconView.setImageResource(R.drawable.tapatalk_icon_gray);
        }


    }
}
