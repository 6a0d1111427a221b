/*
 * Shows a gallery card with a title, an optional subtitle and forum icon, a two-column grid of
 * gallery items and a "view all" button. A placeholder stays in place until a non-empty list is
 * supplied. The constructor builds the grid, attaches a shared or per-forum recycled view pool and
 * sets up click listeners. Each listener forwards a CardActionName and this holder's adapter
 * position to the OnCardActionListener. setGalleryItems replaces the grid contents through
 * DiffUtil and tells the diff callback whether the screen orientation changed since the last call.
 * setSubtitle, setTitle and setForumIcon fill in the header.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.syledor.tapatalkpro.activity.forum.feed.GalleryGridSpacingDecoration;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedCardAdapter;
import com.syledor.tapatalkpro.directory.feed.ListDiffCallback;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.List;

public class TrendingGalleryViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView recyclerView;

    private FeedGalleryAdapter adapter;

    private TextView title;

    private TextView selectAllButton;
    private View blankView;
    private View placeholderView;

    /**
     * The screen orientation last seen; set here and updated in setGalleryItems to detect rotation
     * between calls.
     */
    private int orientation;
    private View titleView;
    private TextView subtitle;


    private FeedCardAdapter.OnCardActionListener listener;

    private Context context;

    private ImageView forumIcon;

    /**
     * Chooses the recycled view pool: a pool keyed by this forum's id, or the primary pool when
     * null.
     */
    private ForumStatus forumStatus;
    public TrendingGalleryViewHolder(View itemView, ForumStatus forumStatus, FeedCardAdapter.OnCardActionListener listener) {
        super(itemView);
        this.forumStatus = forumStatus;
        this.listener = listener;
        context = itemView.getContext();
        orientation = context.getResources().getConfiguration().orientation;
        boolean isLightTheme = ThemeSettings.isLightTheme(context);

        title = itemView.findViewById(R.id.google_trending_group_title);

        selectAllButton = itemView.findViewById(R.id.layout_recommend_card_view_selectall_btn);
        ImageView more = itemView.findViewById(R.id.google_trending_group_moreaction_icon);

        recyclerView = itemView.findViewById(R.id.layout_recommend_card_view_recyclerview);

        blankView = itemView.findViewById(R.id.layout_recommend_card_view_blankview);
        placeholderView = itemView.findViewById(R.id.placeholder_card);

        recyclerView = itemView.findViewById(R.id.layout_recommend_card_view_recyclerview);

        forumIcon = itemView.findViewById(R.id.forum_icon);
        titleView = itemView.findViewById(R.id.feed_card_title);
        subtitle = itemView.findViewById(R.id.trending_title_sub_title);

        itemView.findViewById(R.id.divider_above_view_all_btn).setVisibility(View.VISIBLE);
        title.setTextColor(isLightTheme ? ContextCompat.getColor(context, R.color.text_black_3b) : ContextCompat.getColor(context, R.color.all_white));
        title.setText(context.getString(R.string.upper_gallery).toUpperCase());
        more.setVisibility(View.VISIBLE);
        // Gallery items are laid out in two vertical staggered columns, with item prefetch
        // enabled.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the inner grid does not scroll by itself and moves with the
        // outer feed list.
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setPadding(itemView.getResources().getDimensionPixelSize(R.dimen.gallery_card_padding_start), itemView.getResources().getDimensionPixelSize(R.dimen.gallery_card_padding_top), itemView.getResources().getDimensionPixelSize(R.dimen.gallery_card_padding_end), itemView.getResources().getDimensionPixelSize(R.dimen.gallery_card_padding_start));
        recyclerView.addItemDecoration(new GalleryGridSpacingDecoration(itemView.getContext()));
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setText(context.getString(R.string.view_all).toUpperCase());
        // The "view all" and more-action listeners are attached only when a listener is supplied;
        // without one those views do nothing on click.
        if (listener != null) {
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TapatalkTracker.getInstance().trackTrendingClick("Gallery", "All");
                    // No item is passed; the position is this card's position in the outer feed.
                    listener.onCardAction(CardActionName.ForumFeedGalleryCard_SeeMoreAction, null, TrendingGalleryViewHolder.this.getAdapterPosition());
                }
            });

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder no longer has an adapter position, so the click is
                    // dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    TapatalkTracker.getInstance().trackTrendingClick("Gallery", "More");
                    listener.onCardAction(CardActionName.GalleryCard_MoreAction, null, TrendingGalleryViewHolder.this.getAdapterPosition());
                }
            });

        }

        // Start state: grid, blank view and "view all" hidden and the placeholder shown, until
        // setGalleryItems gets items.
        TkUtils.setTextColorFromTheme(context, selectAllButton);
        itemView.findViewById(R.id.topPadding).setVisibility(View.GONE);
        itemView.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        if (adapter == null) {
            // The callback's p is the item's position in the inner grid; -1 is dropped. The
            // clicked item is read from the adapter's list at p and reported with the card's outer
            // position.
            adapter = new FeedGalleryAdapter(new CardClickListener() {
                @Override
                public void onItemClick(View v, int p) {
                    if (p == -1 || listener == null) return;
                    listener.onCardAction(CardActionName.FeedGalleryCard_ItemClickAction, adapter.getItems().get(p), getAdapterPosition());
                }
            }, itemView.getContext());
            // With a ForumStatus, gallery cards for the same forum id share one pool of item
            // views; otherwise the primary pool is used.
            recyclerView.setRecycledViewPool(forumStatus == null ? RecycledViewPoolManager.getInstance().getPrimaryPool() : RecycledViewPoolManager.getInstance().getPool(forumStatus.getId()));
            recyclerView.setAdapter(adapter);
        }
        if (listener != null) {
            // The forum icon, title and subtitle share one listener, all reporting the group-logo
            // action.
            View.OnClickListener logoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onCardAction(CardActionName.GalleryCard_Group_Logo_Clicked, null, getAdapterPosition());
                }
            };
            forumIcon.setOnClickListener(logoClickListener);
            title.setOnClickListener(logoClickListener);
            subtitle.setOnClickListener(logoClickListener);
        }
    }


    /**
     * Header height follows the subtitle. Example: an empty string hides a visible subtitle and
     * sets the title row to 46dp. A non-empty string shows it and sets 56dp. Height changes only
     * when visibility flips, so repeated calls with text just update the text.
     */
    public void setSubtitle(String subtitleStr) {
        if (subtitle == null)
            return;
        if (StringUtils.isEmpty((CharSequence) subtitleStr) && subtitle != null && subtitle.getVisibility() != View.GONE) {
            subtitle.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            layoutParams.height = AppHelpers.dpToPx(itemView.getContext(), 46.0F);
            titleView.setLayoutParams(layoutParams);
        } else if (!StringUtils.isEmpty((CharSequence) subtitleStr)) {
            subtitle.setText(subtitleStr);
            if (subtitle != null && subtitle.getVisibility() != View.VISIBLE) {
                subtitle.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
                layoutParams.height = AppHelpers.dpToPx(itemView.getContext(), 56.0F);
                titleView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setGalleryItems(List galleryConfigs) {
        // rotate is true when the orientation differs from the one stored; it is passed to
        // ListDiffCallback, and the stored value is updated so the next call compares against it.
        boolean rotate = orientation != context.getResources().getConfiguration().orientation;
        if (rotate)
            orientation = context.getResources().getConfiguration().orientation;
        // A non-empty list shows the grid, blank view and "view all" and hides the placeholder.
        if (StringUtils.isNotEmpty(galleryConfigs)) {
            recyclerView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.VISIBLE);
            // calculateDiff runs synchronously against the adapter's current list, so it must come
            // before that list is cleared and refilled; dispatching afterward sends only the
            // computed item changes.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback<>(adapter.getItems(), galleryConfigs, rotate));
            adapter.getItems().clear();
            adapter.getItems().addAll(galleryConfigs);
            diffResult.dispatchUpdatesTo(adapter);
        } else {
            // An empty list brings back the start state, with the placeholder shown and the grid
            // hidden.
            recyclerView.setVisibility(View.GONE);
            blankView.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }
    }


    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setForumIcon(String iconUrl) {
        if (forumIcon == null) return;
        if (StringUtils.isEmpty((CharSequence) iconUrl)) {
            forumIcon.setVisibility(View.GONE);
        } else {
            forumIcon.setVisibility(View.VISIBLE);

            if (iconUrl.contains("drawable://")) {
                forumIcon.setImageResource(R.drawable.tapatalk_trending);
            } else {
                ImageLoader.displayIcon(iconUrl, forumIcon, ThemeUtil.pickByTheme(itemView.getContext(), Integer.valueOf(R.drawable.tapatalk_icon_gray), Integer.valueOf(R.drawable.tapatalk_icon_gray_dark)));
            }
        }
    }
}
