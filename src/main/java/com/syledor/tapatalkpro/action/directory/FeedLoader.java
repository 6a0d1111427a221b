/*
 * Builds the items shown on the home feed: a fixed set of header cards, then pages of feed entries
 * fetched from the server. loadHomeCards and loadFeedPage each return an Observable whose work
 * runs on subscription, so each subscribe rebuilds the cards or sends a new request. A page's JSON
 * goes to FeedResponseHandler, which calls back into parseFeed to turn entries into typed items. A
 * card is hidden while its preference timestamp is less than thirty days old, as checked by
 * shouldShowCard.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import app.base.BaseActivity;
import app.common.text.outline.StringHelper;

import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.feed.view.vm.FollowFeedVM;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class FeedLoader {

    /**
     * Reused by every loadHomeCards call, which clears and refills its forums list and adds this
     * same instance to the card list.
     */
    public ForumsCard forumCardData = new ForumsCard();
    BaseActivity activity;

    public FeedLoader(BaseActivity activity) {
        this.activity = activity;
    }


    /**
     * Returns null when the topics array is missing or empty, or when any exception is thrown
     * during parsing. Otherwise unreadCount and lastPage come from the top level, and items are
     * built from the entries in order. Each item is the string personalize_tapatalk, a
     * FollowFeedVM result, a FeedRecommendDataModel or a Topic.
     */
    public FeedResult parseFeed(JSONObject json) {
        FeedResult feedResult = new FeedResult();
        try {
            JsonConfigReader reader = new JsonConfigReader(json);

            feedResult.unreadCount = reader.getInt("unread_count", JsonConfigReader.defaultInt);

            JSONArray array = reader.getJSONArray("topics", JsonConfigReader.defaultArray);
            feedResult.lastPage = reader.getBoolean("last_page", false);

            if (array == null || array.length() == 0) {
                return null;
            }

            // Remembers forum lookups by id for this parse, so topics from the same forum load it
            // from the repository once.
            SparseArray<TapatalkForum> lite_mode_cache = new SparseArray<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                JsonConfigReader objReader = new JsonConfigReader(object);
                // Uses feed_score when present and falls back to timestamp. The value both filters
                // out stale entries and becomes the paging cursor.
                int score = objReader.hasKey("feed_score")
                        ? objReader.getInt("feed_score", JsonConfigReader.defaultInt)
                        : objReader.getInt("timestamp", JsonConfigReader.defaultInt);

                if (androidx.core.app.AppHelpers.isFeedItemTooOld(score)) {
                    continue;
                }

                // Overwritten for each entry that passes the age check, even one that a later card
                // rule drops. The result therefore carries the score of the last such entry, and
                // loadFeedPage sends it back as feed_score.
                feedResult.feedScore = String.valueOf(score);

                String feed_type = objReader.getString("feed_type", "");
                if ("personalize_tapatalk".equals(feed_type)) {
                    if (shouldShowCard(activity, "show_feed_personalize_tapatalk_card")) {
                        Object runnable = "personalize_tapatalk";
                        feedResult.items.add(runnable);
                    }
                } else {
                    Object data = null;
                    // loading card
                    if ("follows_forum_feed".equals(feed_type)) {
                        data = FollowFeedVM.create(activity, object);
                    } else if ("trendinglist".equals(feed_type)) {
                        FeedRecommendDataModel bean = FeedRecommendDataModel.parseData(activity, object, json);
                        if (bean == null) continue;
                        // Trending, blog and gallery cards add the forum id to the preference key,
                        // so each forum's card is hidden on its own. A null parse or a hidden card
                        // drops the entry.
                        if (shouldShowCard(activity, "show_feed_forum_trending_card" + bean.getForumID())) {
                            data = bean;
                        } else {
                            continue;
                        }
                    } else if ("trend_tags".equals(feed_type)) {
                        FeedRecommendDataModel bean = FeedRecommendDataModel.parseData(activity, object, json);
                        if (bean == null) continue;
                        if (shouldShowCard(activity, "show_feed_google_trending_card")) {
                            data = bean;
                        } else {
                            continue;
                        }
                    } else if ("recommend_forums".equals(feed_type)) {
                        FeedRecommendDataModel bean = FeedRecommendDataModel.parseData(activity, object, json);
                        if (bean == null) continue;
                        if (shouldShowCard(activity, "show_feed_recommend_forums_card")) {
                            data = bean;
                        } else {
                            continue;
                        }
                    } else if ("category".equals(feed_type)) {
                        // Category cards have no display check and are kept whenever they parse.
                        FeedRecommendDataModel bean = FeedRecommendDataModel.parseData(activity, object, json);
                        if (bean == null) continue;
                        data = bean;
                    } else if ("blogs".equals(feed_type)) {
                        FeedRecommendDataModel bean = FeedRecommendDataModel.parseData(activity, object, json);
                        if (bean == null) continue;
                        if (shouldShowCard(activity, "show_feed_new_articles_card" + bean.getForumID())) {
                            data = bean;
                        } else {
                            continue;
                        }
                    } else if ("gallery".equals(feed_type)) {
                        FeedRecommendDataModel bean = FeedRecommendDataModel.parseData(activity, object, json);
                        if (bean == null) continue;
                        if (shouldShowCard(activity, "show_feed_gallery_card" + bean.getForumID())) {
                            data = bean;
                        } else {
                            continue;
                        }
                    } else {
                        // topic card
                        Topic topic = androidx.core.app.AppHelpers.createTopic(activity, object);
                        // Any other feed_type is treated as a topic. Topics that fail to parse or
                        // have thumb type 2 are dropped.
                        if (topic == null) continue;
                        if (topic.getThumbType() == 2) continue;

                        // Lite mode is set only when the topic maps to a positive forum id. A
                        // forum that cannot be loaded counts as not lite.
                        int forumId = StringUtils.toForumId(topic.getTapatalkForumId());
                        if (forumId > 0) {
                            TapatalkForum forum = lite_mode_cache.get(forumId);
                            if (forum == null) {
                                forum = ForumRepository.loadForum(forumId);
                                lite_mode_cache.put(forumId, forum);
                            }
                            topic.setLiteMode(forum != null && forum.isLiteMode());
                        }
                        data = topic;
                    }


                    feedResult.items.add(data);
                }
            }

            return feedResult;

        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Returns false only when the stored timestamp is non-zero, earlier than now, and less than
     * thirty days (2,592,000,000 ms) old. A value ten days old hides the card. A value thirty-one
     * days old, a future value, a missing key read as 0, or a failed preference read all show it.
     */
    public static boolean shouldShowCard(BaseActivity activity, String key) {
        boolean display = true;
        long currentTime = System.currentTimeMillis();
        long time = 0;
        try {
            time = PreferenceUtil.getPreferences(activity).getLong(key, 0L);
        } catch (Exception ignored) {
        }

        if (time != 0 && currentTime > time && ((currentTime - time) < (1000L * 60 * 60 * 24 * 30))) {
            display = false;
        }
        return display;
    }

    /**
     * Guests get registration and non-guest users with an unverified email get confirm_email, each
     * unless its preference flag is false. An empty string means no prompt card.
     */
    private String getPromptType () {
        String promptType = "";
        UserSession session = UserSession.getCurrent();
        SharedPreferences prefs = PreferenceUtil.getPreferences(activity);
        if (session.isGuest()) {
            if (prefs.getBoolean("show_feed_signup_card", true)) {
                promptType = "registration";
            }
        } else {
            if (!session.isEmailVerified() && prefs.getBoolean("show_feed_confirm_email_card", true)) {
                promptType = "confirm_email";
            }
        }

        return promptType;
    }

    /**
     * Emits one list and then completes. The list holds, in order, the space and quick-action
     * markers, the forums card filled with a limit of 30, an optional prompt card and an optional
     * welcome marker.
     */
    public Observable<ArrayList> loadHomeCards() {
        return Observable.create(new Action1<Emitter<ArrayList>>() {
            @Override
            public void call(Emitter<ArrayList> result) {
                ArrayList feeds = new ArrayList<>();

                // space
                feeds.add("item_space");

                // quick action
                feeds.add("item_quick_action");

                // forums card
                ForumManager fm = new ForumManager();
                ArrayList<TapatalkForum> follow = fm.getForumsWithLimit(activity, 30);
                forumCardData.forums.clear();
                forumCardData.forums.addAll(follow);
                feeds.add(forumCardData);

                // registration or confirm email card
                String promptType = getPromptType();
                if (StringUtils.isNotEmpty(promptType)) {
                    feeds.add(new PromptCard(promptType));
                }

                // loading welcome card
                SharedPreferences preferences = PreferenceUtil.getPreferences(activity);
                // The welcome card needs both the close-time check and a show count of at most 5.
                // Counts 0 through 5 pass and are stored as 1 through 6, so it appears at most six
                // times.
                boolean shouldShowAfterCloseCard = shouldShowCard(activity, "feed_welcomecard_close_time");
                int shownTimes = preferences.getInt("FEED_WELCOME_CARD_SHOW_TIMES", 0);
                if (shouldShowAfterCloseCard && shownTimes <= 5) {
                    feeds.add("item_welcome");
                    preferences.edit().putInt("FEED_WELCOME_CARD_SHOW_TIMES", ++shownTimes).apply();
                }

                VipPurchaseManager.isVipAvailable();

                result.onNext(feeds);

                result.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Adds the joined forum ids as fid, fid_hint as dismiss_fid, and the page number to the URL.
     * feed_score is added only after page 1 and only when it is non-empty, so the first page has
     * no cursor.
     */
    public Observable<FeedResult> loadFeedPage(ArrayList<String> forumIdList, String fid_hint, final int pageNum, final String feedScore) {
        return Observable.create(new Action1<Emitter<FeedResult>>() {
            @Override
            public void call(Emitter<FeedResult> result) {
                Context context = activity;
                String forumIds = StringUtils.join(forumIdList);
                String forumIdOfCurrentUserInput = fid_hint;

                String url = BaseUrls.buildUrlWithDefaults(context, "http://apis.forumhub.example/api/feed/list");

                if (!StringUtils.isEmpty(forumIds)) {
                    url = StringHelper.concat(url, "&fid=", forumIds);
                }

                if (!StringUtils.isEmpty(forumIdOfCurrentUserInput)) {
                    url = StringHelper.concat(url, "&dismiss_fid=", forumIdOfCurrentUserInput);
                }

                url = StringHelper.builderOf(url, "&page=").append(pageNum).toString();

                if (pageNum != 1 && !StringUtils.isEmpty(feedScore)) {
                    if (!StringUtils.isEmpty(feedScore)) {
                        url = StringHelper.builderOf(url, "&feed_score=").append(feedScore).toString();
                    }
                }

                NetworkClient networkClient = new NetworkClient(activity);
                networkClient.post(url, new FeedResponseHandler(FeedLoader.this, result));
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * unreadCount and lastPage describe the whole response. feedScore stays null when no entry
     * passes the age check.
     */
    public static class FeedResult {
        public int unreadCount;
        public String feedScore;
        public boolean lastPage;
        public ArrayList items = new ArrayList<>();

        public FeedResult() {
            new ArrayList<>();
        }
    }

    public static class PromptCard {
        public String promptType;

        public PromptCard(String promptType) {
            this.promptType = promptType;
        }
    }

    /**
     * Any two ForumsCard instances are equal whatever their forums are. A ForumsCard is never
     * equal to null or to another type.
     */
    public static class ForumsCard {
        public ArrayList<TapatalkForum> forums = new ArrayList<>();

        @Override
        public boolean equals (Object obj) {
            if (obj == null || !(obj instanceof ForumsCard)) {
                return false;
            }

            return true;
        }
    }
}
