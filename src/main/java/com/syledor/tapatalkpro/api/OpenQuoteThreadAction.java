/*
 * Opens a topic in the thread screen once a forum has been chosen, acting as a
 * ForumResultListener. onForumSelected gives OpenThreadBuilder the topic, the chosen forum, the
 * position, the raw title, the source and a display title formatted by the quote flag, then opens
 * it directly.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.thread.OpenThreadBuilder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.ValueConverter;

final class OpenQuoteThreadAction implements ForumResultListener {

    final Activity activity;

    final Topic topic;

    final int position;

    final boolean quote;

    final String title;

    final String extra;

    OpenQuoteThreadAction(Activity activity, Topic topic, int position, boolean quote, String title, String extra) {
        this.activity = activity;
        this.topic = topic;
        this.position = position;
        this.quote = quote;
        this.title = title;
        this.extra = extra;
    }

    @Override
    public void onForumSelected(TapatalkForum resultForum) {
        // The topic's forum id is converted to an int, with 0 when it cannot be converted.
        OpenThreadBuilder builder = new OpenThreadBuilder(
                activity,
                ValueConverter.toInteger(topic.getTapatalkForumId(), Integer.valueOf(0)).intValue(),
                position);
        builder.setTopic(topic);
        builder.setForum(resultForum);
        // Only the display title depends on the quote flag; setTitle keeps the raw title.
        builder.setDisplayTitle(StringUtils.formatTitle(quote, title));
        builder.setTitle(title);
        builder.setSource(extra);
        builder.setOpenDirectly(true);
        builder.open();
    }
}
