/*
 * Builds or reuses a two-line list row for a topic. The title goes on the first line and the
 * author on the second, with a relative time added when showTime is set and the topic has a
 * timestamp.
 */
package com.syledor.tapatalkpro.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;

import java.util.List;

/**
 * Draws a topic as a list row: its title, and its author with the time of the last post (or
 * the author alone when showTime is off).
 */
public class TopicViewRenderer {

    private final Activity activity;

    public TopicViewRenderer(Activity activity, List<Object> items, ForumStatus forumStatus, BaseAdapter adapter) {
        this.activity = activity;
    }

    public View getTopicView(View convertView, ViewGroup parent, Topic topic, ForumStatus forumStatus, boolean showTime) {
        // A recycled row is reused only if its tag is this class, meaning it was built here. Any
        // other recycled row is replaced by a freshly inflated simple_list_item_2.
        View view = convertView != null && convertView.getTag() == TopicViewRenderer.class ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        view.setTag(TopicViewRenderer.class);
        ((TextView) view.findViewById(android.R.id.text1)).setText(topic.getTitle());
        String line = topic.getAuthorName();
        // A timestamp of 0 or less counts as unknown, so the line stays as the author alone
        // instead of "author · time".
        if (showTime && topic.getTimeStamp() > 0) {
            line = line + " \u00b7 " + AppHelpers.formatRelativeTime(activity, topic.getTimeStamp());
        }
        ((TextView) view.findViewById(android.R.id.text2)).setText(line);
        return view;
    }
}
