/*
 * Fetches a forum's feed and parses the JSON into a FeedPage. The page holds a mixed item list,
 * the plain topics, a score taken from the last entry, recommended forums and a last-page flag.
 * loadFeedObservable hands the response to an emitter-based handler on the IO scheduler, while
 * loadFeed parses in the callback's convert step and reports through a listener. Parsing a page
 * also writes subforum image lists into cached subforum records. The static helpers parseBlogs and
 * parseTrendingTopics return at most five items each, and return an empty list when the first kept
 * item is too old.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.FeedPage;
import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.directory.feed.view.vm.FollowFeedVM;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedLoader {
    /**
     * The listener receives null when the response is not a JSONObject or has no topics array.
     */
    public interface FeedListener {
        void onFeedLoaded(FeedPage feed);
    }

    Context context;
    /**
     * Each loadFeed call overwrites this field, and it is read when the response arrives, so a
     * pending response reaches the most recent listener.
     */
    private FeedListener listener;

    public FeedLoader(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public Observable<FeedItem> loadFeedObservable(final int tapatalkForumId, final int module, final long score) {
        return Observable.create(new Action1<Emitter<FeedItem>>() {
            @Override
            public void call(Emitter<FeedItem> emitter) {
                // forumFeedUrl places score in the request URL, next to the forum id and module.
                String url = ServiceUrls.forumFeedUrl(context, tapatalkForumId, module, score);
                NetworkClient client = new NetworkClient(context);
                // Because of subscribeOn(Schedulers.io()), URL building and the start of the
                // request run on an IO thread for each subscription.
                client.get(url, new EmitterResponseHandler(FeedLoader.this, tapatalkForumId, emitter));
            }
        }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io());
    }

    public void loadFeed(final int tapatalkForumId, final int module, final long score, FeedListener listener) {
        // When context is null, this returns without a request and without calling the listener.
        if (context == null) return;
        this.listener = listener;
        String url = ServiceUrls.forumFeedUrl(context, tapatalkForumId, module, score);
        NetworkClient client = new NetworkClient(context);
        client.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public Object convert(Object raw) {
                // Only a JSONObject response is parsed; any other raw type becomes null, and
                // onSuccess passes that null on to the listener.
                return raw instanceof JSONObject ? parseFeedPage((JSONObject) raw, tapatalkForumId) : null;
            }

            @Override
            public void onSuccess(Object response) {
                FeedPage page = (FeedPage) response;
                // The listener is looked up at delivery time rather than captured, so it may
                // differ from the one passed to this call.
                if (FeedLoader.this.listener != null) {
                    if (page == null) {
                        FeedLoader.this.listener.onFeedLoaded(null);
                    } else {
                        FeedLoader.this.listener.onFeedLoaded(page);
                    }
                }
            }
        });
    }

    /**
     * Returns null when resultObj is null or has no topics array. Otherwise each topic entry is
     * routed by its feed_type, and the remaining sections are read from the same object.
     */
    FeedPage parseFeedPage(JSONObject resultObj, int tapatalkForumId) {
        ArrayList<Object> objects = new ArrayList<>();
        ArrayList<Topic> topics = new ArrayList<>();
        if (resultObj == null) return null;
        resultObj.optInt("unread_count", 0);
        // last_page defaults to false when the key is absent.
        boolean isLastPage = resultObj.optBoolean("last_page", false);
        JSONArray topicArray = resultObj.optJSONArray("topics");
        if (topicArray == null) return null;
        // This stays 0 for an empty topics array, because only the last entry sets it.
        long topicScore = 0;
        for (int ti = 0; ti < topicArray.length(); ti++) {
            JSONObject topicObject = topicArray.optJSONObject(ti);
            String feedType = new JsonConfigReader(topicObject).getString("feed_type", "");
            // Follow-feed entries become view models, people entries are parsed with the whole
            // result object, and every other type becomes a Topic.
            if ("follows_forum_feed".equals(feedType)  || "follows_subforum_feed".equals(feedType)) {
                FollowFeedVM followFeedVM = FollowFeedVM.create(context, topicObject);
                objects.add(followFeedVM);
            } else if ("people".equals(feedType)) {
                FeedRecommendDataModel model = FeedRecommendDataModel.parseData(context, topicObject, resultObj);
                objects.add(model);
            } else {
                Topic topic = Topic.createTopicBean(context, topicObject);
                objects.add(topic);
                // Entries of the listed types go into the item list only. Any other type,
                // including an empty feed_type, also goes into topics. For example, "blogs" is not
                // added to topics, while "" is.
                switch (feedType) {
                    case "category":
                    case "trend_tags":
                    case "subforum":
                    case "recommend_sub_forums":
                    case "blogs":
                    case "trendinglist":
                    case "personalize_tapatalk":
                    case "chat_room":
                        break;
                    default:
                        topics.add(topic);
                        break;
                }
            }
            // The score comes from the last entry's feed_score, or from its timestamp when
            // feed_score is missing or 0. For example, {feed_score: 0, timestamp: 1700} gives
            // 1700.
            if (ti == topicArray.length() - 1) {
                topicScore = topicArray.optJSONObject(ti).optLong("feed_score", 0);
                if (topicScore == 0) {
                    topicScore = topicArray.optJSONObject(ti).optLong("timestamp", 0);
                }
            }
        }

        FeedPage feedPage = new FeedPage();
        feedPage.setItems(objects);
        feedPage.setLastScore(topicScore);
        ArrayList<Subforum> subforums = null;
        // Subforums are looked up under "subforum", falling back to "recommend_sub_forums", as
        // arrays keyed by the forum id in text form; for id 42, the key "42" is read.
        if (!StringUtils.isEmpty(resultObj)) {
            subforums = new ArrayList<>();
            JSONObject subforumObjs = resultObj.optJSONObject("subforum");
            if (subforumObjs == null) {
                subforumObjs = resultObj.optJSONObject("recommend_sub_forums");
            }
            if (subforumObjs != null) {
                JSONArray subforumObj = subforumObjs.optJSONArray(String.valueOf(tapatalkForumId));
                if (subforumObj != null) {
                    for (int subi = 0; subi < subforumObj.length(); subi++) {
                        Subforum sub = null;
                        JSONObject subforumObject = subforumObj.optJSONObject(subi);
                        // Non-object entries are skipped and add nothing to the list.
                        if (subforumObject == null) {
                            continue;
                        } else {
                            JsonConfigReader reader = new JsonConfigReader(subforumObject);
                            sub = new Subforum();
                            sub.setSubforumId(reader.getString("forum_id", ""));
                            sub.setName(reader.getString("forum_name", ""));
                            sub.setLogoUrl(reader.getString("logo_url", ""));
                            sub.setUrl(reader.getString("url", ""));
                            sub.setIsSubOnly(reader.getBoolean("sub_only", JsonConfigReader.defaultBoolean));
                            sub.setIsProtected(reader.getBoolean("is_protected", JsonConfigReader.defaultBoolean));
                            sub.setSubscribe(reader.getBoolean("is_subscribed", JsonConfigReader.defaultBoolean));
                            sub.setParentForumName(reader.getString("parent_forum_name", ""));
                            JSONArray images = reader.getJSONArray("images", (JSONArray) null);
                            // Only a non-empty images array is stored, as its JSON text. If a
                            // cached subforum with the same forum id and subforum id exists, its
                            // image string is replaced and saved in a transaction, so parsing has
                            // a database side effect.
                            if (images != null && images.length() > 0) {
                                sub.setImagesJSONArrayString(images.toString());

                                Subforum temp = DaoManager.getSubforumDao().findSubforum(tapatalkForumId,sub.getSubforumId());
                                if (temp != null) {
                                    temp.setImagesJSONArrayString(sub.getImagesJSONArrayString());
                                    DaoManager.getSubforumDao().insertOrReplaceInTx(temp);
                                }
                            }
                        }
                        if (sub != null) {
                            subforums.add(sub);
                        }

                    }
                }
            }
        }
        parseTrendingTopics(context, resultObj);
        parseBlogs(resultObj);
        ArrayList<TapatalkForum> recommendForums = null;
        if (!StringUtils.isEmpty(resultObj)) {
            recommendForums = new ArrayList<>();
            JSONArray forums = resultObj.optJSONArray("recommend_forums");
            // The field is null when the recommend_forums array is missing or empty; otherwise
            // there is one TapatalkForum per entry, in array order.
            if (StringUtils.isEmpty(forums))
                recommendForums = null;
            else {
                for (int i = 0; i < forums.length(); i++) {
                    TapatalkForum tapatalkForum = TapatalkForum.getForum(forums.optJSONObject(i));
                    recommendForums.add(tapatalkForum);
                }
            }
        }
        feedPage.setRecommendForums(recommendForums);
        feedPage.setLastPage(isLastPage);
        feedPage.setTopics(topics);
        return feedPage;
    }

    /**
     * Returns null for an empty feed or an empty blogs array. Otherwise it walks the blogs in
     * order and keeps up to five non-null items. If the first kept blog is 180 days old or older,
     * it returns an empty list.
     */
    public static ArrayList<BlogListItem> parseBlogs(JSONObject feed) {
        if (StringUtils.isEmpty(feed)) return null;
        ArrayList<BlogListItem> blogs = new ArrayList<>();
        JSONArray blogArray = feed.optJSONArray("blogs");
        if (StringUtils.isEmpty(blogArray)) return null;
        else {
            for (int i = 0; i < blogArray.length(); i++) {
                BlogListItem blog = AppHelpers.createBlogItem(blogArray.optJSONObject(i));
                if (blog != null) {
                    // The timestamp is read as seconds, which is why it is multiplied by 1000
                    // before being compared with currentTimeMillis.
                    long time = Long.parseLong(blog.getTimeStamp());
                    long curTime = System.currentTimeMillis();
                    // 180*24*60*60 is 15,552,000 and still fits in an int, and the trailing 1000L
                    // turns the product into 15,552,000,000 ms without overflow. The age test
                    // applies only while the list is empty, so old blogs after a fresh first one
                    // are still kept.
                    if (blogs.size() == 0 && curTime - time * 1000 >= 180 * 24 * 60 * 60 * 1000L)
                        return blogs;
                    blogs.add(blog);
                }
                // Null items do not raise the count, so up to five real blogs are collected even
                // when some entries fail to parse.
                if (blogs.size() >= 5)
                    break;
            }
        }
        return blogs;
    }

    /**
     * Reads resultObj.trending.topics and keeps only entries whose feed_type is "trending", up to
     * five. It returns an empty list when the first kept topic is 14 days old or older.
     */
    public static ArrayList<Object> parseTrendingTopics(Context context, JSONObject resultObj) {
        if (StringUtils.isEmpty(resultObj))
            return null;
        ArrayList<Object> itemList = new ArrayList<>();
        try {
            JSONObject trendingObj = resultObj.optJSONObject("trending");
            // If the trending object is missing, optJSONObject gives null and this call throws
            // inside the try, so the method returns the empty itemList.
            JSONArray trendingTopics = trendingObj.optJSONArray("topics");
            if (StringUtils.isEmpty(trendingTopics)) {
                return null;
            } else {
                for (int i = 0; i < trendingTopics.length(); i++) {
                    JSONObject topicObject =  trendingTopics.optJSONObject(i);
                    String feedType = new JsonConfigReader(topicObject).getString("feed_type", "");
                    if ("trending".equals(feedType)) {
                        Topic trendingTopic = Topic.createTopicBean(context, topicObject);
                        if (trendingTopic != null) {
                            long time = trendingTopic.getTimeStamp();
                            long curTime = System.currentTimeMillis();
                            // 14*24*60*60*1000L is 1,209,600,000 ms. The timestamp is in seconds,
                            // and the test applies only before the first topic is added.
                            if (itemList.size() == 0 && curTime - time * 1000 >= 14 * 24 * 60 * 60 * 1000L) {
                                return itemList;
                            }
                            itemList.add(trendingTopic);
                        }
                    }
                    if (itemList.size() >= 5) {
                        return itemList;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }
}
