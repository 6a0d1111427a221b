/*
 * Shows a chat room's images as a three-column grid of square thumbnails, fetched from
 * GalleryDataSource thirty at a time. onCreateView builds the grid and requests page one, and
 * scrolling near the end requests the next. loadNextPage and onItemsLoaded share the loading flag,
 * the page counter and the total, so only one request is out at a time and none go out once the
 * list holds the total. A tap opens TKGalleryActivity on the full list at the tapped position.
 */
package com.syledor.tapatalkpro.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.gallery.TKGalleryActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo gallery page of a chat room: the room's images as a grid of thumbnails, loaded from
 * the server a page at a time as the grid is scrolled; a tap opens the full-screen gallery there.
 */
public class ChatGalleryFragment extends BaseFragment implements GalleryLoadListener {

    private static final int COLUMNS = 3;
    private static final int PER_PAGE = 30;

    private BThread thread;
    private final ArrayList<ChatGalleryItem> items = new ArrayList<>();
    private GalleryAdapter adapter;
    /**
     * Page the next request asks for; starts at 1 and goes up by one with each answer.
     */
    private int nextPage = 1;
    /**
     * Image count reported by the server; -1 until the first answer, so loadNextPage does not stop
     * before any page is in.
     */
    private long total = -1;
    /**
     * True while a request is out; stops the scroll listener from sending a second one.
     */
    private boolean loading;

    public static ChatGalleryFragment newInstance(BThread thread) {
        ChatGalleryFragment fragment = new ChatGalleryFragment();
        Bundle args = new Bundle();
        args.putSerializable("thread", thread);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thread = (BThread) getArguments().getSerializable("thread");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        final GridLayoutManager layoutManager = new GridLayoutManager(inflater.getContext(), COLUMNS);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // With 30 items, a last visible position of 27 or more (the final row) asks for
                // more. loadNextPage drops repeats while a page is on its way.
                if (layoutManager.findLastVisibleItemPosition() >= items.size() - COLUMNS) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
        return recyclerView;
    }

    /** Asks for the next page unless one is on its way or all images are in. */
    private void loadNextPage() {
        // With a reported total of 45, a list of 30 asks again and a list of 60 does not.
        if (loading || thread == null || (total >= 0 && items.size() >= total)) {
            return;
        }
        loading = true;
        new GalleryDataSource(getActivity()).loadGallery(thread.getEntityID(), nextPage, PER_PAGE, this);
    }

    @Override
    public void onItemsLoaded(List<ChatGalleryItem> loaded, long total) {
        loading = false;
        // An empty page sets the total to the count already held, so the next loadNextPage stops
        // even when the server's total is larger.
        this.total = loaded.isEmpty() ? items.size() : total;
        nextPage++;
        int start = items.size();
        items.addAll(loaded);
        if (adapter != null) {
            adapter.notifyItemRangeInserted(start, loaded.size());
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // Cell side is a third of the grid's width, or of the screen's width before the grid
            // is measured; for example, 1080 px gives 360 px squares.
            int size = parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth() / COLUMNS
                    : parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            ImageLoader.loadImage(items.get(position).getThumbnail(), image, R.drawable.chat_image_placeholder);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at tap time because the holder may have been rebound since
                    // binding; -1 means it is no longer in the adapter.
                    int pos = holder.getAdapterPosition();
                    if (pos >= 0 && getActivity() != null) {
                        TKGalleryActivity.startGallery(getActivity(), items, pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
