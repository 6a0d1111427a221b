/*
 * Shows interest tags as a grid of image cards plus one sub-category row, all held in a single
 * items list. InterestTag entries render as tag cards. Any other entry, such as the "choose_tag"
 * marker string that moveChooseTag inserts, renders as a row of fixed sub-category labels. Tapping
 * a tag marks every tag with the same getTag() value as subscribed and all others as not. It then
 * moves the marker to follow the group of three holding the tapped tag, and enables the activity's
 * next button.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tapatalkpro.ui.ThreadTagView;
import com.syledor.tapatalkpro.view.FlowLayout;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class InterestTagAdapter extends FeedAdapter {

    /**
     * A mixed list of InterestTag objects and the "choose_tag" marker. The index math in
     * moveChooseTag treats tags as rows of three.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private InterestTagListener listener;
    public static int TAG_VIEW_TYPE = 0;
    private ArrayList<String> subCategories = new ArrayList<String>();

    public InterestTagAdapter(Activity activity, InterestTagListener listener) {
        super(activity, null);
        this.listener = listener;
        subCategories.add("Chrysler&Dodge");
        subCategories.add("GM");
        subCategories.add("Mustang");
        subCategories.add("Jeep");
        subCategories.add("Other");
        subCategories.add("All Other European Marks");
        subCategories.add("Tesal");
        subCategories.add("Ford & Lincoln");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an InterestTag, such as the marker string, uses view type 1 and
        // gets a SubCategoryViewHolder.
        if (items.get(position) instanceof InterestTag)
            return TAG_VIEW_TYPE;
        else return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TAG_VIEW_TYPE)
            return new InterestTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_choose_tag_item, parent, false));
        else return new SubCategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_category_lay, parent, false));
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == TAG_VIEW_TYPE){
        final InterestTagViewHolder interestTagViewHolder = (InterestTagViewHolder) holder;
        final InterestTag tag = (InterestTag) items.get(position);

        interestTagViewHolder.textView.setText(tag.getTagDisplay());

        interestTagViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.loadImage(tag.getImgUrl(), interestTagViewHolder.imageView, 0);

        // Subscribed tags get white text on blue, with the mask and check mark shown. The else
        // branch resets all four because holders are recycled.
        if (tag.isSubscribed) {
            interestTagViewHolder.textView.setTextColor(interestTagViewHolder.context.getResources().getColor(R.color.all_white));
            interestTagViewHolder.textView.setBackgroundResource(R.color.trendingtopic_logocolor_blue);
            interestTagViewHolder.maskView.setVisibility(View.VISIBLE);
            interestTagViewHolder.checkMark.setVisibility(View.VISIBLE);
        } else {
            interestTagViewHolder.textView.setTextColor(interestTagViewHolder.context.getResources().getColor(R.color.text_black_222222));
            interestTagViewHolder.textView.setBackgroundResource(R.color.background_gray_f0);
            interestTagViewHolder.maskView.setVisibility(View.GONE);
            interestTagViewHolder.checkMark.setVisibility(View.GONE);
        }

        interestTagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the value captured when this row was bound. The
                    // notifyDataSetChanged in moveChooseTag rebinds rows and refreshes it.
                    InterestTag selectedTag = (InterestTag) items.get(position);
                    //mark only the tags matching the clicked one as subscribed
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof InterestTag) {
                            if (((InterestTag) items.get(i)).getTag().equals(selectedTag.getTag())) {
                                ((InterestTag) items.get(i)).isSubscribed = true;
                            } else {
                                ((InterestTag) items.get(i)).isSubscribed = false;
                            }
                        }
                    }

                    // The listener must be a ChooseCategoryItemListener. Any other InterestTagListener
                    // throws ClassCastException here.
                    ChooseCategoryItemListener chooseTagListener = (ChooseCategoryItemListener) listener;
                    chooseTagListener.activity.adapter.moveChooseTag(position);
                    chooseTagListener.activity.nextButton.setEnabled(true);
                }
            }
        });
        } else {
            SubCategoryViewHolder subCategoryViewHolder = (SubCategoryViewHolder) holder;
            ArrayList<String> subTag = subCategories;
            // Old labels are removed first because a recycled row may still hold tag views from an
            // earlier bind.
            subCategoryViewHolder.flowLayout.removeAllViews();
            for (String tag : subTag) {
                ThreadTagView tagView = new ThreadTagView(subCategoryViewHolder.context);
                tagView.setInterestTag(tag);
                subCategoryViewHolder.flowLayout.addView(tagView);
            }
        }
    }

    public void setItems(ArrayList<Object> items) {
        // Replaces the list reference without notifying the adapter, so callers must refresh it
        // themselves.
        this.items = items;
    }

    public void moveChooseTag(int clickPosition){
        int index;
        if (items.contains("choose_tag")){
            int oldPosition = items.indexOf("choose_tag");
            // The marker moves only if the tap is at or after it, or at least three positions
            // before it. With the marker at 6, a tap at 4 leaves it in place, since items 3 to 5
            // already sit just above it.
            if (clickPosition >= oldPosition || clickPosition + 3 <= oldPosition){
                if (clickPosition < oldPosition){
                    items.remove("choose_tag");
                    // For a tap before the marker, removing the marker does not shift the tapped
                    // index, so the marker goes to the end of that group of three. For example, a
                    // tap at 1 gives (1/3+1)*3 = 3.
                    index = (clickPosition/3 + 1) * 3;
                } else {
                    items.remove("choose_tag");
                    // For a tap after the marker, removal shifts the tapped item down by one,
                    // hence clickPosition-1. A tap at 7 with the marker at 6 gives ((6/3)+1)*3 =
                    // 9, just after items 6 to 8.
                    index = (((clickPosition-1)/3) + 1) * 3;
                    // Clamped so that a tap in the last partial group appends the marker at the
                    // end instead of past it.
                    if (index >= items.size())
                        index = items.size();
                }

                items.add(index, "choose_tag");
            }
        }else {
            // First insertion: a tap at 4 gives (4/3+1)*3 = 6, which places the marker after items
            // 3 to 5, or at the end if fewer items remain.
            index = (clickPosition/3 + 1) * 3;
            if (index >= items.size())
                index = items.size();

            items.add(index, "choose_tag");
        }
        // Refreshes every row even when the marker did not move, which also repaints the
        // subscription states changed by the click.
        notifyDataSetChanged();
    }


    public interface InterestTagListener {
    }


    static class SubCategoryViewHolder extends RecyclerView.ViewHolder {

        FlowLayout flowLayout;
        Context context;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            flowLayout = (FlowLayout)itemView.findViewById(R.id.c2_flowlayout);
        }
    }

    static class InterestTagViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;
        View maskView;
        View checkMark;
        Context context;

        public InterestTagViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            textView = (TextView) itemView.findViewById(R.id.ob_tag_item_text);
            imageView = (ImageView) itemView.findViewById(R.id.ob_tag_item_sharp);
            maskView = itemView.findViewById(R.id.ob_tag_item_mask);
            checkMark = itemView.findViewById(R.id.ob_tag_item_check_mark);
        }
    }

}
