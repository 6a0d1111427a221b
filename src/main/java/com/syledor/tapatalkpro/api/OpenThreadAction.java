/*
 * Opens a topic in the thread screen once a forum has been chosen, acting as a
 * ForumResultListener. It fills OpenThreadBuilder with the topic, forum, position, title and
 * source, and opens it directly.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.thread.OpenThreadBuilder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.ValueConverter;

final class OpenThreadAction implements ForumResultListener {

    final Activity activity;

    final Topic topic;

    final int position;

    final String title;

    final String source;

    OpenThreadAction(Activity activity, Topic topic, int position, String title, String source) {
        this.activity = activity;
        this.topic = topic;
        this.position = position;
        this.title = title;
        this.source = source;
    }

    @Override
    public void onForumSelected(TapatalkForum resultForum) {
        // The topic's forum id is converted to an int, with 0 when it cannot be converted.
        final OpenThreadBuilder builder = new OpenThreadBuilder(
                activity,
                ValueConverter.toInteger(topic.getTapatalkForumId(), Integer.valueOf(0)).intValue(),
                position);
        builder.setTopic(topic);
        builder.setForum(resultForum);
        // formatTitle is always called with true here, unlike OpenQuoteThreadAction, which passes
        // its quote flag.
        builder.setDisplayTitle(StringUtils.formatTitle(true, title));
        builder.setTitle(title);
        builder.setSource(source);
        builder.setOpenDirectly(true);
        builder.open();
    }
}
