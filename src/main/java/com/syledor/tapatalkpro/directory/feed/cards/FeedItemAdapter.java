/*
 * Adapter for the short list nested inside a feed card. It picks a view type from each item's
 * runtime class, inflates the matching holder and binds it, and hands any other item to the
 * FeedAdapter superclass. Topics, blogs and both kinds of TopicFeedVM share one row layout and
 * TrendingItemCardHolder, while users and interest tags get their own holders. The adapter passes
 * itself to each holder as the action listener, so a row action goes to the outer listener and
 * then that row is rebound. The public forumStatus field is read both when holders are created and
 * when they are bound.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tapatalkpro.directory.feed.view.vm.TopicFeedVM;
import com.syledor.tapatalkpro.directory.search.ExploreCategoryViewHolder;
import com.syledor.tapatalkpro.forum.home.people.PersonViewHolder;
import com.tapatalk.kontrolkalemicomforum.R;

public class FeedItemAdapter extends FeedAdapter implements CardActionWithDataListener {

    private Activity activity;
    /**
     * Read at create time (person rows take its id) and at bind time (lite mode, user id and
     * name), so a replacement only affects rows created or bound afterwards.
     */
    public ForumStatus forumStatus;
    private CardActionWithDataListener actionListener;

    // View types of the nested feed items
    @Override
    public int getItemViewType(int position) {
        // Each branch is an instanceof check on the item, so a null item or any class not listed
        // falls through to the superclass's view type.
        if (getItems().get(position) instanceof Topic) {
            return 16777221;
        } else if (getItems().get(position) instanceof BlogListItem) {
            return 16777222;
        } else if (getItems().get(position) instanceof TopicFeedVM) {
            // An enabled TopicFeedVM gets 16777218 and is bound as a topic view model; a disabled
            // one gets 16777217 and is bound as a blog view model.
            if (((TopicFeedVM) getItems().get(position)).enabled) {
                return 16777218;
            } else {
                return 16777217;
            }
        } else if (getItems().get(position) instanceof UserBean) {
            return 16777223;
        } else if (getItems().get(position) instanceof InterestTag) {
            return 16777224;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object model = getItems().get(position);

        // The view type is recomputed for each comparison; the user branch below reads the user id
        // and current user name from forumStatus directly.
        if (16777221 == getItemViewType(position)) {
            // With no forumStatus the topic keeps whatever lite-mode flag it already had.
            if (forumStatus != null) {
                ((Topic) model).setLiteMode(forumStatus.isLiteMode());
            }
            ((TrendingItemCardHolder) holder).bindTopic(((Topic) model), forumStatus);
        } else if (16777222 == getItemViewType(position)) {
            ((TrendingItemCardHolder) holder).bindBlog((BlogListItem) model);
        } else if (16777218 == getItemViewType(position)) {
            ((TrendingItemCardHolder) holder).bindTopicViewModel((TopicFeedVM) model);
        } else if (16777217 == getItemViewType(position)) {
            ((TrendingItemCardHolder) holder).bindBlogViewModel((TopicFeedVM) model);
        } else if (16777223 == getItemViewType(position)) {
            ((PersonViewHolder) holder).bind(((UserBean) model), forumStatus.getUserId(), forumStatus.getCurrentUserName(), 2, false);
        } else if (16777224 == getItemViewType(position)) {
            ((ExploreCategoryViewHolder) holder).bindTag((InterestTag) model);
        }

        // Runs after every branch, including types this class does not handle, so the superclass
        // binding always follows the specific one.
        super.onBindViewHolder(holder, position);
    }

    /**
     * forumStatus may be null. It is public because FeedItemsCardViewHolder replaces it after
     * construction.
     */
    public FeedItemAdapter(Activity activity, ForumStatus forumStatus, CardActionWithDataListener actionListener){
        // The superclass also receives the activity and the initial forumStatus.
        super(activity, forumStatus);
        this.activity = activity;
        this.forumStatus = forumStatus;
        this.actionListener = actionListener;
    }

    @Override
    public void onCardActionWithData(CardActionName action, Object data, int position) {
        // The position is the one the holder reported; the row is rebound after the outer listener
        // has handled the action, so it shows any change the listener made.
        actionListener.onCardActionWithData(action, data, position);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The four topic and blog types share one layout and holder class, so they can reuse each
        // other's recycled views.
        if (16777221 == viewType
                || 16777218 == viewType
                || 16777222 == viewType
                || 16777217 == viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_forum_feed_toplic_list_item, parent, false);
            return new TrendingItemCardHolder(view, this);
        } else if (16777223 == viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_person_item, parent, false);
            // The forum id is fixed into the person holder when it is created, not when it is
            // bound.
            return new PersonViewHolder(view, forumStatus.getId(), this);
        } else if (16777224 == viewType) {
            // Unlike the other branches, this layout is inflated with the application context
            // rather than the activity.
            View view = LayoutInflater.from(TapatalkApp.getInstance().getApplicationContext()).inflate(R.layout.layout_explore_category, parent, false);
            return new ExploreCategoryViewHolder(view, this);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

}
