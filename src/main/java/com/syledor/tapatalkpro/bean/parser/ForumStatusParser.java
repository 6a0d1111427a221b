/*
 * Converts a decoded forum response map into a TopicFeedState, serving as the parse step of an
 * OkHttp config. Scalar values are read through MapConfigReader with defaults, and prefixes are
 * kept as raw maps when they carry a non-empty string prefix_id. Each entry under topics becomes a
 * Topic bean, decorated with display strings and with the forum id and version from the
 * ForumStatus given at construction. Any input that is not a HashMap yields null.
 */
package com.syledor.tapatalkpro.bean.parser;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.LocalSubscribeTopic;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.xml.TopicFeedState;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.okhttp.OkHttpConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class ForumStatusParser implements OkHttpConfig<TopicFeedState> {

    /**
     * Supplies the local subscription lookup and the forum id and version stamped onto each parsed
     * topic. It is dereferenced for every topic that parses, so it needs to be non-null whenever
     * topics are present.
     */
    private ForumStatus forumStatus;

    public ForumStatusParser(ForumStatus forumStatus) {
        this.forumStatus = forumStatus;
    }

    @Override
    public TopicFeedState parse(Object object) {
        // instanceof already fails for null, so both a null and a non-map object fall through to
        // return null.
        if (object != null && object instanceof HashMap) {
            TopicFeedState topicFeedState = new TopicFeedState();
            HashMap<?, ?> resultMap = (HashMap<?, ?>) object;
            MapConfigReader mapConfig = new MapConfigReader(resultMap);
            boolean result = mapConfig.getBoolean("result", MapConfigReader.defaultBoolean);
            int result_reason = mapConfig.getInt("result_reason", MapConfigReader.defaultInt);
            String result_text = mapConfig.getString("result_text", "");
            int topic_total_num = mapConfig.getInt("total_topic_num", MapConfigReader.defaultInt);
            String searchid = mapConfig.getString("search_id", "");
            boolean can_post = mapConfig.getBoolean("can_post", MapConfigReader.defaultBoolean);
            boolean can_upload = mapConfig.getBoolean("can_upload", MapConfigReader.defaultBoolean);
            boolean can_create_poll = mapConfig.getBoolean("can_create_poll", MapConfigReader.defaultBoolean);
            boolean require_prefix = mapConfig.getBoolean("require_prefix", MapConfigReader.defaultBoolean);
            // Response fields are placed into feed-state slots as written here: result_text
            // becomes the feed type, total_topic_num the position, search_id the page token, and
            // can_post, can_upload, can_create_poll and require_prefix go to hasMore, loading,
            // refreshing and loaded.
            topicFeedState.setFeedType(result_text);
            topicFeedState.setPosition(topic_total_num);
            topicFeedState.setPageToken(searchid);
            topicFeedState.setHasMore(can_post);
            topicFeedState.setLoading(can_upload);
            topicFeedState.setRefreshing(can_create_poll);
            topicFeedState.setLoaded(require_prefix);
            if (resultMap.containsKey("prefixes")) {
                // A prefix entry is kept only if it is a map whose prefix_id is a non-empty
                // String. For example, a prefix_id of "7" is added, while a numeric 7 or "" is
                // dropped.
                Object[] prefixObjArray = (Object[]) resultMap.get("prefixes");
                for (int i = 0; i < prefixObjArray.length; i++) {
                    if (prefixObjArray[i] instanceof HashMap) {
                        HashMap<?, ?> o_map = (HashMap<?, ?>) prefixObjArray[i];
                        if (o_map.containsKey("prefix_id")) {
                            Object prefix_id_object = o_map.get("prefix_id");
                            if (prefix_id_object instanceof String) {
                                String prefix_id = (String) prefix_id_object;
                                if (!StringUtils.isEmpty(prefix_id)) {
                                    topicFeedState.getItems().add((HashMap<String, Object>) o_map);
                                }
                            }
                        }
                    }
                }
            }
            Object[] resultItemsObjArray = (Object[]) resultMap.get("topics");

            // Without a topics array the topic list is never set, so the state keeps whatever
            // TopicFeedState starts with.
            if (resultItemsObjArray != null) {
                ArrayList<Topic> topicList = new ArrayList<>();
                for (Object o : resultItemsObjArray) {
                    Topic topic = Topic.createTopicBean((HashMap<?, ?>) o, TapatalkApp.getInstance().getApplicationContext());
                    // createTopicBean may return null for an entry, and that entry is skipped
                    // without affecting the others.
                    if (topic != null) {
                        // A locally stored subscription marks the topic as subscribed
                        if (!topic.isSubscribe()) {
                            LocalSubscribeTopic localSubscribeTopic = forumStatus.tapatalkForum.getLocalSubscribeTopic(topic.getId());
                            // A stored record flagged as unsubscribed does not mark the topic. A
                            // subscribed flag that came from the server is never cleared here.
                            if (localSubscribeTopic != null && !localSubscribeTopic.isUnsubscribed()) {
                                topic.setSubscribe(true);
                            }
                        }
                        topic.setDisplayUsername(TopicFeedState.getFeedDisplayName(topic));
                        // Reply and view counts are turned into display strings once, at parse
                        // time, and stored on the topic.
                        topic.setDisplayReplyNumber(AppHelpers.formatCount(topic.getReplyCount()));
                        topic.setDisplayViewNumber(AppHelpers.formatCount(topic.getViewCount()));
                        topic.setTapatalkForumId(forumStatus.getForumId());
                        topic.setForumVersion(forumStatus.getVersion());
                        topicList.add(topic);
                    }
                }
                topicFeedState.setTopics(topicList);
            }
            return topicFeedState;
        }
        return null;
    }
}
