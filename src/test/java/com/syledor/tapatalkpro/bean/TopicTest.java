/*
 * Feeds Topic.createTopicBean hand-built maps and a JSON object and checks the resulting Topic,
 * with no server involved. The two-argument form reads a topic-list entry, the form with a
 * ForumStatus also links the topic to that status's forum, and the Context/JSONObject form reads a
 * directory feed entry.
 */
package com.syledor.tapatalkpro.bean;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Topic.createTopicBean over XML-RPC maps as the parser hands them over: text as base64 bytes,
 * times as Dates, flags as Booleans, with the post fields standing in for missing topic fields,
 * and a get_thread answer counting replies from total_post_num.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void topicListEntryFromXmlRpcMap() {
        // Values have mixed types: ids as String, reply_number as Integer but view_number as
        // String, is_closed as Boolean but new_post as the Integer 1, so each conversion path is
        // exercised.
        HashMap<String, Object> map = new HashMap<>();
        map.put("topic_id", "42");
        map.put("forum_id", "3");
        // UTF-8 bytes with umlauts and markup characters must come back unchanged, so the title is
        // decoded as UTF-8 and not HTML-escaped.
        map.put("topic_title", "Grüße & <hello>".getBytes(StandardCharsets.UTF_8));
        map.put("post_author_id", "7");
        map.put("post_author_name", "demo".getBytes());
        map.put("short_content", "first words".getBytes());
        // 1706688900000 ms as a Date becomes getLastReplyTime "1706688900": whole seconds, as a
        // String.
        map.put("post_time", new Date(1706688900000L));
        map.put("reply_number", 5);
        map.put("view_number", "12");
        map.put("is_closed", Boolean.TRUE);
        // The Integer 1 reads as true for getNewPost.
        map.put("new_post", 1);
        map.put("can_subscribe", Boolean.FALSE);

        Topic topic = Topic.createTopicBean(map, app);
        assertEquals("42", topic.getId());
        assertEquals("3", topic.getForumId());
        assertEquals("Grüße & <hello>", topic.getTitle());
        assertEquals("7", topic.getAuthorId());
        assertEquals("demo", topic.getAuthorName());
        assertEquals("first words", topic.getShortContent());
        assertEquals("1706688900", topic.getLastReplyTime());
        assertEquals(5, topic.getReplyCount());
        assertEquals(12, topic.getViewCount());
        assertTrue(topic.isClosed());
        assertTrue(topic.getNewPost());
        // No approval flag is in the map, yet isApproved is true, so a missing flag counts as
        // approved.
        assertTrue(topic.isApproved());
        assertFalse(topic.isSubscribe());

        // Once topic_author_name is present it is used instead of post_author_name.
        map.put("topic_author_name", "admin".getBytes());
        assertEquals("admin", Topic.createTopicBean(map, app).getAuthorName());
        // Without topic_id, or with no map at all, createTopicBean returns null rather than a
        // Topic.
        map.remove("topic_id");
        assertNull(Topic.createTopicBean(map, app));
        assertNull(Topic.createTopicBean(null, app));
    }

    @Test
    public void threadAnswerCountsRepliesAndTakesTheForum() {
        TapatalkForum forum = new TapatalkForum();
        forum.setId(9);
        forum.setName("Board");
        ForumStatus status = ForumStatus.initialForumStatus(app, forum, "");
        HashMap<String, Object> map = new HashMap<>();
        map.put("topic_id", "42");
        map.put("topic_title", "Hello".getBytes());
        // total_post_num includes the first post, so 4 posts give 4 - 1 = 3 replies.
        map.put("total_post_num", 4);
        HashMap<String, Object> poll = new HashMap<>();
        poll.put("title", "Colour?".getBytes());
        // The nested poll map is parsed into the topic's Poll object.
        map.put("poll", poll);

        Topic topic = Topic.createTopicBean(map, app, status);
        assertEquals(3, topic.getReplyCount());
        assertEquals("Colour?", topic.getPoll().getTitle());
        // assertSame shows that the topic keeps the status's own TapatalkForum object, whose int
        // id 9 is exposed as the String "9".
        assertSame(forum, topic.getTapatalkForum());
        assertEquals("9", topic.getTapatalkForumId());
        assertEquals("Board", topic.getTapatalkForumName());

        // Without total_post_num, reply_number 2 is taken as it is.
        map.remove("total_post_num");
        map.put("reply_number", 2);
        assertEquals(2, Topic.createTopicBean(map, app, status).getReplyCount());
    }

    @Test
    public void directoryFeedTopicKeepsItsForumAuthorId() throws Exception {
        // In a directory feed entry topic_author_id goes to getAuthorId, while getTtAuid stays 0.
        JSONObject json = new JSONObject("{\"topic_id\":\"42\",\"topic_title\":\"Hello\","
                + "\"topic_author_id\":\"7\",\"topic_author_name\":\"demo\"}");
        Topic topic = Topic.createTopicBean(app, json);
        assertEquals("7", topic.getAuthorId());
        assertEquals(0, topic.getTtAuid());
    }
}
