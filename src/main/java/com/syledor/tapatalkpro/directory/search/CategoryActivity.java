/*
 * Shows one interest category as an expandable list: a category group holding the tag's child tags
 * and a result group holding forums and chat rooms found for that tag. onCreate reads the tag from
 * the intent, wraps CategoryExpandableAdapter in the expandable manager, loads page 1 and attaches
 * EndlessScrollListener, which requests each further page when the last row scrolls into view.
 * SearchResultCallback appends each page; page, loading and endReached are the state both nested
 * classes share with the activity. Row clicks open a sub-category, or follow or open a forum or
 * chat room.
 */
package com.syledor.tapatalkpro.directory.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.forumdb.ChatRoomThreads;
import com.syledor.tapatalkpro.b.account.ForumSearchManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.ForumFollowManager;
import com.syledor.tapatalkpro.util.CardClickListener;
import app.base.BaseActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategoryActivity extends BaseActivity implements CardClickListener {


    /**
     * Group i's header sits at flat position t + i, where t counts the children of all earlier
     * groups, and its children follow it, so childPosition is position - start - 1. Example: group
     * 0 with 3 children spans 0..3, so group 1's header is at 3 + 1 = 4, and a tap at 6 gives
     * child 1 of group 1. A header tap gives childPosition -1, fails the range check and does
     * nothing; the loop stops at the first group whose span holds the position.
     */
    @Override
    public void onItemClick(View view, final int position) {
        // Maps the flat adapter position to a group and a child inside it
        for (int i = 0, t = 0; i < adapter.getGroupCount(); t += adapter.getChildCount(i), i++) {
            int start = t + i;
            int end = start + adapter.getChildCount(i);
            if (position < start || position > end) {
                continue;
            }
            int childPosition = position - start - 1;
            if (i >= 0 && i <= adapter.getGroupCount() - 1
                    && childPosition >= 0
                    && childPosition <= adapter.getChildCount(i) - 1) {
                // View type 1 rows are read from the category group and open another
                // CategoryActivity for the tapped sub-tag; type 2 rows are read from the result
                // group.
                int mode = adapter.getGroupItemViewType(i);
                switch (mode) {
                    case 1:
                        InterestTag tag = (InterestTag) adapter.getCategoryGroup().getItems().get(childPosition);
                        Intent intent = new Intent(this, CategoryActivity.class);
                        intent.putExtra("category", tag);
                        startActivity(intent);
                        break;
                    case 2:
                        Object obj = adapter.getResultGroup().getItems().get(childPosition);
                        // A tap on the follow icon follows the item; a tap anywhere else on the
                        // row opens it.
                        if (view.getId() == R.id.follow_icon ) {
                            if (obj instanceof TapatalkForum) {
                                TapatalkForum tf = (TapatalkForum) obj;
                                if (tf != null) {
                                    tf.setChannel("search");
                                    ForumFollowManager fm = new ForumFollowManager(this);
                                    fm.followForum(tf)
                                            .compose(bindToLifecycle())
                                            .subscribe(new ForumFollowSubscriber(this));
                                }
                            }else if (obj instanceof ChatRoomListBean){
                                ChatRoomListBean bean =(ChatRoomListBean)obj;
                                if (bean != null) {
                                    BThread th = DaoCore.fetchEntity(BThread.class, bean.getRoomId());
                                    // inRoom ends up as the opposite of what ChatManager reports:
                                    // a room already joined is persisted and marked not in room,
                                    // and any other room is saved through saveChatRoom and marked
                                    // in room. The stored BThread, when one exists, gets the new
                                    // flag, and the whole list is redrawn to show it.
                                    boolean inRoom = true;
                                    if(ChatManager.getInstance().isThreadInRoom(bean.getRoomId())){
                                        inRoom = false;
                                        ChatRoomThreads.persistRoom(bean);
                                    }else {
                                        ChatRoomThreads.saveChatRoom(this,bean);
                                    }
                                    if(th != null){
                                        th.setInRoom(inRoom);
                                        DaoCore.updateEntity(th);
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        } else {
                            if (obj instanceof TapatalkForum) {
                                TapatalkForum item = (TapatalkForum) (obj);
                                TapatalkForum forum = TapatalkForum
                                        .getForumFromAccount(this, item);
                                forum.openTapatalkForum(this);
                            }else if (obj instanceof ChatRoomListBean){
                                ChatRoomListBean item = (ChatRoomListBean)(obj);
                                BThread th = ChatRoomThreads.toThread(item);
                                Intent chatIntent = new Intent(this, ChatRoomChatActivity.class);
                                chatIntent.putExtra("bthread", th);
                                startActivity(chatIntent);
                            }
                        }
                        break;
                }
            }
            break;
        }
    }


    /**
     * Translates a flat adapter position into its group index through the expandable manager's
     * packed position; -1, which RecyclerView returns for a view with no adapter position, is
     * passed straight back.
     */
    private int getGroupPosition(int position,
                                 RecyclerViewExpandableItemManager manager) {
        if (position == -1)
            return -1;
        return RecyclerViewExpandableItemManager.getPackedPositionGroup(manager
                .getExpandablePosition(position));
    }

    /**
     * Same translation as getGroupPosition, returning the child index within the group.
     */
    private int getChildPosition(int position,
                                 RecyclerViewExpandableItemManager manager) {
        return RecyclerViewExpandableItemManager
                .getPackedPositionChild(manager
                        .getExpandablePosition(position));
    }




    /**
     * 1-based page of search results; EndlessScrollListener increments it before each further
     * load, and loadPage and the callback both read the current value.
     */
    private int page = 1;

    /**
     * Set once a page comes back null or empty and never cleared; after that, scrolling triggers
     * no more loads.
     */
    private boolean endReached = false;
    /**
     * Set only by EndlessScrollListener when it starts a request and cleared by
     * SearchResultCallback, so a second page is not requested while one is pending.
     */
    private boolean loading = false;
    private LinearLayoutManager layoutManager;

    private ForumSearchManager dataLoader;

    private RecyclerView recyclerView;
    CategoryExpandableAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;
    private InterestTag category;

    /**
     * Launch helper; the "category" extra is required, because onCreate takes the title, the child
     * tags and the search key from it.
     */
    public static void start(Context context, InterestTag category){
        Intent intent = new Intent(context,CategoryActivity.class);
        intent.putExtra("category",category);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses it.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_category_activity);

        category = (InterestTag)getIntent().getSerializableExtra("category");
        setupToolbar(findViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setTitle(category.getTagDisplay());
        }
        recyclerView = (RecyclerView) findViewById(R.id.search_list_rv);
        RecyclerViewExpandableItemManager expandableManager =
                new RecyclerViewExpandableItemManager(null);
        adapter = new CategoryExpandableAdapter( this, expandableManager , this);
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);


        // The RecyclerView gets the manager's wrapped adapter, so the positions seen by the
        // decoration and by clicks are flat positions that the manager translates back to a group
        // and a child.
        RecyclerView.Adapter tempItemAdapter =
                expandableManager.createWrappedAdapter(adapter);
        recyclerView.setAdapter(tempItemAdapter);
        recyclerView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, ThemeSettings.isLightTheme(this) ? R.color.gray_e8 : R.color.dark_bg_color));

        // Adds a 12dp top gap between cards of a type 2 group: child 1 and later children get it,
        // while child 0 and group headers, whose child index is not positive, get none, and rows
        // of every other group get 0.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                final int childPosition = getChildPosition(position,expandableManager);
                final int groupPosition = getGroupPosition(position,expandableManager);
                int groupType =  adapter.getGroupItemViewType(groupPosition);
                outRect.top = 0;
                if(groupType == 2){
                    if(childPosition > 0){
                        outRect.top = androidx.core.app.AppHelpers.dpToPx(CategoryActivity.this, 12.0F);
                    }
                }
            }
        });
        // Child tags fill the category group before the first results arrive.
        adapter.setChildTags(category.getChildTags());

        dataLoader = new ForumSearchManager(this);
        // Page 1 is requested directly, without setting loading; the scroll listener is attached
        // after it.
        loadPage();
        scrollListener = new EndlessScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding is re-read from dimens on each configuration change, so it follows the value for
        // the new configuration.
        int horizontalPadding = (int)getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
        recyclerView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }




    /**
     * Searches by the tag's display text and its id as a string at the current page; the result
     * comes back through a callback that holds the activity only weakly.
     */
    private void loadPage() {
        dataLoader.loadForumsByKey(category.getTagDisplay(),String.valueOf(category.getId()), page, new SearchResultCallback(this));
    }



    @Override
    protected void onDestroy() {
        if (recyclerView != null)
            recyclerView.removeOnScrollListener(scrollListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the activity through a weak reference so the listener does not keep a finished
     * activity in memory, and returns early once the activity is gone or finishing.
     */
    private static class EndlessScrollListener extends RecyclerView.OnScrollListener {

        private WeakReference<CategoryActivity> activityRef;

        EndlessScrollListener(CategoryActivity activity) {
            this.activityRef = new WeakReference<CategoryActivity>(activity);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            if (activityRef.get().endReached) return;

            // A load starts only on a downward scroll, when nothing is loading and the last
            // visible row is the last item. With 20 items, index 19 equals 20 - 1, so page goes
            // from 1 to 2, a loading row is shown and loadPage runs.
            if (dy > 0 && !activityRef.get().loading) {
                int lastItemVisible = activityRef.get().layoutManager.findLastVisibleItemPosition();
                if (lastItemVisible == activityRef.get().layoutManager.getItemCount() - 1) {
                    // End reached
                    activityRef.get().loading = true;
                    activityRef.get().page++;
                    activityRef.get().adapter.showLoadingMore();
                    activityRef.get().loadPage();
                }
            }
        }

    }


    /**
     * Receives each search page through a weak reference: a null or empty page ends paging,
     * loading is cleared in every case, and the list, even when empty or null, is handed to the
     * adapter with the current page.
     */
    private static class SearchResultCallback implements ForumSearchManager.ForumResultCallback {



        private WeakReference<CategoryActivity> activityRef;

        SearchResultCallback(CategoryActivity activity) {
            this.activityRef = new WeakReference<CategoryActivity>(activity);
        }


        @Override
        public void onResult(List<Object> result) {
            if (activityRef == null ||
                    activityRef.get() == null ||
                    activityRef.get().isFinishing()) {
                return;
            }

            if (result == null || result.size() == 0) {
                activityRef.get().endReached = true;
            }

            activityRef.get().loading = false;
            activityRef.get().adapter.addResults(result, activityRef.get().page);

        }

    }
}
