/*
 * Turns a mixed list of feed rows (marker strings, topics, blog items, recommendation models, feed
 * items, prompt cards, follow view models) into RecyclerView cards, either for a user feed or,
 * when a ForumStatus is given, for one forum's home (forum mode). getItemViewType maps each row to
 * a view type, onCreateViewHolder builds the matching holder, and onBindViewHolder fills it from
 * the row or from side lists the adapter keeps (subforums, online users, messages, notifications,
 * recommended and subscribed users and forums, topics). Clicks that holders report come back
 * through the handler fields and onCardAction, which look up the row at the position and pass it
 * to externally set listeners. addItems appends rows and insertAds spaces ad placements among
 * them, keeping adAnchorIndex between calls so later pages continue the spacing until clearItems
 * resets it. The row list is the base adapter's items list, shared with FeedCardController.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.action.directory.FeedLoader;
import com.syledor.tapatalkpro.ads.AdManager;
import com.syledor.tapatalkpro.ads.AdPlacementManager;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.WelcomeMessage;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.feed.cards.CardActionListener;
import com.syledor.tapatalkpro.directory.feed.cards.CardActionWithDataListener;
import com.syledor.tapatalkpro.directory.feed.cards.CardMoreActionListener;
import com.syledor.tapatalkpro.directory.feed.cards.ChatRoomCardHolder;
import com.syledor.tapatalkpro.directory.feed.cards.DirectoryFeedCallbacksAlias;
import com.syledor.tapatalkpro.directory.feed.cards.FollowForumCardViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.ForumCoverViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.ForumListCardHolder;
import com.syledor.tapatalkpro.directory.feed.cards.InboxCardViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.NotificationCardViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.PersonalizeCardHolder;
import com.syledor.tapatalkpro.directory.feed.cards.QuickActionCardViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.RecommendCardHolder;
import com.syledor.tapatalkpro.directory.feed.cards.RecommendUserCardHolder;
import com.syledor.tapatalkpro.directory.feed.cards.RecommendCardViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.FeedItemsCardViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.RecommendedForumsViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.SizedViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.SubscribedForumsCardHolder;
import com.syledor.tapatalkpro.directory.feed.cards.TopicCardViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.TrendingGalleryViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.TrendingGroupViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.WelcomeCardViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.WelcomeMessageCardViewHolder;
import com.syledor.tapatalkpro.directory.feed.view.vm.FollowFeedVM;
import com.syledor.tapatalkpro.forum.createforum.ForumUpdateViewHolder;
import com.syledor.tapatalkpro.forum.thread.VipPurchaseBannerViewHolder;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DataChangeListener;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeedCardAdapter extends FeedAdapter implements DataChangeListener,
                                                            DirectoryFeedCallbacksAlias {

    /**
     * Passes data-carrying actions to dataListener with the data the holder supplies, not a row
     * looked up by position; it is handed to every FeedItemsCardViewHolder built in
     * onCreateViewHolder.
     */
    private CardActionWithDataListener bannerListener = new CardActionWithDataListener() {
        @Override
        public void onCardActionWithData(CardActionName name, Object data, int position) {
            if (dataListener != null)
                dataListener.onCardOpen(name, data, position);
        }
    };
    /**
     * Handed to feed item holders as their "more" handler. It looks up the row at the position and
     * passes it to secondaryListener, or passes null when the position is outside the list, for
     * example -1 or a position left stale by a removal.
     */
    private CardMoreActionListener cardClickHandler = new CardMoreActionListener() {
        @Override
        public void onCardMoreAction(CardActionName name, int position) {
            if (secondaryListener != null) {
                secondaryListener.onCardMore(name,
                    position >= 0 && position < getItemCount() ? getItemList().get(position) : null,
                    position);
            }
        }
    };
    /**
     * Same bounds-checked lookup as cardClickHandler, but it forwards to itemListener's
     * onCardButton.
     */
    private CardActionListener cardSwipeHandler = new CardActionListener() {
        @Override
        public void onCardAction(CardActionName name, int position) {
            if (itemListener != null) {
                itemListener.onCardButton(name,
                    position >= 0 && position < getItemCount() ? getItemList().get(position) : null,
                    position);
            }
        }
    };
    /**
     * The four external callbacks are set through their setters and may be null; every dispatch
     * path checks for null first, so an unset listener just drops the event.
     */
    private OnCardActionListener actionListener;
    private OnCardItemListener itemListener;
    private OnCardSecondaryListener secondaryListener;
    private OnCardDataListener dataListener;
    private Activity activity;
    private AdPlacementManager adManager;
    /**
     * Built over the same list instance the adapter shows, so later adds and removes on
     * getItemList are visible to it without rewiring.
     */
    private FeedCardController feedBinder;
    /**
     * The side lists below are created empty on demand by their getters; the setters replace their
     * contents rather than the list objects.
     */
    private List<Subforum> subforums;
    private List<UserBean> onlineUsers;
    private List<PrivateMessage> privateMessages;
    private List<NotificationData> notifications;
    private ArrayList<UserBean> userList;
    private ArrayList<Topic> topicList;
    private List<UserBean> recommendedUsers;
    private List<Subforum> subscribedForums;
    /**
     * Bound into the welcome message card; null until setPersonalizeConfig is called.
     */
    private WelcomeMessage personalizeConfig;
    /**
     * Bound into the chat room card; in forum mode a chat room row counts as content for ad
     * spacing only when this is above zero.
     */
    private int chatRoomCount;
    /**
     * True exactly when the constructor received a non-null ForumStatus; nothing here changes it
     * afterwards.
     */
    private boolean forumMode = false;
    private ForumStatus forumStatus;
    /**
     * Created empty by insertAds when missing, so its emptiness check can run.
     */
    private ArrayList<Object> trendingTopics;
    private ArrayList<BlogListItem> newArticles;
    /**
     * Created empty on the first bind of a view type 14 holder if still null.
     */
    private ArrayList<Subforum> recentForums;

    /**
     * Row index just after the last inserted ad. Zero means no ad placed yet, so insertAds
     * computes a first slot instead of stepping from here; clearItems sets it back to zero.
     */
    private int adAnchorIndex = 0;
    /**
     * In the user feed with no "item_vip_ads" row, the first ad slot is this value plus one.
     */
    public int adStartPosition;
    /**
     * Set to true by addSignInCard when it places the sign-in marker.
     */
    public boolean signInShown;
    /**
     * While true, addSignInCard leaves the list untouched.
     */
    private boolean signInHidden = false;
    /**
     * Searched by id in findForum before the forum repository is asked.
     */
    private ArrayList<TapatalkForum> forumCache;
    /**
     * Held only between attach and detach; getVisibleItem reads it to find the first fully shown
     * row.
     */
    private RecyclerView recyclerView;

    /**
     * The base adapter gets no initial data; rows arrive later through addItems or the item list
     * itself.
     */
    public FeedCardAdapter(Activity activity, ForumStatus forumStatus) {
        super(activity, null);
        this.activity = activity;
        if (forumStatus != null) {
            forumMode = true;
        }

        // The hosting activity, when it is a SlidingMenuActivity, is told the feed adapter now
        // exists.
        if (this.activity instanceof SlidingMenuActivity) {
            ((SlidingMenuActivity) this.activity).onFeedAdapterCreated();
        }

        this.forumStatus = forumStatus;
        // The controller must be built after forumStatus is stored, and it receives the forum
        // status only in forum mode.
        this.feedBinder = new FeedCardController(this.activity, getItemList(), this);
        if (this.forumStatus != null) {
            this.feedBinder.onForumStatusChanged(this.forumStatus);
        }
    }

    /**
     * Removes the first row equal to item, if any. When the list ends up empty, a
     * "nodata_view_card" placeholder is added; getItemViewType maps it to 1002, which
     * onCreateViewHolder hands to the base adapter. The whole list is then redrawn.
     */
    @Override
    public void removeItem(Object item) {
        if (getItemList().contains(item)) {
            getItemList().remove(item);
        }

        if (getItemList().size() == 0) {
            getItemList().add("nodata_view_card");
        }

        notifyDataSetChanged();
    }

    /**
     * In forum mode every id resolves to the adapter's own forum. Otherwise the cache is searched
     * by the string form of each forum id, then the id is parsed and loaded from ForumRepository.
     * A non-numeric or null id makes Integer.valueOf throw NumberFormatException, so the result is
     * null.
     */
    public TapatalkForum findForum(String forumId) {
        if (forumStatus != null) {
            return forumStatus.tapatalkForum;
        }

        if (forumCache == null) forumCache = new ArrayList<>();
        for (TapatalkForum f : forumCache) {
            if (String.valueOf(f.getId()).equals(forumId)) return f;
        }

        int id;
        try {
            id = Integer.valueOf(forumId);
        } catch (NumberFormatException e) {
            return null;
        }
        return ForumRepository.loadForum(id);
    }

    /**
     * Any data change redraws every row; no finer-grained notification is used.
     */
    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Negative positions are ignored. A position at or beyond the end removes nothing, but the
     * empty-list placeholder and the full redraw still happen.
     */
    public void removeItemAt(int position) {
        if (position < 0)
            return;

        if (getItemList().size() > position) {
            getItemList().remove(position);
        }

        if (getItemList().size() == 0) {
            getItemList().add("nodata_view_card");
        }

        notifyDataSetChanged();
    }

    /**
     * Inserts ad items between the feed cards, spaced by the ad frequency.
     */
    public void insertAds() {
        // Picks the first candidate slot. Forum mode with no "item_vip_ads" row gives 4; user feed
        // with no such row gives adStartPosition + 1. If the row exists, adAnchorIndex is set to
        // its index and the slot is that index + frequency + 1; for example, a VIP row at 2 with
        // frequency 5 gives anchor 2 and slot 8. On later calls the slot is adAnchorIndex +
        // frequency.
        AdPlacementManager adMan = getAdManager();
        int indexOfAd = adAnchorIndex == 0
                            ? (forumMode ?
                                   (getItemList().indexOf("item_vip_ads") == -1 ?
                                        4 :
                                        (adAnchorIndex = getItemList().indexOf("item_vip_ads"))
                                            + adMan.getFrequency() + 1) :
                                   (getItemList().indexOf("item_vip_ads") == -1 ?
                                        adStartPosition + 1 :
                                        (adAnchorIndex = getItemList().indexOf("item_vip_ads"))
                                            + adMan.getFrequency() + 1))
                            : adAnchorIndex + adMan.getFrequency();
        // The list grows by one with each placement, so the bound is re-read every pass. Because
        // the scan below only looks at indices below indexOfAd, each get(i) stays inside the list.
        while (indexOfAd <= getItemList().size()) {
            // Cards that don't count as content push the next ad slot one further
            for (int i = adAnchorIndex; indexOfAd <= getItemList().size() && i < indexOfAd; i++) {
                // In forum mode a marker row counts as content only when the data it shows is
                // non-empty; for example, "item_inbox" with no private messages pushes the slot
                // one row further. User state rows, VIP ad rows and Topic objects always count,
                // and every other row does not.
                if (forumMode) {
                    boolean isValualeItem;
                    Object card = getItemList().get(i);
                    if ("item_chat_room".equals(card)) {
                        isValualeItem = chatRoomCount > 0;
                    } else if ("item_inbox".equals(card)) {
                        isValualeItem = StringUtils.isNotEmpty(getPrivateMessages());
                    } else if ("item_notification".equals(card)) {
                        isValualeItem = StringUtils.isNotEmpty(getNotifications());
                    } else if ("item_currently_online".equals(card)) {
                        isValualeItem = StringUtils.isNotEmpty(getOnlineUsers());
                    } else if ("item_forum_trending_discussions".equals(card)) {
                        if (trendingTopics == null) trendingTopics = new ArrayList<>();
                        isValualeItem = StringUtils.isNotEmpty(trendingTopics);
                    } else if ("item_forum_new_articles".equals(card)) {
                        if (newArticles == null) newArticles = new ArrayList<>();
                        isValualeItem = StringUtils.isNotEmpty(newArticles);
                    } else if ("item_forum_forums".equals(card)) {
                        isValualeItem = StringUtils.isNotEmpty(getSubforums());
                    } else if ("item_forum_recommendedUsers".equals(card)) {
                        isValualeItem = StringUtils.isNotEmpty(getRecommendedUsers());
                    } else if ("item_forum_subscribed_forums".equals(card)) {
                        isValualeItem = StringUtils.isNotEmpty(getSubscribedForums());
                    } else
                        isValualeItem = "item_user_state".equals(card)
                                              || "item_vip_ads".equals(card)
                                              || card instanceof Topic;
                    if (!isValualeItem)
                        indexOfAd++;
                } else {
                    // In the user feed, blog items, follow view models and unknown object types
                    // count; a Topic counts unless its feed type is "personalize_tapatalk"; prompt
                    // cards never count; the listed marker strings do not count, and any other
                    // string does.
                    Object item = getItemList().get(i);
                    boolean isValualeItem;
                    if (item instanceof BlogListItem) {
                        isValualeItem = true;
                    } else if (item instanceof Topic) {
                        isValualeItem = !"personalize_tapatalk".equals(
                            ((Topic) item).getFeedType());
                    } else if (item instanceof FollowFeedVM) {
                        isValualeItem = true;
                    } else if (item instanceof FeedLoader.PromptCard) {
                        isValualeItem = false;
                    } else if (item instanceof String) {
                        isValualeItem = !("item_user_state".equals(item)
                                                || "item_next_step_card".equals(item)
                                                || "item_quick_action".equals(item)
                                                || "item_welcome".equals(item)
                                                || "feed_card_recent_forum".equals(item)
                                                || "item_space".equals(item));
                    } else
                        isValualeItem = true;
                    if (!isValualeItem)
                        indexOfAd++;
                }
            }
            // Only inserts when the slot lies within the list. A slot equal to the size appends at
            // the end.
            if (indexOfAd <= getItemList().size()) {
                // Each ad row is its own placement from the shared manager, stored paused when it
                // enters the list.
                AdManager cardAd = adMan.createPlacement("inside");
                cardAd.paused = true;
                // No placement is added directly after an "item_vip_ads" row, but the anchor and
                // next slot still advance as if one had been.
                if (!"item_vip_ads".equals(getItemList().get(indexOfAd - 1)))
                    getItemList().add(indexOfAd, cardAd);
                // The anchor becomes the row after the ad, and the next slot lies frequency rows
                // past it. For example, an ad at 8 with frequency 5 gives anchor 9 and next slot
                // 14, so rows 9 to 13 separate the ads before non-content rows stretch the gap.
                adAnchorIndex = indexOfAd + 1;
                indexOfAd = indexOfAd + adMan.getFrequency() + 1;
            }
        }
    }

    /**
     * Keeps at most one sign-in marker and always moves it to the top. It makes no notify call, so
     * the screen changes only on the next data-set notification.
     */
    public void addSignInCard() {
        if (getItemList() == null) {
            return;
        }
        if (signInHidden) return;
        if (getItemList().contains("item_sign_in_card")) {
            getItemList().remove("item_sign_in_card");
        }
        signInShown = true;
        getItemList().add(0, "item_sign_in_card");
    }

    /**
     * Dispatches on the view type from getItemViewType. Each branch casts the holder to the class
     * onCreateViewHolder built for that type, so the two methods must change together. The base
     * bind runs once at the end for every path, including the 16777479 branch, which calls it and
     * returns early.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItemList().get(position);
        int viewType = getItemViewType(position);
        // Prompt cards bind with their own prompt type, while the 16785412 type
        // ("item_user_state") uses the forum's user type. That needs a non-null forumStatus, so it
        // is usable only in forum mode.
        if (16781317 == viewType) {
            FeedLoader.PromptCard card = (FeedLoader.PromptCard) item;
            feedBinder.bindConfirmCard(
                (FeedCardController.ConfirmCardViewHolder) holder, card.promptType);
        } else if (16785412 == viewType) {
            feedBinder.bindConfirmCard(
                (FeedCardController.ConfirmCardViewHolder) holder, forumStatus.getUserType());
        } else if (16781313 == viewType) {
            WelcomeCardViewHolder welcomeHolder = (WelcomeCardViewHolder) holder;
            welcomeHolder.setupPages();
        } else if (16781314 == viewType) {
            FollowForumCardViewHolder followForum = (FollowForumCardViewHolder) holder;
            followForum.bindData((FollowFeedVM) item);
        } else if (16785409 == viewType
                       || 16785413 == viewType) {
            ForumCoverViewHolder coverViewHolder = (ForumCoverViewHolder) holder;
            coverViewHolder.bindForum((ForumToolbarActivity) activity, forumStatus);
        } else if (14 == viewType) {
            RecommendedForumsViewHolder rForum = (RecommendedForumsViewHolder) holder;
            rForum.bindData(activity, forumStatus, recentForums == null ? recentForums = new ArrayList<>() : recentForums);
        } else if (16777734 == viewType) {
            FeedRecommendDataModel data;
            // A "item_forum_recommendedUsers" marker has no model of its own, so one is built here
            // with feed type "people" from the forum and the recommended users list; this needs
            // forumStatus. In the user feed the row itself is the model.
            if ((item instanceof String) && "item_forum_recommendedUsers".equals(getItemList().get(position))) {
                data = new FeedRecommendDataModel();
                data.setFeedType("people");
                data.setForumName(forumStatus.tapatalkForum.getName());
                data.setForumID(forumStatus.getForumId());
                data.setDataList((ArrayList) getRecommendedUsers());
            } else {
                data = (FeedRecommendDataModel) item;
            }
            feedBinder.bindRecommendUserCard((RecommendUserCardHolder) holder, data,
                forumStatus);
            // Forum mode replaces the card title with the opinion leaders string after the
            // controller binds.
            if (forumMode) {
                ((RecommendUserCardHolder) holder).setTitle(
                    activity.getString(R.string.opinion_leaders_to_follow));
            }
        } else if (16777473 == viewType) {
            FeedCardController cc = this.feedBinder;
            RecommendCardViewHolder viewHolder = (RecommendCardViewHolder) holder;
            FeedRecommendDataModel data = (FeedRecommendDataModel) item;
            cc.bindRecommendForumCard(viewHolder, data.getDataList(), data);
        } else if (16777476 == viewType) {
            ((FeedItemsCardViewHolder) holder).bindInterestTags(
                ((FeedRecommendDataModel) item).getDataList());
        } else if (16777474 == viewType) {
            TrendingGroupViewHolder rForum = (TrendingGroupViewHolder) holder;
            // The row is a ForumsCard here, because getItemViewType returns this type only for
            // that class.
            rForum.bindForums(((FeedLoader.ForumsCard) getItemList().get(position)).forums);
        } else if (16785414 == viewType) {
            ChatRoomCardHolder roomCardHolder = (ChatRoomCardHolder) holder;
            getUserList();
            roomCardHolder.bind(forumStatus, chatRoomCount);
        } else if (isTopicCardType(viewType)) {
            if (item instanceof Topic) {
                Topic t = (Topic) item;
                // A topic without a forum gets one through findForum on each bind, which may stay
                // null when the id is unknown.
                if (t.getTapatalkForum() == null) {
                    t.setTapatalkForum(findForum(t.getTapatalkForumId()));
                }
                t.setFeedTopic(true);
                if (forumMode) {
                    t.setHomeCard(true);
                    t.setForumFeedTopic(true);
                } else {
                    t.setUserFeedTopic(true);
                }
                // Card position is one-based: the row at position 0 is card 1.
                t.setCardPosition(position + 1);

                if (forumStatus != null)
                    t.setLiteMode(forumStatus.isLiteMode());

                TopicCardViewHolder topicCardViewHolder = (TopicCardViewHolder) holder;
                topicCardViewHolder.bindTopic(t, viewType);
            } else {
                BlogListItem blogItem = (BlogListItem) item;
                // The same forum lookup as for topics; blog items get no home-card flag and no
                // card position.
                if (blogItem.getTapatalkForum() == null)
                    blogItem.setTapatalkForum(findForum(blogItem.getTapatalkForumId()));
                blogItem.setFeedTopic(true);
                if (forumMode) {
                    blogItem.setForumFeedTopic(true);
                } else {
                    blogItem.setUserFeedTopic(true);
                }
                TopicCardViewHolder topicCardViewHolder = (TopicCardViewHolder) holder;
                topicCardViewHolder.bindBlogItem(blogItem, viewType);
            }
        } else if (viewType == 16777736) {
            SubscribedForumsCardHolder holderX = (SubscribedForumsCardHolder) holder;
            holderX.updateSubforums(activity, getSubscribedForums());
        } else if (viewType == 16777730) {
            RecommendCardHolder itemHolder = (RecommendCardHolder) holder;
            itemHolder.bindItems(forumStatus, getTopics());
        } else if (16785410 == viewType) {
            // The update card is bound only when a forum status exists; otherwise it keeps
            // whatever it showed before.
            if (forumStatus != null) {
                ((ForumUpdateViewHolder) holder).bindStatus(
                    forumStatus);
            }
        } else if (16777733 == viewType) {
            ForumListCardHolder holderX = (ForumListCardHolder) holder;
            holderX.setSubforums(forumStatus, getSubforums());
        } else if (29 == viewType) {
            // The spacer's size is reset to 12 dp on each bind, with 0 passed as its first value.
            SizedViewHolder sized = (SizedViewHolder) holder;
            sized.setSize(
                0,
                StringUtils.dpToPx(activity, 12.0F));
        } else if (16777479 == viewType
                       && (item instanceof FeedRecommendDataModel || item instanceof FeedItem)) {
            FeedItemsCardViewHolder itemsHolder = (FeedItemsCardViewHolder) holder;
            if (item instanceof FeedRecommendDataModel) {
                itemsHolder.bindFeedModel((FeedRecommendDataModel) item);
                super.onBindViewHolder(
                    holder, position);
                return;
            }
            itemsHolder.bindRecommendData((FeedItem) item, forumStatus);
            super.onBindViewHolder(holder, position);
            return;
        } else if (16785411 == viewType) {
            WelcomeMessageCardViewHolder welcomeMessageHolder = (WelcomeMessageCardViewHolder) holder;
            welcomeMessageHolder.bindCard(personalizeConfig, forumStatus);
        } else if (16777475 == viewType) {
            // A FeedItem gets a fixed gallery title and an empty subtitle, while a model shows its
            // forum name as title, the gallery string as subtitle and the forum icon. Rows of
            // other kinds get no gallery data here.
            if (item instanceof FeedItem) {
                TrendingGalleryViewHolder gHolder = (TrendingGalleryViewHolder) holder;
                gHolder.setTitle(activity.getString(R.string.upper_gallery));
                gHolder.setSubtitle("");
                ArrayList galleryTopics = (ArrayList) ((FeedItem) item).getItems();
                gHolder.setGalleryItems(
                    galleryTopics);
            } else if (item instanceof FeedRecommendDataModel) {
                TrendingGalleryViewHolder gHolder = (TrendingGalleryViewHolder) holder;
                FeedRecommendDataModel dataModel = (FeedRecommendDataModel) item;
                gHolder.setTitle(dataModel.getForumName());
                gHolder.setSubtitle(activity.getString(R.string.upper_gallery));
                gHolder.setForumIcon(dataModel.getFlogo());
                ArrayList listItems = dataModel.getDataList();
                gHolder.setGalleryItems(listItems);
            }
        } else if (16777732 == viewType) {
            InboxCardViewHolder iHolder = (InboxCardViewHolder) holder;
            iHolder.updateMessages(getPrivateMessages());
        } else if (16777735 == viewType && item instanceof FeedItem) {
            FeedItem f = (FeedItem) getItemList().get(position);
            NotificationCardViewHolder iHolder = (NotificationCardViewHolder) holder;
            iHolder.updateNotifications(f);
        } else if (16777745 == viewType) {
            // Online users come from the adapter's side list, not from the row.
            FeedItemsCardViewHolder usersHolder = (FeedItemsCardViewHolder) holder;
            usersHolder.bindUsers(getOnlineUsers(), forumStatus);
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // 1000 to 1002 and the base adapter's own types, including the "nodata_view_card"
        // placeholder's 1002, are built by the base adapter.
        boolean isSpecial = 1002 == viewType || 1000 == viewType || 1001 == viewType
                                || isBaseViewType(viewType);
        if (isSpecial) {
            return super.onCreateViewHolder(parent, viewType);
        }
        if (viewType == 16781313) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.feed_welcomecard_view, parent, false);
            holder = new WelcomeCardViewHolder(v, this);
        } else if (viewType == 16781317) {
            // The prompt card, user state card and customize card (16781318) share one layout but
            // differ in holder class or constructor arguments.
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.feed_confirm_profileinfo_cardview, parent, false);
            holder = new FeedCardController.ConfirmCardViewHolder(v);
        }  else if (viewType == 16785412) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.feed_confirm_profileinfo_cardview, parent, false);
            holder = new FeedCardController.ConfirmCardViewHolder(v);
        } else if (viewType == 16781314) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.feedcard_followsforum_view, parent, false);
            holder = new FollowForumCardViewHolder(v, this);
        } else if (viewType == 16785409) {
            // Both sign-in card types use ForumCoverViewHolder; getItemViewType chooses between
            // the sign-in and member-only layouts through needsLogin.
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.forumhome_sign_in_card, parent, false);
            holder = new ForumCoverViewHolder(v, this);
        } else if (viewType == 16785413) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.forumhome_member_only_card, parent, false);
            holder = new ForumCoverViewHolder(v, this);
        } else if (viewType == 16781318) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.feed_confirm_profileinfo_cardview, parent, false);
            holder = new PersonalizeCardHolder(v, forumMode, this);
        } else if (viewType == 14) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.trending_v_list_view, parent, false);
            holder = new RecommendedForumsViewHolder(v, this);
        } else if (viewType == 16777734) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.trending_v_list_view, parent, false);
            holder = new RecommendUserCardHolder(activity, v, forumMode);
        } else if (viewType == 16777476) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.trending_v_list_view, parent, false);
            // The category card holder gets no forum status and no click handlers, only
            // bannerListener.
            holder = new FeedItemsCardViewHolder(
                v, null, null, null, null, bannerListener);
        } else if (viewType == 16777473) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.trending_v_list_view, parent, false);
            holder = new RecommendCardViewHolder(activity, v);
        } else if (viewType == 16785414) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.feed_chatroom_cardview, parent, false);
            holder = new ChatRoomCardHolder(v, this);
        } else if (viewType == 16777474) {
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_recent_forum, parent,
                false);
            // actionListener is captured here at creation, so one set later does not reach holders
            // that already exist.
            holder = new TrendingGroupViewHolder(v, actionListener);
        } else if (isTopicCardType(viewType)) {
            View v = LayoutInflater.from(activity).inflate(R.layout.card_layout, parent, false);
            ForumStatus forumStatus = this.forumStatus;
            // The last flag is true, a full card, unless a forum status exists and the forum is in
            // lite mode.
            holder = new TopicCardViewHolder(v, viewType,
                forumStatus == null ? true : !forumStatus.isLiteMode(), this);
        } else if (viewType == 16777736) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.trending_v_list_view, parent, false);
            holder = new SubscribedForumsCardHolder(v, forumStatus, this);
        } else if (16785410 == viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.card_forum_update, parent,
                false);
            holder = new ForumUpdateViewHolder(v, this);
        } else if (16777733 == viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.trending_v_list_view, parent,
                false);
            holder = new ForumListCardHolder(v, this);
        } else if (29 == viewType) {
            // The spacer is built in code rather than inflated: full width and 12 dp tall.
            View v = new View(activity);
            v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, androidx.core.app.AppHelpers.dpToPx(activity, 12.0F)));
            holder = new SizedViewHolder(v);
        } else if (16777479 == viewType) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.trending_v_list_view, parent, false);
            holder = new FeedItemsCardViewHolder(
                v, forumStatus, this, cardSwipeHandler, cardClickHandler, bannerListener);
        } else if (16777730 == viewType) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.trending_v_list_view, parent, false);
            holder = new RecommendCardHolder(v, 1, this);
        } else if (16785411 == viewType) {
            View v = LayoutInflater.from(activity).inflate(
                R.layout.layout_forum_feed_welcome_message,
                parent, false);
            holder = new WelcomeMessageCardViewHolder(v, this);
        } else if (16777475 == viewType) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.trending_v_list_view, parent, false);
            // Like the forum list card, the gallery holder keeps the actionListener present at
            // creation.
            holder = new TrendingGalleryViewHolder(
                v, forumStatus, actionListener);
        } else if (16777732 == viewType) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.trending_v_list_view, parent, false);
            holder = new InboxCardViewHolder(v, forumStatus, this);
        } else if (16777735 == viewType) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.trending_v_list_view, parent, false);
            holder = new NotificationCardViewHolder(v, forumStatus, this);
        } else if (16777745 == viewType) {
            View v = LayoutInflater.from(activity)
                         .inflate(R.layout.trending_v_list_view, parent, false);
            holder = new FeedItemsCardViewHolder(
                v, forumStatus, this, cardSwipeHandler, cardClickHandler, bannerListener);
        } else if (16781315 == viewType) {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_quick_action, parent, false);
            holder = new QuickActionCardViewHolder(v, this);
        } else if (16781316 == viewType) {
            View v = LayoutInflater.from(activity)
                             .inflate(R.layout.vip_purchase_banner_layout, parent, false);
            // The "vip_subscription_ads" and "item_vip_ads" markers share one banner layout, told
            // apart by the last constructor argument (1 and 2).
            holder = new VipPurchaseBannerViewHolder(v, null, 1);
        } else if (16785415 == viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.vip_purchase_banner_layout, parent,
                false);
            holder = new VipPurchaseBannerViewHolder(v, null, 2);
        }
        // A view type matched by no branch returns null.
        return holder;
    }

    /**
     * Holders built with this adapter report here; the row at the position is looked up and passed
     * on, or null when the position is out of range.
     */
    @Override
    public void onCardAction(CardActionName name, int position) {
        if (actionListener != null) {
            actionListener.onCardAction(name,
                position >= 0 && position < getItemCount() ? getItemList().get(position) : null,
                position);
        }
    }

    /**
     * True only in forum mode, for a forum that does not allow guests while the user is not logged
     * in; it picks the member-only sign-in layout.
     */
    public boolean needsLogin() {
        return forumStatus != null
                   && !forumStatus.isGuestOkay()
                   && !forumStatus.isLogin();
    }

    public void setPersonalizeConfig(WelcomeMessage config) {
        this.personalizeConfig = config;
    }

    /**
     * Unlike onCardAction, the caller's data is passed through as given, with no row lookup.
     */
    public void dispatchCardAction(CardActionName name, Object data, int pos, int id) {
        if (actionListener != null) {
            actionListener.onCardAction(name, data, pos);
        }
    }

    /**
     * Holders made before this call keep the old reference, because some of them take the listener
     * in their constructors.
     */
    public void setActionListener(OnCardActionListener listener) {
        this.actionListener = listener;
    }

    public void setItemListener(OnCardItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSecondaryListener(OnCardSecondaryListener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }

    public void setDataListener(OnCardDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Each of the four interfaces gets the action name, the row or data involved, and the adapter
     * position.
     */
    public interface OnCardActionListener {
        void onCardAction(CardActionName cardName, Object data, int position);
    }

    public interface OnCardItemListener {
        void onCardButton(CardActionName cardName, Object data, int position);
    }

    public interface OnCardSecondaryListener {
        void onCardMore(CardActionName cardName, Object data, int position);
    }

    public interface OnCardDataListener {
        void onCardOpen(CardActionName cardName, Object data, int position);
    }

    /**
     * A null or empty list leaves the current users in place. Otherwise the contents are replaced
     * while the list object stays the same, so references taken from getUserList remain valid. No
     * notify call is made.
     */
    public void setUserList(ArrayList<UserBean> userList) {
        if (StringUtils.isEmpty((Collection) userList)) {
            return;
        }
        getUserList().clear();
        getUserList().addAll(userList);
    }

    /**
     * Same rule as the other setters, with the check written the other way round: only a non-empty
     * input replaces the contents.
     */
    public void setSubforums(List<Subforum> sub) {
        if (StringUtils.isNotEmpty(sub)) {
            this.getSubforums().clear();
            this.getSubforums().addAll(sub);
        }
    }

    /**
     * Appends and then spaces ads, resuming from adAnchorIndex so a second page continues the
     * earlier spacing. It does not notify the RecyclerView.
     */
    public void addItems(ArrayList<Object> items) {
        this.getItemList().addAll(items);
        insertAds();
    }

    /**
     * Empty or null input keeps the previous online users; the list object is reused.
     */
    public void setOnlineUsers(List<UserBean> list) {
        if (StringUtils.isEmpty(list)) {
            return;
        }
        getOnlineUsers().clear();
        getOnlineUsers().addAll(list);
    }

    /**
     * Empty or null input keeps the previous messages, which also decide whether an inbox row
     * counts as content in forum-mode ad spacing.
     */
    public void setPrivateMessages(List<PrivateMessage> messages) {
        if (StringUtils.isEmpty(messages)) {
            return;
        }
        getPrivateMessages().clear();
        getPrivateMessages().addAll(messages);
    }

    /**
     * Topics bound into the 16777730 card; empty input keeps the old ones.
     */
    public void setTopics(List<Topic> topicList) {
        if (StringUtils.isEmpty(topicList)) {
            return;
        }
        getTopics().clear();
        getTopics().addAll(topicList);
    }

    /**
     * Also used to build the recommended users card in forum mode and to decide whether that row
     * counts as content.
     */
    public void setRecommendedUsers(List<UserBean> recommendedUsers) {
        if (StringUtils.isEmpty(recommendedUsers)) {
            return;
        }
        getRecommendedUsers().clear();
        getRecommendedUsers().addAll(recommendedUsers);
    }

    /**
     * Maps the sign-in card type to "item_sign_in_card" and 16781318 to "item_customize_card",
     * then removes that row through removeItem. Any other type returns without touching the list.
     */
    public void addCardForType(int type) {
        String card;
        switch (type) {
            case 16785409:
                card = "item_sign_in_card";
                break;
            case 16781318:
                card = "item_customize_card";
                break;
            default:
                return;
        }
        removeItem(card);
    }

    /**
     * Empty input keeps the previous list, which feeds the subscribed forums card and its ad
     * spacing check.
     */
    public void setSubscribedForums(List<Subforum> subscribedForums) {
        if (StringUtils.isEmpty(subscribedForums)) {
            return;
        }
        getSubscribedForums().clear();
        getSubscribedForums().addAll(subscribedForums);
    }

    @Override
    public int getItemCount() {
        return getItemList().size();
    }

    /**
     * Marker strings map through a fixed table. For "item_sign_in_card" the type depends on
     * needsLogin at the time of the call, so a login change takes effect on the next bind.
     * Unmatched strings fall through to the base adapter.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItemList().get(position);
        if (item instanceof String) {
            if ("item_welcome".equals(item)) {
                return 16781313;
            } else if ("nodata_view_card".equals(item)) {
                return 1002;
            } else if ("item_sign_in_card".equals(item)) {
                return needsLogin()
                           ? 16785413
                           : 16785409;
            } else if ("item_next_step_card".equals(item)) {
                return 16785410;
            } else if ("item_user_state".equals(item)) {
                return 16785412;
            } else if ("item_forum_subscribed_forums".equals(item)) {
                return 16777736;
            } else if ("item_chat_room".equals(item)) {
                return 16785414;
            } else if ("item_forum_recommendedUsers".equals(item)) {
                return 16777734;
            } else if ("item_forum_forums".equals(item)) {
                return 16777733;
            } else if ("item_space".equals(item)) {
                return 29;
            } else if ("item_lite_ann_topics".equals(item)) {
                return 16777730;
            } else if ("item_welcome_message".equals(item)) {
                return 16785411;
            } else if ("item_forum_feed_gallery".equals(item)) {
                return 16777475;
            } else if ("item_inbox".equals(item)) {
                return 16777732;
            } else if ("item_notification".equals(item)) {
                return 16777735;
            } else if ("item_currently_online".equals(item)) {
                return 16777745;
            } else if ("item_quick_action".equals(item)) {
                return 16781315;
            } else if ("vip_subscription_ads".equals(item)) {
                return 16781316;
            } else if ("item_vip_ads".equals(item)) {
                return 16785415;
            } else if ("personalize_tapatalk".equals(item)) {
                return 16781318;
            }
        } else {
            if (item instanceof FeedLoader.ForumsCard) {
                return 16777474;
            } else if (item instanceof BlogListItem) {
                // Topic and blog rows carry their own card type, which onCreateViewHolder and
                // onBindViewHolder detect through isTopicCardType.
                return ((BlogListItem) item).getCardType();
            } else if (item instanceof FollowFeedVM) {
                return 16781314;
            } else if (item instanceof FeedRecommendDataModel) {
                FeedRecommendDataModel model = (FeedRecommendDataModel) item;
                // Models are chosen by feed type: "trendinglist", "blogs" and "trend_tags" share
                // the feed items card, while an unlisted feed type goes to the base adapter.
                if ("recommend_forums".equals(model.getFeedType()))
                    return 16777473;
                else if ("people".equals(model.getFeedType()))
                    return 16777734;
                else if ("trendinglist".equals(model.getFeedType()))
                    return 16777479;
                else if ("blogs".equals(model.getFeedType()))
                    return 16777479;
                else if ("gallery".equals(model.getFeedType()))
                    return 16777475;
                else if ("trend_tags".equals(model.getFeedType()))
                    return 16777479;
                else if ("category".equals(model.getFeedType()))
                    return 16777476;
            } else if (item instanceof Topic) {
                return ((Topic) item).getCardType();
            } else if (item instanceof FeedLoader.PromptCard) {
                return 16781317;
            } else if (item instanceof FeedItem) {
                FeedItem f = (FeedItem) item;
                // FeedItem type 13 gives the notification card and 15 the gallery; 2, 3, 7, 8 and
                // 9 all use the feed items card. Other types go to the base adapter.
                if (f.getType() == 13) {
                    return 16777735;
                } else if (f.getType() == 3) {
                    return 16777479;
                } else if (f.getType() == 2) {
                    return 16777479;
                } else if (f.getType() == 15) {
                    return 16777475;
                } else if (f.getType() == 8) {
                    return 16777479;
                } else if (f.getType() == 9) {
                    return 16777479;
                } else if (f.getType() == 7) {
                    return 16777479;
                }
            }
        }
        // Ad placements and any unmatched row are typed by the base adapter.
        return super.getItemViewType(position);
    }

    public void setChatRoomCount(int count) {
        chatRoomCount = count;
    }

    /**
     * Empties the rows, destroys the ad manager's placements and resets the anchor, so the next
     * insertAds starts from a first slot again. The same manager instance is kept, and no notify
     * call is made.
     */
    public void clearItems() {
        getItemList().clear();
        getAdManager().destroy();
        adAnchorIndex = 0;
    }

    /**
     * Created once on first use for the "topic_list" placement and kept until the adapter goes
     * away; it is disabled when created.
     */
    public AdPlacementManager getAdManager() {
        if (adManager == null) {
            adManager = new AdPlacementManager(activity, forumStatus, "topic_list");
            adManager.setAdsDisabled(true);
        }
        return adManager;
    }

    /**
     * Each side-list getter creates an empty list on first call and never returns null.
     */
    public List<Subforum> getSubforums() {
        return subforums == null ? subforums = new ArrayList<>() : subforums;
    }

    public ArrayList<UserBean> getUserList() {
        return userList == null ? userList = new ArrayList<>() : userList;
    }

    public List<UserBean> getOnlineUsers() {
        return onlineUsers == null ? onlineUsers = new ArrayList<UserBean>() : onlineUsers;
    }

    public List<PrivateMessage> getPrivateMessages() {
        return privateMessages == null
                   ? privateMessages = new ArrayList<PrivateMessage>()
                   : privateMessages;
    }

    public ArrayList<Topic> getTopics() {
        return topicList == null ? topicList = new ArrayList<>() : topicList;
    }

    public List<NotificationData> getNotifications() {
        return notifications == null
                   ? notifications = new ArrayList<NotificationData>()
                   : notifications;
    }

    public List<UserBean> getRecommendedUsers() {
        return recommendedUsers == null ? recommendedUsers = new ArrayList<>() : recommendedUsers;
    }

    public List<Subforum> getSubscribedForums() {
        return subscribedForums == null ? subscribedForums = new ArrayList<>() : subscribedForums;
    }

    /**
     * The RecyclerView reference is kept only while attached, so getVisibleItem returns null after
     * detach.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * The item of the first row fully on screen, or null when the list shows none (or is not
     * laid out by a LinearLayoutManager).
     */
    public Object getVisibleItem() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return null;
        }
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager())
                           .findFirstCompletelyVisibleItemPosition();
        return position >= 0 && position < getItemCount() ? getItemList().get(position) : null;
    }

    /**
     * Ends a refresh of the list: its loading rows go.
     */
    public void stopRefreshing() {
        hideLoading();
    }

    /**
     * The adapter's rows, the same list as getItems.
     */
    public ArrayList<Object> getItemList() {
        return getItems();
    }

    /**
     * Another name for getItemList; both return the base adapter's items, so changes through
     * either show in both.
     */
    public ArrayList<Object> getDataList() {
        return getItems();
    }

    /**
     * Topic and blog cards carry one of the base adapter's card types.
     */
    public boolean isTopicCardType(int viewType) {
        return isCardType(viewType);
    }

    /**
     * The rows the base adapter builds itself: no-permission, header loading, bottom space and
     * ads.
     */
    public boolean isBaseViewType(int viewType) {
        return viewType == 1003
            || viewType == 1004
            || viewType == 2008
            || isAdType(viewType);
    }

    /**
     * Returns what setPersonalizeConfig stored, null until then.
     */
    public WelcomeMessage getPersonalizeConfig() {
        return personalizeConfig;
    }
}
