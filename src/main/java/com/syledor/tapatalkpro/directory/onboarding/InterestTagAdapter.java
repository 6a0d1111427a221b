/*
 * Feeds a RecyclerView with interest tags, placed between an optional header row and an optional
 * footer row, and keeps the list of tags the user has picked. getItem maps each position to the
 * header, the footer, null or a tag, shifting by one while the header shows. getItemViewType turns
 * that into 0, 1, 2 or 1002, and onCreateViewHolder inflates the matching layout. A tag click
 * changes selectedTags inside the view holder before the ItemClickListener is told, so listeners
 * read a selection that is already updated.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.directory.feed.DirectoryFeedViewHolder;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tapatalkpro.ui.SquareTagView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

class InterestTagAdapter extends FeedAdapter{

    /**
     * While this is set, the footer row is dropped and one extra row takes its place. getItem
     * returns null for every non-header row, so they all become type 1002.
     */
    private boolean showLoading = false;
    private boolean showHeader = true;
    private boolean showFooter = true;
    private ArrayList<InterestTag> tags = new ArrayList<>();
    private ArrayList<InterestTag> selectedTags = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public InterestTagAdapter(Activity activity) {
        super(activity, null);
    }

    /**
     * A new tag goes to the front, so it is inserted at position 0 plus one for the header. A tag
     * already present, as decided by equals, is only redrawn where it is. Unlike selectTag, this
     * adds to selectedTags without a contains check.
     */
    public void addTag(InterestTag tag, boolean selected){
        if (tags == null) tags = new ArrayList<>();

        if (selected) selectedTags.add(tag);

        if (!tags.contains(tag)){
            tags.add(0, tag);
            notifyItemInserted(0 + (showHeader ? 1 : 0));
        } else {
            int index = tags.indexOf(tag) + (showHeader ? 1 : 0);
            notifyItemChanged(index);
        }
    }

    /**
     * The row is found by equals and shifted by the header, then redrawn. The list keeps its own
     * instance, and a tag that is not in the list is ignored.
     */
    public void updateTag(InterestTag updatedInterestTag){
        if (tags != null){
            int index = tags.indexOf(updatedInterestTag);
            if (index > -1) notifyItemChanged(index + (showHeader ? 1 : 0));
        }
    }

    @Override
    public int getItemCount() {
       // Example: header shown, not loading, footer on, 3 tags gives 3+1+1+0 = 5. With loading on
       // and 0 tags it gives 0+1+0+1 = 2.
       return tags.size() + (showHeader ? 1 : 0) + (!showLoading && showFooter ? 1 : 0) + (showLoading ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // With a header, a footer and 3 tags (count 5), position 0 is "header" and position 4 (>=
        // 5-1) is "footer". Position 2 maps to tags.get(1).
        if (position < (showHeader ? 1 : 0)) return "header";
        if (position >= getItemCount() - (!showLoading && showFooter ? 1 : 0)) return "footer";
        if (showLoading) return null;
        return tags.get(position - (showHeader ? 1 : 0));
    }

    /**
     * Does not redraw, so callers notify the adapter afterwards, as ObSearchTagActivity.showTags
     * does.
     */
    public void selectTag(InterestTag tag){
        if (!selectedTags.contains(tag))selectedTags.add(tag);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * This also clears the selection, so any selectTag calls must come after it. A null list
     * leaves the adapter with no tags.
     */
    public void setTags(ArrayList<InterestTag> tags) {
        if (this.tags == null) this.tags = new ArrayList<>();
        this.tags.clear();
        if (selectedTags != null)selectedTags.clear();
        if (null != tags)this.tags.addAll(tags);
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        notifyDataSetChanged();
    }

    public void setLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }

    /**
     * The string markers from getItem are checked first. The showLoading test then turns every
     * remaining row into 1002.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if ("header".equals(item)) return 0;
        if ("footer".equals(item)) return 1;
        // 1002: the no-data row shown while loading state is set
        if (showLoading) return 1002;
        return 2;
    }

    public ArrayList<InterestTag> getSelectedTags() {
        return selectedTags;
    }

    public ArrayList<InterestTag> getTags() {
        return tags ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only the no-data row uses this holder type. Its click captures the position from bind
        // time, and ChooseItemClickListener checks the type again there.
        if (holder instanceof DirectoryFeedViewHolder){
            DirectoryFeedViewHolder dh = (DirectoryFeedViewHolder) holder;
            dh.messageIcon.setImageResource(R.drawable.empty_topic);
            dh.messageText.setText(R.string.ob_choose_tag_nodata);
            dh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener)itemClickListener.onItemClick(v, position);
                }
            });
        } else if (getItemViewType(position) == 2){
            final InterestTag tag = (InterestTag) getItem(position);
            TagViewHolder tagViewHolder = (TagViewHolder) holder;
            tagViewHolder.tagView.setInterestTag(tag, true);
            // The selected state is set in both branches because holders are recycled between
            // tags.
            boolean processing = selectedTags.contains(tag);

            if (processing){
                tagViewHolder.tagView.setSelect(true);
            }else {
                tagViewHolder.tagView.setSelect(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0){
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ob_choose_searchbar_item, parent, false);
            return new TagViewHolder(layout, viewType);
        }else if (viewType == 1){
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ob_choose_footer_item, parent, false);
            return new TagViewHolder(layout, viewType);
        } else if (viewType == 2){
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ob_choose_tag_item, parent, false);
            return new TagViewHolder(layout, viewType);
        }else if (viewType == 1002){
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ob_choose_no_data, parent, false);
            // Built as a feed holder, which is what the first branch of onBindViewHolder checks
            // for.
            return new DirectoryFeedViewHolder(layout, this, null);
        }
        // Any other view type gets no holder.
        return null;
    }

    class TagViewHolder extends RecyclerView.ViewHolder{
        SquareTagView tagView;

        /**
         * Listeners are attached once per holder and look up the current position at click time,
         * so they stay correct after the holder is recycled.
         */
        TagViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 2){
                tagView = itemView.findViewById(R.id.square_tag);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int index = getAdapterPosition();
                        // getAdapterPosition returns a negative value once the holder no longer
                        // has a position, and such clicks are dropped.
                        if (index < 0) return;
                        final InterestTag tag = (InterestTag) getItem(index);

                        // The selection is toggled and the view updated before the listener runs.
                        // ChooseItemClickListener depends on this order when it counts selected
                        // tags.
                        if (selectedTags.contains(tag)){
                            selectedTags.remove(tag);
                            tagView.setSelect(false);
                        }else {
                            selectedTags.add(tag);
                            tagView.setSelect(true);
                        }

                        if (null != itemClickListener)itemClickListener.onItemClick(v, index);
                    }
                });
            }else if (type == 0){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != itemClickListener)itemClickListener.onHeaderClick(v);
                    }
                });
            }else if (type == 1){
                TextView footer = itemView.findViewById(R.id.ob_choose_link);
                // Sets the paint flags so the link text is drawn underlined.
                footer.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The footer link shares onHeaderClick with the header, so the listener
                        // tells them apart by the view it receives.
                        if (null != itemClickListener)itemClickListener.onHeaderClick(v);
                    }
                });
            }

        }
    }

    public interface ItemClickListener{
        void onItemClick(View view, int position);
        void onHeaderClick(View view);
    }
}
