/*
 * Shows a forum's images as a paged, two-column staggered grid. onCreate and swipe-to-refresh load
 * page 1, and loadMore requests each later page once scrolling reaches the end. loadImages
 * subscribes to ForumImagesAction, maps the raw response through KeyedValueFunc on an io thread,
 * and hands the resulting card list to the adapter on the main thread. The page, loading and
 * noMoreData fields are shared by these paths: they keep a second request from starting while one
 * is in flight, and they stop paging after a page that is empty or fails. styleToolbar clears the
 * flags and loading indicators when a request ends.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.base.ForumToolbarActivity;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.view.vm.FeedGalleryVM;
import com.syledor.tapatalkpro.forum.thread.OpenThreadBuilder;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedGalleryActivity extends ForumToolbarActivity implements FeedGalleryAdapter.OnCardActionListener {

    private ActionBar actionBar;
    /**
     * Holds this activity, set in onCreate; it serves as the Context for views and the parser, and
     * as the source of bindToLifecycle.
     */
    private FeedGalleryActivity context;

    private MultiSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    FeedGalleryAdapter adapter;
    /**
     * The two-column grid; it is installed only after page 1 returns cards, and the list stays
     * linear until then.
     */
    StaggeredGridLayoutManager layoutManager;
    /**
     * The page most recently requested, starting at 1; the result handlers read it to decide
     * between replacing the items and appending to them.
     */
    int page = 1;
    /**
     * True while a request is in flight; refresh and loadMore do nothing while it is set, and
     * styleToolbar clears it.
     */
    boolean loading = false;
    /**
     * Set after an empty or failed page so that loadMore stops asking; refresh and the first load
     * clear it.
     */
    boolean noMoreData = false;
    boolean refreshing = false;

    // Reloads the first page unless a load is already running.
    void refresh() {
        if (!loading) {
            loading = true;
            noMoreData = false;
            // Resetting the page to 1 makes onNext replace the adapter's items instead of
            // appending to them.
            page = 1;
            loadImages(page);
        }
    }

    // Loads the next page once the visible items reach the end of the list.
    void loadMore() {
        // findFirstVisibleItemPositions fills one entry per span, and the grid has two spans.
        int[] positions = new int[2];
        int[] visiblePositions = layoutManager.findFirstVisibleItemPositions(positions);
        int min = Math.min(visiblePositions[0], visiblePositions[1]);
        // Example: with 8 children laid out, a smallest first-visible position of 12 and 20 items,
        // 8 + 12 >= 20 starts a load; the flag checks stop scroll events from starting overlapping
        // requests or asking past the last page.
        if (layoutManager.getChildCount() + min >= layoutManager.getItemCount() && !loading && !noMoreData) {
            // styleToolbar also sets loading to false, which is why loading is set to true after
            // this call and not before it.
            styleToolbar();
            page++;
            loading = true;
            refreshing = true;
            adapter.showTapatalkLoading();
            loadImages(page);
        }
    }

    private void loadImages(final int page) {
        // A new parser is made for each request, so it records the screen size at the time of that
        // request.
        final FeedGalleryParser parser = new FeedGalleryParser(context);
        final String fid = forum.getId().toString();
        // BUFFER keeps the emitted response if downstream is not yet ready; the work runs on io
        // threads, results are delivered on the main thread so that the adapter is changed there,
        // and the subscription is tied to the activity's lifecycle.
        Observable
                .create(new ForumImagesAction(parser, fid, page), Emitter.BackpressureMode.BUFFER)
                .subscribeOn(Schedulers.io())
                .map(new KeyedValueFunc(parser, fid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(context.bindToLifecycle())
                .subscribe(new Subscriber<List<FeedGalleryVM>>() {
                    @Override
                    public void onCompleted() {
                        styleToolbar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error no more pages are requested; if the error came on page 1,
                        // the empty state is shown with a linear layout and a header.
                        noMoreData = true;
                        styleToolbar();
                        if (FeedGalleryActivity.this.page == 1) {
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            adapter.setHeader("forum_gallery");
                        }
                    }

                    @Override
                    public void onNext(List<FeedGalleryVM> cards) {
                        if (StringUtils.isNotEmpty(cards)) {
                            // The field page is compared, not the parameter; every caller sets the
                            // field to the requested page before calling loadImages.
                            if (FeedGalleryActivity.this.page == 1) {
                                adapter.getItems().clear();
                                adapter.getItems().addAll(cards);
                                recyclerView.setLayoutManager(layoutManager);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.getItems().addAll(cards);
                                // Example: 20 existing items plus 10 new ones gives a size of 30,
                                // so the insertion is reported starting at position 20 with a
                                // count of 10.
                                adapter.notifyItemRangeInserted(adapter.getItems().size() - cards.size(), cards.size());
                            }
                        } else {
                            // An empty page ends paging; when it is page 1, the empty state with a
                            // header is shown in place of the grid.
                            if (FeedGalleryActivity.this.page == 1) {
                                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                                adapter.setHeader("forum_gallery");
                            }
                            noMoreData = true;
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_gallery);
        // Set before the adapter and the parser use it as a Context.
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefresh = (MultiSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        setupToolbar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.upper_gallery);
        }
        swipeRefresh.setColorSchemeResources(ThemeUtil.getRefreshColors());

        swipeRefresh.setOnRefreshListener(new RefreshListener(this));

        adapter = new FeedGalleryAdapter(context, this);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the manager from moving items between the two columns to fill
        // gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // The list starts with a linear layout; the grid takes over only once page 1 returns
        // cards.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setPadding(getResources().getDimensionPixelOffset(R.dimen.gallery_card_padding_start),
                getResources().getDimensionPixelOffset(R.dimen.gallery_card_padding_top),
                getResources().getDimensionPixelOffset(R.dimen.gallery_card_padding_end),
                getResources().getDimensionPixelOffset(R.dimen.gallery_card_padding_start));
        recyclerView.addItemDecoration(new GalleryGridSpacingDecoration(this));
        recyclerView.setAdapter(adapter);
        adapter.showFullScreenLoading();


        recyclerView.addOnScrollListener(new GalleryScrollListener(this));
        // Without a forum no request is made, and the empty state is shown at once.
        if (forum == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter.setHeader("forum_gallery");
        } else if (!loading) {
            loading = true;
            noMoreData = false;
            page = 1;
            loadImages(page);
        }


    }

    public static void start(Activity activity, TapatalkForum forum) {
        Intent intent = new Intent(activity, FeedGalleryActivity.class);
        // The forum is passed as an extra under the key tapatalkforum.
        intent.putExtra("tapatalkforum", forum);
        activity.startActivity(intent);
        StringUtils.transitionIn(activity);
    }


    /**
     * Ends a load: it clears both flags, stops the swipe spinner and hides both adapter loading
     * indicators.
     */
    public void styleToolbar() {
        refreshing = false;
        loading = false;
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(true);
            swipeRefresh.setRefreshing(false);
        }
        adapter.hideFullScreenLoading();
        adapter.hideTapatalkLoading();
    }

    @Override
    public void onCardAction(CardActionName actionName, Object extraInfo, int position) {
        // The enum's ordinal is compared, so this case depends on the declaration order of
        // CardActionName; only ordinal 87 is acted on.
        switch (actionName.ordinal()) {
            case 87:
                // extraInfo is null when the adapter was given a position out of range, and this
                // check then skips the click.
                if (extraInfo instanceof FeedGalleryVM) {
                    FeedGalleryVM vm = (FeedGalleryVM) extraInfo;
                    // The Topic carries only the topic and post ids taken from the card, and the
                    // thread is opened within the current forum.
                    Topic topic = new Topic();
                    topic.setId(vm.getTopicId());
                    topic.setPostId(vm.getPostId());
                    OpenThreadBuilder builder = new OpenThreadBuilder(this, forum.getId().intValue(), 4);
                    builder.setTopic(topic);
                    builder.start();
                }

                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (swipeRefresh != null) {
            // The horizontal margin is applied again and every item is rebound under the new
            // configuration.
            int hmargin = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            swipeRefresh.setPadding(hmargin, 0, hmargin, 0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared user session is reloaded both when the screen resumes and when it is
        // destroyed.
        UserSession.getInstance().load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserSession.getInstance().load();
    }
}
