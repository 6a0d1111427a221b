/*
 * Draws a group's images as a horizontal strip inside one child row of the subforum list. The
 * constructor sets up the layout manager and spacing. bindImages creates the inner adapter on the
 * first bind and swaps its list on later binds, so a recycled holder keeps one adapter. Each
 * cell's width is derived from the screen width.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.photo_selector.View.SquaredImageView;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class SubforumImageListHolder extends RecyclerView.ViewHolder {

    private Context context;
    private RecyclerView imageRecyclerView;
    private SubforumImageAdapter imageAdapter;


    public SubforumImageListHolder(View view) {
        super(view);
        context = view.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL,
                false);
        imageRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        imageRecyclerView.setLayoutManager(layoutManager);
        // The strip does not take focus and does not join nested scrolling with the outer list.
        imageRecyclerView.setFocusable(false);
        imageRecyclerView.setNestedScrollingEnabled(false);
        imageRecyclerView.setHasFixedSize(true);
        // The first cell gets dimen_10 on its left and the last gets dimen_10 on its right; every
        // other edge gets half of dimen_8, so two neighbours together leave a full dimen_8 gap.
        imageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                outRect.left = position == 0 ? context.getResources().getDimensionPixelOffset(R.dimen.dimen_10) :
                        context.getResources().getDimensionPixelOffset(R.dimen.dimen_8)/2;
                outRect.right =  position == parent.getAdapter().getItemCount() -1 ?
                        context.getResources().getDimensionPixelOffset(R.dimen.dimen_10) : context.getResources().getDimensionPixelOffset(R.dimen.dimen_8)/2;
            }
        });
    }

    public void bindImages (List<String> images) {
        // The adapter is created once per holder; later binds of a recycled holder only replace
        // its data.
        if (imageAdapter == null) {
            imageAdapter = new SubforumImageAdapter(context, images);
            imageRecyclerView.setAdapter(imageAdapter);
        } else {
            imageAdapter.replaceImages(images);
        }
    }


    private static class SubforumImageAdapter extends RecyclerView.Adapter {

        private List<String> images;
        private LayoutInflater inflater;

        SubforumImageAdapter(Context context, List<String> images) {
            this.inflater = LayoutInflater.from(context);
            // The adapter copies URLs into its own list, so clearing it in replaceImages leaves
            // the caller's list untouched.
            this.images = new ArrayList<>();
            if (images != null) {
                this.images.addAll(images);
            }
        }

        void replaceImages (List<String> images) {
            this.images.clear();
            this.images.addAll(images);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubforumImageHolder(inflater.inflate(R.layout.layout_only_imageview, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SubforumImageHolder) {
                String url = images.get(position);
                // adjustImageSize runs again on every bind as well as at creation, so each cell's
                // width is reset whenever it is reused.
                ImageLoader.displayImage(url, ((SubforumImageHolder) holder).imageView, 0);
                ((SubforumImageHolder) holder).adjustImageSize(holder.itemView.getContext(),  ((SubforumImageHolder) holder).imageView);
            }
        }
    }


    private static class SubforumImageHolder extends RecyclerView.ViewHolder {

        private SquaredImageView imageView;

        public SubforumImageHolder(View view) {
            super(view);
            imageView = (SquaredImageView) view.findViewById(R.id.squared_image);
            adjustImageSize(view.getContext(), imageView);
        }

        private void adjustImageSize(Context context, SquaredImageView  imageView){
            // Width is the screen width minus the horizontal margin dimension, divided by 4.8: a
            // 1080 px screen with a 48 px margin gives 1032 / 4.8 = 215 px per image. A negative
            // result leaves the width unchanged.
            float screen_w = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            if (screen_w >= 0) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = (int) (screen_w / 4.8);
            }
        }
    }
}
