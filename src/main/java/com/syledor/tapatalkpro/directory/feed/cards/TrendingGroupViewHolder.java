/*
 * Shows the user's groups as a paged grid card: a ViewPager whose pages are RecyclerView grids,
 * plus a dot indicator, a view-all button and an empty state. bindForums decides which parts are
 * visible, sizes the pager for up to two rows of tiles and hands the list to GroupPagerAdapter.
 * That adapter cuts the list into pages of favforum_columns times two items and rebuilds only
 * pages whose content changed. Tiles come from ForumGridAdapter and open a menu on long press;
 * this holder acts as that menu's MenuActionListener, so removing a forum reloads the list,
 * rebinds it and then runs the follow action.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.account.ForumFollowAction;
import com.syledor.tapatalkpro.directory.account.MenuActionListener;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedCardAdapter.OnCardActionListener;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.ForumGridDecoration;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import rx.observers.Subscribers;
import rx.schedulers.Schedulers;

public class TrendingGroupViewHolder extends RecyclerView.ViewHolder implements MenuActionListener {
    ViewPager pager;
    TextView titleView;
    ImageView moreIcon;
    View viewAllButton;
    CircleIndicator indicator;
    View emptyView;
    OnCardActionListener listener;
    ViewStub emptyStub;
    View bottomDivider;

    /**
     * Configuration orientation seen at the last bind; a change forces the pager adapter to
     * rebuild every page.
     */
    private int orientation;
    /**
     * Rows per page, not grid columns: getItemsPerPage multiplies the resource column count by it,
     * and bindForums caps the row count at it.
     */
    private int columns = 2;

    public TrendingGroupViewHolder(
            View itemView,
            OnCardActionListener listener) {
        super(itemView);
        this.orientation = itemView.getContext().getResources().getConfiguration().orientation;
        this.listener = listener;
        this.pager = itemView.findViewById(R.id.inner_viewpager);
        titleView = itemView.findViewById(R.id.google_trending_group_title);
        moreIcon = itemView.findViewById(R.id.google_trending_group_moreaction_icon);
        itemView.findViewById(R.id.top_divider);
        viewAllButton = itemView.findViewById(R.id.view_all_btn);
        indicator = itemView.findViewById(R.id.pager_indicator);
        bottomDivider = itemView.findViewById(R.id.bottom_divider);
        emptyStub = itemView.findViewById(R.id.no_data_vs);
        pagerAdapter = new GroupPagerAdapter(itemView.getContext(), this.listener, this);
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        // The indicator observes the pager adapter, so its dots follow the page count after each
        // updateForums.
        pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
        moreIcon.setVisibility(View.GONE);
        viewAllButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TapatalkTracker.getInstance().trackTrendingClick("Group", "All");
                        OnCardActionListener cardListener = TrendingGroupViewHolder.this.listener;
                        if (cardListener != null) {
                            cardListener.onCardAction(
                                    CardActionName.TrendingCard_Group_Card_ViewAll,
                                    null,
                                    getAdapterPosition());
                        }
                    }
                });
    }

    /**
     * For example, with favforum_columns at 3, each page holds 3 * 2 = 6 forums.
     */
    private int getItemsPerPage() {
        return itemView.getContext().getResources().getInteger(R.integer.favforum_columns)
                * columns;
    }

    public void bindForums(ArrayList<TapatalkForum> forums) {
        titleView.setText(R.string.uppercase_groups);
        // An empty or null list clears the pager adapter and inflates the empty view from its
        // stub, but only the first time. It then hides the divider, the view-all button, the
        // indicator and the pager.
        if (StringUtils.isEmpty(forums)) {
            pagerAdapter.updateForums(null, 0, false);
            if (emptyView == null) {
                emptyView = emptyStub.inflate();
                emptyView.setOnClickListener(new GetStartedClickListener(this));
            }
            emptyView.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.GONE);
            viewAllButton.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            return;
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.VISIBLE);
            viewAllButton.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
        }

        // The indicator shows only when the forums need more than one page.
        if (forums.size() > getItemsPerPage()) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
        // Each row is the computed tile width plus AppHelpers.dpToPx(context, 60).
        int itemSize =
                computeItemWidth(itemView.getContext())
                        + AppHelpers.dpToPx(itemView.getContext(), 60.0F);
        int verticalPadding = AppHelpers.dpToPx(itemView.getContext(), 12.0F);
        // One extra slot for the "add more" tile when the first page is not full
        int count = forums.size() < getItemsPerPage() ? forums.size() + 1 : forums.size();
        int rows = 0;
        // Worked with 3 columns, so 6 per page: 2 forums give count 3 and 1 row, and 4 forums give
        // count 5 and (5 - 1) / 3 + 1 = 2 rows. 10 forums give count 10, above 6, so rows is
        // capped at 2. An empty list returns early, so count and rows are both at least 1 here.
        if (count == 0) {
            rows = 0;
        } else if (count > getItemsPerPage()) {
            rows = columns;
        } else {
            rows = (count - 1) / getColumnCount() + 1;
        }
        // Rows are separated by the 12dp padding with none after the last, so 2 rows give 2 *
        // itemSize + 12dp.
        int finalHeight = rows * itemSize + verticalPadding * (rows - 1);
        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        // The layout params are set only when the height differs, since setLayoutParams requests a
        // new layout.
        if (layoutParams.height != finalHeight) {
            layoutParams.height = finalHeight;
            pager.setLayoutParams(layoutParams);
        }
        // Orientation is compared before it is stored, so the flag is true only on the first bind
        // after a rotation.
        boolean isOrientationChanged =
                orientation != itemView.getContext().getResources().getConfiguration().orientation;
        orientation = itemView.getContext().getResources().getConfiguration().orientation;
        pagerAdapter.updateForums(forums, getItemsPerPage(), isOrientationChanged);
    }

    private GroupPagerAdapter pagerAdapter;

    private static class GroupPagerAdapter extends PagerAdapter {
        /**
         * One prebuilt RecyclerView per page, kept across updates so pages with unchanged content
         * can be reused.
         */
        private ArrayList<RecyclerView> pages = new ArrayList<>();
        private Context context;
        /**
         * Items per page as last passed to updateForums; zero makes getCount report no pages.
         */
        private int columns;
        private OnCardActionListener listener;
        /**
         * Copy of the last bound forum list, compared against each new list to skip updates that
         * change nothing.
         */
        private ArrayList<Object> items = new ArrayList<>();
        private WeakReference<TrendingGroupViewHolder> hostRef;

        public void updateForums(
                ArrayList<TapatalkForum> forums, int columnCount, boolean forceRefresh) {
            if (StringUtils.isEmpty(forums)) {
                items.clear();
                pages.clear();
            } else {
                // The method returns early without notifying when AppHelpers.isSameForumList(forums, items) holds and
                // no refresh is forced.
                if (!forceRefresh && AppHelpers.isSameForumList(forums, items)) {
                    return;
                }
                // Recorded before the field is overwritten; a change in page size rebuilds every
                // page, because the old page boundaries no longer apply.
                boolean columnChanged = columns != columnCount;
                columns = columnCount;
                items.clear();
                items.addAll(forums);

                ArrayList<RecyclerView> newPages = new ArrayList();
                // getCount already reflects the new items and page size here. For example, 7
                // forums at 6 per page give 2 pages: page 0 holds forums 0 to 5 and page 1 holds
                // forum 6.
                for (int i = 0; i < getCount(); i++) {
                    List<TapatalkForum> subItems =
                            forums.subList(
                                    i * columnCount, Math.min((i + 1) * columnCount, forums.size()));
                    // Reuse an existing page when its content is unchanged
                    if (!columnChanged
                            && i < pages.size()
                            && pages.get(i).getTag() != null
                            && pages.get(i).getTag().equals(subItems.hashCode())) {
                        // A page is recognized by the hashCode of its sub-list, stored as the view
                        // tag, which depends on the forums it holds and their order.
                        newPages.add(pages.get(i));
                        continue;
                    }
                    // Only a page with fewer forums than a full page gets an extra "add_more"
                    // entry, so a list that fills its last page shows no add-more tile.
                    List<Object> adapterItems =
                            subItems.size() < columnCount
                                    ? new ArrayList<Object>(subItems)
                                    : null;
                    if (adapterItems != null) adapterItems.add("add_more");
                    RecyclerView recyclerView = new RecyclerView(context);
                    // This local is the grid's column count from resources and hides the
                    // items-per-page field of the same name.
                    int columns =
                            context.getResources().getInteger(R.integer.favforum_columns);
                    recyclerView.setLayoutManager(
                            new GridLayoutManager(context, columns, RecyclerView.VERTICAL, false));
                    ForumGridDecoration forumGridDecoration = new ForumGridDecoration();
                    recyclerView.addItemDecoration(forumGridDecoration);
                    forumGridDecoration.setColumns(columns);
                    forumGridDecoration.setSpacing(AppHelpers.dpToPx(context, 12.0F));
                    forumGridDecoration.setEdgeSpacing(0);
                    recyclerView.setAdapter(
                            new ForumGridAdapter(listener, hostRef == null ? null : hostRef.get()));
                    // The tag lets a later update recognize this page; the grid adapter receives
                    // its own copy of the page items.
                    recyclerView.setTag(subItems.hashCode());
                    ((TrendingGroupViewHolder.ForumGridAdapter) recyclerView.getAdapter())
                            .setItems(new ArrayList<Object>(adapterItems != null ? adapterItems : subItems));
                    recyclerView.getAdapter().notifyDataSetChanged();
                    newPages.add(recyclerView);
                }
                // Pages not carried over are left out of the list, so getItemPosition reports them
                // as POSITION_NONE and the pager drops them, while reused pages stay in place.
                pages = newPages;
            }
            // Runs for both the empty and the rebuilt case, but not when the list was unchanged.
            notifyDataSetChanged();
        }

        public GroupPagerAdapter(
                Context context,
                OnCardActionListener listener,
                TrendingGroupViewHolder host) {
            this.context = context;
            this.listener = listener;
            this.hostRef = new WeakReference<>(host);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the page stays in pages for a later instantiateItem or
            // update to reuse.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Ceiling division of items by page size: 13 items at 6 per page give (12 / 6) + 1 = 3
            // pages.
            return StringUtils.isEmpty(items) || columns == 0
                    ? 0
                    : ((items.size() - 1) / columns) + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            return pages.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built ahead of time in updateForums, so this only attaches the stored view
            // and returns it as the page object.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void removeForum(ForumListItem item, int pos, View anchor) {
        if (item instanceof TapatalkForum) {
            int currentItem = pager.getCurrentItem();
            ForumManager manager = new ForumManager();
            ArrayList<TapatalkForum> forums =
                    manager.getForumsWithLimit(itemView.getContext(), 30);
            forums.remove(item);
            bindForums(forums);
            if (currentItem >= 0 && currentItem < pagerAdapter.getCount())
                pager.setCurrentItem(currentItem);

            // Next, followForum runs for the forum on the io scheduler, composed through the
            // activity's bindToLifecycle, with an empty subscriber. An EventMessage is then posted
            // through ForumUtils. The context must be a BaseActivity.
            new ForumFollowAction(((BaseActivity) itemView.getContext()), (TapatalkForum) item)
                    .followForum()
                    .subscribeOn(Schedulers.io())
                    .compose(((BaseActivity) itemView.getContext()).bindToLifecycle())
                    .subscribe(Subscribers.empty());
            ForumUtils.postEvent(
                    new EventMessage("com.tapatalk.kontrolkalemicomforum|_update_forum_list_sort_type"));
        }
    }

    /**
     * Backs one page grid. Its items hold TapatalkForum entries and possibly the "add_more"
     * string, and the two tile listeners read them through the items and hostRef fields.
     */
    static class ForumGridAdapter extends RecyclerView.Adapter {

        ArrayList<?> items = new ArrayList<>();
        WeakReference<TrendingGroupViewHolder> hostRef;
        OnCardActionListener listener;

        ForumGridAdapter(
                OnCardActionListener listener,
                TrendingGroupViewHolder host) {
            this.listener = listener;
            this.hostRef = new WeakReference<>(host);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ForumItemViewHolder forumItemViewHolder = (ForumItemViewHolder) holder;
            // Every bind passes the width from computeItemWidth, the same value bindForums uses to
            // work out row height.
            forumItemViewHolder.bind(
                    items.get(position),
                    computeItemWidth(forumItemViewHolder.itemView.getContext()));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fav_forum_grid_item, parent, false);
            ForumItemViewHolder forumItemViewHolder = new ForumItemViewHolder(itemView);
            // Listeners are attached once per created holder and find the tile's item at event
            // time from its adapter position.
            forumItemViewHolder.itemView.setOnLongClickListener(
                    new ForumLongClickListener(this, forumItemViewHolder));
            forumItemViewHolder.itemView.setOnClickListener(
                    new TrendingCardClickListener(this, forumItemViewHolder));
            return forumItemViewHolder;
        }

        /**
         * Replaces the list reference without notifying; updateForums calls notifyDataSetChanged
         * right after.
         */
        public void setItems(ArrayList<?> forums) {
            items = forums;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private int getColumnCount() {
        return itemView.getContext().getResources().getInteger(R.integer.favforum_columns);
    }

    /**
     * For example, a 1080 screen with 48 margins and 3 columns, where AppHelpers.dpToPx returns 36, gives (984
     * - 4 * 36) / 3 = 280. The division truncates any remainder.
     */
    private static int computeItemWidth(Context context) {
        // Width is the first entry of StringUtils.getScreenSize minus the horizontal margin on
        // both sides; the margin is cast from a float dimension and so truncated.
        int horizontalPadding =
                (int) context.getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
        int totalWidth = StringUtils.getScreenSize(context)[0] - 2 * horizontalPadding;
        int columns = context.getResources().getInteger(R.integer.favforum_columns);
        return (totalWidth - AppHelpers.dpToPx(context, 12.0F) * (columns + 1)) / columns;
    }

    @Override
    public void onAddMore() {
        // Called from the forum menu; it acts only when the card sits in an AccountEntryActivity.
        if (itemView.getContext() instanceof AccountEntryActivity)
            ((AccountEntryActivity) itemView.getContext()).openAddMore();
    }
}
