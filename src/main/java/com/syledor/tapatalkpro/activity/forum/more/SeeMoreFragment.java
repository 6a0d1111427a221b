/*
 * Shows a paged card list of one forum's topics, of blog articles or of trending topics, chosen by
 * the "type" argument. onCreateView inflates the list and the loading view. onActivityCreated
 * reads the arguments, sets page 1 with 10 items per page, wires a FeedCardAdapter and a load-more
 * scroll listener, then calls loadData. loadData picks the request by type. The two static
 * callback classes append the results to the adapter, advance the page counter and hide the
 * loading indicators. Card taps come back through onCardAction, which opens the item or builds
 * actions for it.
 */
package com.syledor.tapatalkpro.activity.forum.more;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.TrendingLoader;
import com.syledor.tapatalkpro.account.BlogRepository;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.FeedPage;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedCardAdapter;
import com.syledor.tapatalkpro.directory.feed.FeedItemActions;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SeeMoreFragment extends BaseFragment implements FeedCardAdapter.OnCardActionListener{
    private RecyclerView recyclerView;
    FeedCardAdapter feedAdapter;
    /**
     * Both callbacks clear this flag when a page arrives.
     */
    boolean loading;
    private TapaTalkLoading loadingView;
    private String forumId;
    private Activity activity;
    /**
     * Holds the next page to request. It starts at 1 and grows only after a non-empty page, so an
     * empty answer leaves it unchanged.
     */
    private int page;
    private int perPage;

    /**
     * Type 0 loads topics for one forum, 1 loads the blog list from cmsUrl, and 2 loads trending
     * topics without a forum id. Any other value makes loadData do nothing.
     */
    private int type;
    private String cmsUrl;
    private TapatalkForum forum;

    final void loadData() {
        if (type == 0) {
            loadTopics(false);
        } else if (type == 1) {
            BlogRepository repository = new BlogRepository(activity);
            StringBuilder urlPathBuilder = new StringBuilder();
            // Both forms of cmsUrl give the same path: a trailing slash is used as it is,
            // otherwise one is inserted before "index.php?tapatalk=blogs&page=1&perpage=10".
            if (cmsUrl != null && cmsUrl.endsWith("/")){
                urlPathBuilder.append(cmsUrl).append("index.php?tapatalk=blogs&").append("page=");
            }else {
                urlPathBuilder.append(cmsUrl).append("/").append("index.php?tapatalk=blogs&").append("page=");
            }
            urlPathBuilder.append(page).append("&perpage=").append(perPage);
            repository.getBlogList(urlPathBuilder.toString(), new BlogListCallback(this));
        } else if (type == 2){
            loadTopics(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        Bundle arguments = getArguments();
        // Without arguments, forum, forumId and cmsUrl stay null and type stays 0.
        if (arguments != null) {
            forum = (TapatalkForum) arguments.getSerializable("tapatalkforum");
            if(forum != null) {
                forumId = String.valueOf(forum.getId());
            }
            type = arguments.getInt("type");
            // The default "" applies only when the key is missing or maps to null.
            cmsUrl = arguments.getString("cmsurl", "");
        }
        page = 1;
        perPage = 10;
        // loadingView and recyclerView come from onCreateView, which the fragment lifecycle runs
        // before this method.
        loadingView.setVisibility(View.VISIBLE);
        feedAdapter = new FeedCardAdapter(activity, null);
        feedAdapter.setActionListener(this);
        recyclerView.setAdapter(feedAdapter);
        CustomizeLinearLayoutManager layoutManager = new CustomizeLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this,layoutManager));
        loadData();
    }

    /**
     * Type 2 passes true here and type 0 passes false.
     */
    private void loadTopics(boolean isTrending) {
        TrendingLoader loader = new TrendingLoader(activity);
        if (isTrending){
            loader.loadTrending(page, new TopicListCallback(this));
        }else {
            // forumId is null when no forum came in the arguments.
            loader.loadTrendingByForum(forumId, page, new TopicListCallback(this));
        }

    }

    /**
     * The fragment is held weakly, so a response that arrives after the fragment is gone is
     * dropped instead of touching it.
     */
    private static class TopicListCallback implements TrendingLoader.TrendingCallback {
        private WeakReference<SeeMoreFragment> fragmentRef;
        TopicListCallback(SeeMoreFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onTrendingLoaded(FeedPage result) {
            if (fragmentRef == null || fragmentRef.get() == null){
                return;
            }
            SeeMoreFragment seeMoreFragment = fragmentRef.get();
            seeMoreFragment.loading = false;
            seeMoreFragment.loadingView.setVisibility(View.GONE);
            FeedCardAdapter feedAdapter = seeMoreFragment.feedAdapter;
            feedAdapter.hideLoading();
            // Example: a first page of 10 items is appended and page becomes 2. A later empty page
            // changes nothing. Only an empty first page with an empty adapter shows the empty
            // view.
            if (result != null && result.getDataList().size() > 0) {
                ArrayList<Object> itemList = result.getDataList();
                for (Object object : itemList) {
                    // Each item is tagged with the see-more feed type for its class; items of
                    // other classes keep their type.
                    if (object instanceof BlogListItem) {
                        ((BlogListItem) object).setFeedType("seemore_blog");
                    } else if (object instanceof Topic) {
                        ((Topic) object).setFeedType("seemore_trending");
                    }
                }
                feedAdapter.getItems().addAll(itemList);
                // insertAds runs after every append, on the whole item list.
                feedAdapter.insertAds();
                seeMoreFragment.page += 1;
            } else if (seeMoreFragment.page == 1 && StringUtils.isEmpty(feedAdapter.getItems())) {
                feedAdapter.showEmptyView("page_topic_tab");
            }
            // The adapter is notified in every case, also when nothing was added.
            feedAdapter.notifyDataSetChanged();
        }
    }

    private static class BlogListCallback implements BlogRepository.BlogListCallback {
        private WeakReference<SeeMoreFragment> fragmentRef;

        BlogListCallback(SeeMoreFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onBlogList(ArrayList<BlogListItem> result) {
            if (fragmentRef == null || fragmentRef.get() == null){
                return;
            }
            SeeMoreFragment seeMoreFragment = fragmentRef.get();
            seeMoreFragment.loading = false;
            seeMoreFragment.loadingView.setVisibility(View.GONE);
            FeedCardAdapter feedAdapter = seeMoreFragment.feedAdapter;
            feedAdapter.hideLoading();
            if (result != null && result.size() > 0) {
                for (BlogListItem item : result) {
                    // A blog with no forum name takes the fragment's forum name, if there is a
                    // forum.
                    if ((item.getForumName() == null || "".equals(item.getForumName())) && seeMoreFragment.forum != null){
                        item.setForumName(seeMoreFragment.forum.getName());
                    }
                    item.setFeedType("seemore_blog");
                }
                // The blogs are copied into an Object list to match the adapter's item list type.
                ArrayList<Object> itemList = new ArrayList<>();
                itemList.addAll(result);
                feedAdapter.getItems().addAll(itemList);
                feedAdapter.insertAds();
                seeMoreFragment.page += 1;
            } else if (seeMoreFragment.page == 1 && StringUtils.isEmpty(feedAdapter.getItems())) {
                feedAdapter.showEmptyView("page_blog_tag");
            }
            feedAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null){

            // The dimension is read again after each configuration change, so the side padding
            // follows the resource for the new configuration.
            int marginSize = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(marginSize, 0, marginSize, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seemore_popular_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        loadingView = (TapaTalkLoading) view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onCardAction(CardActionName eventName, Object object, int position) {
        // ordinals of the CardActionName constants handled here
        switch (eventName.ordinal()) {
            // Ordinal 41 opens the card: a blog through its own openBlog, a topic through
            // ForumOpener.
            case 41:
                if (object instanceof BlogListItem) {
                    ((BlogListItem) object).openBlog(activity, forum, true);
                } else if (object instanceof Topic) {
                    ForumOpener.openTopicForum(activity, (Topic) object, "account", "feed", 1);
                }
                break;
            // Ordinal 42 hands the item and the adapter to FeedItemActions, with the item's forum
            // name as fallback. Ordinals other than 41 and 42 are ignored.
            case 42:
               FeedItemActions itemActions = new FeedItemActions(activity, forum);
                if (object instanceof BlogListItem){
                    BlogListItem blog = ((BlogListItem) object);
                    itemActions.setFallbackName(blog.getForumName());
                    itemActions.setBlog(blog, feedAdapter);

                }else if (object instanceof Topic){
                    Topic topic = (Topic) object;
                    itemActions.setFallbackName(topic.getTapatalkForumName());
                    itemActions.setTopic(topic, feedAdapter, true);
                }
                break;
        }

    }
}
