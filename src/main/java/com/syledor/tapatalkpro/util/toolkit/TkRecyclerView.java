/*
 * A RecyclerView that wraps any adapter set on it in FooterAdapter, which adds one footer row
 * holding a spinner after the last item. When scrolling stops with the last item or the footer in
 * view, onScrollStateChanged sets loadingData, shows the spinner and calls onLoadMore; until
 * loadMoreComplete, setNoMore or setLoadingMoreEnabled(false) clears that flag, no further page is
 * asked for. footViewVisible records the spinner state so that a footer row that is rebound shows
 * it again. The inner adapter's change notifications are forwarded at the same positions, since
 * the footer sits after every item.
 */
package com.syledor.tapatalkpro.util.toolkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with a loading footer and load-more paging. When the list is scrolled to its last
 * row the listener is asked for the next page, once, until loadMoreComplete or setNoMore is
 * called. The footer (a spinner below the last row) shows while a page loads and whenever the
 * screen sets it visible, e.g. during a search.
 */
public class TkRecyclerView extends RecyclerView {

    /**
     * Asked for the next page when the user reaches the end of the list.
     */
    public interface RecyclerLoadingListener {
        void onLoadMore();
    }

    /**
     * Without a listener no page is ever asked for, though the footer row is still added.
     */
    private RecyclerLoadingListener loadingListener;
    private boolean loadingMoreEnabled = true;
    /**
     * True from the onLoadMore call until the screen ends the load; it blocks repeat requests.
     */
    private boolean loadingData;
    private boolean noMore;
    private boolean footViewVisible;
    private FooterAdapter footerAdapter;
    /**
     * One footer view for the list's lifetime, created here and reused by every footer holder.
     */
    private final FrameLayout footView;

    public TkRecyclerView(Context context) {
        this(context, null);
    }

    public TkRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TkRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        footView = new FrameLayout(context);
        footView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progressBar = new ProgressBar(context);
        // Converts 8dp to pixels, e.g. 16px at density 2.0, as vertical space around the spinner.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        progressBar.setPadding(0, padding, 0, padding);
        footView.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Hidden until a page load or the screen shows it.
        footView.setVisibility(View.GONE);
    }

    /**
     * The adapter is shown with the footer row after its last item; item positions are unchanged.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter clears the wrapper, which also makes onScrollStateChanged skip paging.
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    public void setLoadingListener(RecyclerLoadingListener listener) {
        this.loadingListener = listener;
    }

    /**
     * Turning paging off also ends any load in progress and hides the spinner; turning it on only
     * lets the next scroll ask again.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
        if (!enabled) {
            loadingData = false;
            setFootViewVisible(false);
        }
    }

    /**
     * Ends the current page load; the next page may be asked for again.
     */
    public void loadMoreComplete() {
        loadingData = false;
        setFootViewVisible(false);
    }

    /**
     * True when the last page has been loaded: no more pages are asked for until reset with false.
     */
    public void setNoMore(boolean noMore) {
        // Both true and false clear loadingData, but false does not show the footer; it only lets
        // the next scroll to the end ask again.
        this.noMore = noMore;
        loadingData = false;
        if (noMore) {
            setFootViewVisible(false);
        }
    }

    /**
     * The flag is kept as well as the visibility so that onBindViewHolder can restore the spinner
     * when the footer row is rebound.
     */
    public void setFootViewVisible(boolean visible) {
        footViewVisible = visible;
        footView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checks only when scrolling has come to rest, so one swipe triggers at most one request.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
                || loadingData || noMore || footerAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // Stays -1 for layout managers that are not LinearLayoutManager (GridLayoutManager is
        // one), so paging never triggers with them.
        int lastVisible = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // Counts the inner adapter, not the wrapper, so the footer is left out.
        int itemCount = footerAdapter.inner.getItemCount();
        // the footer row is at itemCount, the last item at itemCount - 1
        if (itemCount > 0 && lastVisible >= itemCount - 1) {
            // The flag is set before the listener runs, so a listener that finishes synchronously
            // and calls loadMoreComplete leaves the list ready again.
            loadingData = true;
            setFootViewVisible(true);
            loadingListener.onLoadMore();
        }
    }

    private static class FooterHolder extends ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the inner adapter's items followed by the footer row, and passes the inner adapter's
     * change notifications on.
     */
    private class FooterAdapter extends Adapter<ViewHolder> {
        /** A view type the inner adapters don't use. */
        private static final int TYPE_FOOTER = -10001;
        final Adapter inner;

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            // Items keep their positions in the wrapper, so every range is passed on as it came.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition, toPosition);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The footer row is always present, even when the inner adapter is empty.
            return inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer's position moves with the inner count, e.g. 20 items put it at 20.
            if (position == inner.getItemCount()) {
                return TYPE_FOOTER;
            }
            return inner.getItemViewType(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // A view can have only one parent, so the shared footer is detached from any
                // earlier holder's parent before it is reused.
                if (footView.getParent() != null) {
                    ((ViewGroup) footView.getParent()).removeView(footView);
                }
                return new FooterHolder(footView);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (holder instanceof FooterHolder) {
                // Reapplies the remembered state, because the footer may be rebound after
                // setFootViewVisible last changed it.
                footView.setVisibility(footViewVisible ? View.VISIBLE : View.GONE);
                return;
            }
            inner.onBindViewHolder(holder, position);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull java.util.List<Object> payloads) {
            if (holder instanceof FooterHolder) {
                // A footer ignores payloads and always gets the full bind.
                onBindViewHolder(holder, position);
                return;
            }
            inner.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
            // The span rule is set up only if a layout manager is already on the list when the
            // adapter is attached.
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                // the footer spans the whole row
                final GridLayoutManager grid = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The existing lookup is kept for inner items; with 3 spans the footer
                        // takes all 3 and so sits alone on its row.
                        return getItemViewType(position) == TYPE_FOOTER ? grid.getSpanCount()
                                : lookup.getSpanSize(position);
                    }
                });
            }
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            // Footer holders were never made by the inner adapter, so the wrapper keeps them from
            // it.
            if (!(holder instanceof FooterHolder)) {
                inner.onViewRecycled(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }
    }
}
