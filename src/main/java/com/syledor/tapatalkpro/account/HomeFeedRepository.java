/*
 * Builds the home feed for one forum. loadHomeFeed posts the forum id to the home feed service,
 * HomeFeedListener passes the reply to buildFeedItems, and the emitter receives the list of
 * sections. A JSON reply yields up to four sections in fixed order: notifications (only when at
 * least one item was kept), gallery, new articles and trending discussions. Any other reply yields
 * the same four sections as placeholders marked with a network error. The screen size read in the
 * constructor sizes the gallery entries.
 */
package com.syledor.tapatalkpro.account;

import android.content.Context;

import com.syledor.tapatalkpro.api.FeedLoader;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.parser.NotificationParser;
import com.syledor.tapatalkpro.directory.feed.view.vm.FeedGalleryVM;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.tapatalk.kontrolkalemicomforum.R;

import androidx.core.app.AppHelpers;
import app.shared.common.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeFeedRepository {
    private Context context;
    /**
     * screenWidth and screenHeight come from AppHelpers.getScreenSize at construction and are
     * passed to FeedGalleryVM to size gallery items; they are not refreshed later.
     */
    private int screenWidth;
    private int screenHeight;
    private TapatalkForum forum;

    // item types: 13 notifications, 15 gallery, 3 new articles, 2 trending discussions
    List<FeedItem> buildFeedItems(Object response) {
        List<FeedItem> feedItems = new ArrayList<>();
        if (response instanceof JSONObject) {
            int forumId = forum.getId();
            String title = context.getString(R.string.upper_notifications);
            Context childContext = context;
            JSONObject jsonObject = (JSONObject) response;
            List subItems = null;
            if (!StringUtils.isEmpty(jsonObject)) {
                List<NotificationData> datas = new ArrayList<>();
                JSONArray notificationArray = jsonObject.optJSONArray("notification");
                if (!StringUtils.isEmpty(notificationArray)) {

                    boolean enableSelf = PreferenceUtil.getPreferences(childContext).getBoolean(
                            "SelfNotification", true);

                    // At most five notifications are collected, and entries that fail to parse are
                    // skipped without counting toward that limit.
                    for (int i = 0; i < notificationArray.length(); i++) {
                        final JSONObject data = notificationArray.optJSONObject(i);

                        NotificationData notificationData = NotificationParser.parseNotificationData(childContext, data);
                        if (notificationData != null) {
                            final long time = notificationData.getTime();
                            // stop when even the first notification is 90 days old or more
                            if (datas.size() == 0 && System.currentTimeMillis()-time*1000L >= 3*30*24*3600*1000L) {
                                break;
                            }
                            datas.add(notificationData);
                        }
                        if (datas.size() >= 5) {
                            break;
                        }
                    }
                    // subItems stays null when "notification" is absent or empty, so the
                    // notifications section is then left out.
                    subItems = datas;
                }
            }

            FeedItem newItem = new FeedItem(13, forumId, title, subItems);
            // A user with no notifications gets no notifications card rather than an empty one.
            if (subItems != null && !subItems.isEmpty()) {
                feedItems.add(newItem);
            }

            // Each later section rereads forum.getId() and its own title string, so all sections
            // carry the same forum id.
            forumId = forum.getId();
            title = context.getString(R.string.upper_gallery);
            newItem = new FeedItem(15, forumId, title, null);

            int width = screenWidth;
            int height = screenHeight;
            int fId = forum.getId();
            List<FeedGalleryVM> vms = null;
            subItems = null;
            // With an empty JSON object the gallery section is still added, but its sub-items are
            // null rather than an empty list.
            if (!StringUtils.isEmpty(jsonObject)) {
                vms = FeedGalleryVM.optFeedGalleryVMListInForumFeed(jsonObject.optJSONArray("gallery"), width, height, fId);
                // Copied into a List<Object> so it fits the untyped subItems variable shared
                // across sections.
                subItems = new ArrayList<Object>(vms);
            }
            newItem.setSubItems(subItems);
            feedItems.add(newItem);

            forumId = forum.getId();
            title = context.getString(R.string.new_articles).toLowerCase();
            newItem = new FeedItem(3, forumId, title, null);
            // Unlike the gallery, articles and trending topics skip the emptiness check, so
            // FeedLoader receives the object as is.
            subItems = FeedLoader.parseBlogs(jsonObject);
            newItem.setSubItems(subItems);
            feedItems.add(newItem);

            forumId = forum.getId();
            title = context.getString(R.string.trending_discussion_upper);
            newItem = new FeedItem(2, forumId, title,
                    null);
            subItems = FeedLoader.parseTrendingTopics(context, jsonObject);
            newItem.setSubItems(subItems);

            feedItems.add(newItem);

        } else {
            // Any response that is not a JSONObject, including null, gets the same four section
            // types with only their titles set.
            List<FeedItem> items = feedItems;
            int forumId = forum.getId();
            String title = null;
            FeedItem newItem = new FeedItem(13, forumId, title);
            newItem.setTitle(context.getString(R.string.upper_notifications));
            items.add(newItem);

            forumId = forum.getId();
            title = null;
            newItem = new FeedItem(15, forumId, title);
            newItem.setTitle(context.getString(R.string.upper_gallery));
            items.add(newItem);

            forumId = forum.getId();
            title = null;
            newItem = new FeedItem(3, forumId, title);
            newItem.setTitle(context.getString(R.string.new_articles).toLowerCase());
            items.add(newItem);

            forumId = forum.getId();
            title = null;
            newItem = new FeedItem(2, forumId, title);
            newItem.setTitle(context.getString(R.string.trending_discussion_upper));
            items.add(newItem);

            // Every placeholder is flagged as not loaded and given the network_error string.
            for (FeedItem item : items) {
                item.setLoaded(false);
                item.setErrorMessage(context.getString(R.string.network_error));
            }
        }
        return feedItems;
    }

    public HomeFeedRepository(Context context, TapatalkForum forum) {
        this.context = context.getApplicationContext();
        // Uses the context passed in, not the stored application context; index 0 is width and
        // index 1 is height.
        int[] screenSize = AppHelpers.getScreenSize(context);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        this.forum = forum;
    }

    public Observable<List<FeedItem>> loadHomeFeed(final String fid) {
        // Emitter-based create with BUFFER backpressure; the request starts on subscription, on
        // the io scheduler. No observeOn is applied, so items arrive on whatever thread
        // NetworkClient calls HomeFeedListener on.
        return Observable.create(new Action1<Emitter<List<FeedItem>>>() {
            @Override
            public void call(Emitter<List<FeedItem>> emitter) {
                NetworkClient client = new NetworkClient(context);
                HashMap params = StringHelper.baseParams(context);
                // fid is the only request-specific parameter; the rest come from
                // StringHelper.baseParams.
                params.put("fid", fid);
                client.setTimeout(10L);
                client.requestAsync("https://service.forumhub.example/api/home_feed", params, new HomeFeedListener(HomeFeedRepository.this, emitter));
            }
        }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io());
    }

}
