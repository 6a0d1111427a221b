/*
 * Builds an Observable over the user's history feed. The request runs on each subscription, and
 * each run issues its own fetch with a TopicListParser that gets this fetcher and the emitter.
 * parseTopic and parseBlogItem map feed JSON objects to Topic and BlogListItem beans. Absent keys
 * fall back to empty strings or JsonConfigReader defaults.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;
import common.text.builder.helper.StringHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class UserHistoryFetcher {
    private Context context;

    public Observable<List<Object>> fetchHistory(final long dateline) {
        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.forumapp.example/api/user/history");
        // A dateline of 0 adds no dateline parameter. per_page is fixed at 30 for every request.
        if (dateline != 0) {
            url = url + "&dateline=" + dateline;
        }
        final String url_ = StringHelper.concatInt(url, "&per_page=", 30);
        return Observable.create(new Action1() {
            @Override
            public void call(Object o) {
                Emitter emitter = (Emitter) o;
                // The NetworkClient is created inside the action, so each subscription sends a
                // fresh request with the same URL.
                new NetworkClient(context).fetch(url_, new TopicListParser(UserHistoryFetcher.this, emitter));
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public Topic parseTopic(JSONObject item) throws JSONException {
        JsonConfigReader config = new JsonConfigReader(item);
        Topic topic = new Topic();

        topic.setForumId(config.getString("forum_id", ""));
        topic.setId(config.getString("topic_id", ""));
        topic.setTitle(config.getString("topic_title", ""));
        topic.setPrefix(config.getString("prefix", ""));
        topic.setAuthorId(config.getString("topic_author_id", ""));
        topic.setAuthorName(config.getString("topic_author_name", ""));
        topic.setIconUrl(config.getString("icon_url", ""));
        topic.setReplyCount(config.getInt("reply_number", JsonConfigReader.defaultInt));
        // timestamp and dateline are read as ints here, while parseBlogItem reads dateline as a
        // long and timestamp as a string.
        topic.setTimeStamp(config.getInt("timestamp", JsonConfigReader.defaultInt));
        topic.setShortContent(config.getString("short_content", ""));

        // The fname and furl reads below overwrite these two values when those keys are present,
        // and keep them when those keys are absent.
        topic.setForumName(config.getString("forum_name", ""));
        topic.setForumUrl(config.getString("url", ""));
        topic.setPostId(config.getString("post_id", ""));
        topic.setTopicImgUrl(config.getString("topic_image", ""));
        topic.setForumName(config.getString("fname", config.getString("forum_name", "")));
        topic.setForumUrl(config.getString("furl", config.getString("url", "")));
        topic.setTapatalkForumId(config.getString("fid", ""));
        // This field takes fname only and is empty when the key is absent, unlike the forum name
        // above, which falls back to forum_name.
        topic.setTapatalkForumName(config.getString("fname", ""));
        topic.setForumLogoUrl(config.getString("flogo", ""));
        topic.setForumVersion(config.getString("fversion", ""));
        topic.setApproved(config.getBoolean("is_approved", JsonConfigReader.defaultBoolean));
        topic.setThumbCount(config.getInt("thumb_count", JsonConfigReader.defaultInt));
        topic.setThumbType(config.getInt("thumb_type", JsonConfigReader.defaultInt));
        topic.setDateLine(config.getInt("dateline", JsonConfigReader.defaultInt).intValue());
        return topic;
    }

    public BlogListItem parseBlogItem(JSONObject item) throws JSONException {
        BlogListItem blogItem = new BlogListItem();
        JsonConfigReader config = new JsonConfigReader(item);
        blogItem.setAvatar(config.getString("author_avatar",""));
        blogItem.setBlogId(config.getString("blog_id",""));
        blogItem.setBlogTitle(config.getString("title",""));
        blogItem.setTapatalkForumId(config.getString("fid",""));
        // dateline defaults to 0L, and timestamp is kept as the raw string rather than parsed as a
        // number.
        blogItem.setDateline(config.getLong("dateline",0L));
        blogItem.setUserName(config.getString("author_name",""));
        blogItem.setUserId(config.getString("author_id",""));
        blogItem.setCmsUrl(config.getString("cms_url",""));
        blogItem.setContent(config.getString("content",""));
        blogItem.setTimeStamp(config.getString("timestamp",""));
        return blogItem;
    }

    public UserHistoryFetcher(Context context) {
        // Only the application context is stored, so the fetcher does not keep an activity alive.
        // The given context must be non-null.
        this.context = context.getApplicationContext();
    }
}
