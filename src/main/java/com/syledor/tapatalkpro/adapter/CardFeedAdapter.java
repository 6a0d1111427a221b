package com.syledor.tapatalkpro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.ads.AdManager;
import com.syledor.tapatalkpro.ads.AdPlacementManager;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumCount;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumTopicCountViewHolder;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tapatalkpro.directory.feed.cards.TopicCardViewHolder;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tools.DataChangeListener;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed adapter for topic cards. Ad placements are mixed into the displayed list, and allTopics and
 * participatedTopics are kept alongside it so the list can be rebuilt.
 */
public class CardFeedAdapter extends FeedAdapter implements DataChangeListener, CardActionHandler {

    private BaseActivity context;
    private AdPlacementManager adManager;
    private String filterType = null;
    private boolean showParticipatedOnly = false;
    public ArrayList<Object> allTopics;
    public ArrayList<Object> participatedTopics;
    private CardActionListener listener;
    private ForumStatus forumStatus;
    public int loadedCount;

    public CardFeedAdapter(BaseActivity activity, ForumStatus forumStatus) {
        super(activity, forumStatus);
        this.context = activity;
        this.forumStatus = forumStatus;
        allTopics = new ArrayList<Object>();
        participatedTopics = new ArrayList<Object>();
    }

    /**
     * Created on first use with the "topic_list" placement. clearItems destroys it, and the same
     * instance is reused afterwards.
     */
    private AdPlacementManager getAdManager() {
        if (adManager == null)
            adManager = new AdPlacementManager(context, forumStatus, "topic_list");
        return adManager;
    }

    @Override
    public Object getItem(int position) {
        return getItems().get(position);
    }

    public void setCardActionListener(CardActionListener listner) {
        this.listener = listner;
    }

    @Override
    public void onCardAction(CardActionName action, int position) {
        // The listener is optional; without one, card actions are ignored.
        if (listener != null)
            listener.onCardAction(action, getItems().get(position), position);
    }

    /**
     * Topic rows use their own card type, and SubforumCount uses 100001. onCreateViewHolder must
     * map these same values back to holder classes.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItems().get(position) instanceof Topic) return ((Topic) getItems().get(position)).getCardType();
        else if (getItems().get(position) instanceof SubforumCount) return 100001;
        else return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (isCardType(type)) {
            TopicCardViewHolder topicHolder = (TopicCardViewHolder) holder;
            Topic topic = (Topic) getItems().get(position);
            topic.setHomeCard(true);
            // filterType starts as null and equals is called on it here, so setFilterType must run
            // before any card is bound.
            if(filterType.equals("unread")){
                topic.setTrackEventName("Unread");
            }
            topic.setHomeUnreadTab(filterType.equals("unread"));
            if (forumStatus != null) {
                topic.setLiteMode(forumStatus.isLiteMode());
                topicHolder.setShowUnread(forumStatus.isLogin());
                topic.setTapatalkForum(forumStatus.tapatalkForum);
            }
            topicHolder.bindTopicWithMargins(topic, type, true, false, "unread".equals(filterType));
        } else if (100001 == type) {
            SubforumCount count = (SubforumCount) getItems().get(position);
            SubforumTopicCountViewHolder subForumViewHolder = (SubforumTopicCountViewHolder) holder;
            subForumViewHolder.setTopicCount(count.count);
        }
        // The base class still binds every holder after the card-specific binding above.
        super.onBindViewHolder(holder, position);
    }

    /**
     * Appends the new topics, then inserts an ad placement every cardsPerAd + 1 slots, starting
     * past the slots already taken by existing placements. For example, with a frequency of 4, no
     * existing placements and 10 items, ads go in at 0, 5 and 10, and the list grows to 13.
     */
    public void insertAds(ArrayList<Object> moreTopics, boolean infinite) {
        getItems().addAll(moreTopics);

        // The size is checked after appending, so the total list must reach 5 items before any ads
        // are added. Infinite mode never adds ads.
        if (infinite || getItems().size() < 5) return;
        int cardsPerAd = getAdManager().getFrequency();
        int totalAds = getAdManager().getPlacementCount();
        int offset = 0;
        // The bound is the current size, which grows with each insert, and "<=" allows an ad as
        // the last item.
        for (int i = offset + totalAds * (cardsPerAd + 1); i <= getItems().size(); i += (cardsPerAd + 1)) {
            AdManager amnp = getAdManager().createPlacement("inside");
            amnp.paused = false;
            amnp.pendingReload = true;
            getItems().add(i, amnp);
        }
    }

    public void onPositionSelected(int position) {
    }

    public void setTopics(final List<Topic> topics) {

        ArrayList<Object> subPartTopic = new ArrayList<Object>();
        ArrayList<Object> subNewTopics = new ArrayList<Object>();
        // Every topic goes to allTopics. It goes to participatedTopics only under the
        // "participated" filter and only if it has a new post.
        if (topics != null && topics.size() > 0)
            for (int i = 0; i < topics.size(); i++) {
                Topic topic = topics.get(i);
                if ("participated".equals(filterType) && topics.get(i).getNewPost())
                    subPartTopic.add(topic);
                subNewTopics.add(topic);
            }

        allTopics.addAll(subNewTopics);
        participatedTopics.addAll(subPartTopic);
        // The preference is read only for the "participated" filter with a known forum. Otherwise
        // showParticipatedOnly keeps its previous value.
        if (forumStatus != null && "participated".equals(filterType))
            showParticipatedOnly = PreferenceUtil.showNewPostsOnly(context, forumStatus.getForumId());
        hideTapatalkLoading();
        if (showParticipatedOnly) {
            insertAds(subPartTopic, false);
        } else {
            insertAds(subNewTopics, false);
        }
        notifyDataSetChanged();
    }

    /**
     * With forEdit, allTopics and participatedTopics are kept so the display can be rebuilt. Ad
     * placements are destroyed in both cases.
     */
    public void clearItems(boolean forEdit) {
        getItems().clear();
        getAdManager().destroy();
        if (!forEdit) {
            allTopics.clear();
            participatedTopics.clear();
        }
    }

    @Override
    public void removeItem(Object item) {
        // Removal proceeds only under the "unread" filter or on an SMF forum. Like
        // onBindViewHolder, this needs filterType to be set.
        if (!filterType.equals("unread") && (forumStatus == null || !forumStatus.isSMF())) return;
        if (item instanceof Topic) {
            if (allTopics != null && allTopics.contains(item))
                allTopics.remove(item);
            if (getItems().contains(item)) {
                getItems().remove(item);
                // When the last item is removed, the topic-tab header takes its place.
                if (getItems().size() == 0)
                    setHeader("page_topic_tab");
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (isCardType(type)) {
            return new TopicCardViewHolder(LayoutInflater.from(context).inflate(R.layout.card_layout, parent, false), type, false, this);
        } else if (100001 == type) {
            View view = LayoutInflater.from(context).inflate(R.layout.forum_browser_title_lay, parent, false);
            return new SubforumTopicCountViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, type);
        }
    }

    public void setFilterType(String type) {
        this.filterType = type;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    public interface CardActionListener {
        public void onCardAction(CardActionName action, Object sender, int position);
    }

}
