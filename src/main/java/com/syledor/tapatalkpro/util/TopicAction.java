package com.syledor.tapatalkpro.util;

import android.app.Activity;

import com.syledor.tapatalkpro.api.TopicReadMarker;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tools.DataChangeListener;

/**
 * An action a user takes on a topic card, by number; the list behind the card hears the result.
 * Action 3 marks the topic read: the server is told, the topic loses its new-post mark, and the
 * list is told the topic left it (an unread list drops it) and that its data changed.
 */
public class TopicAction {

    public static final int MARK_READ = 3;

    private final Activity activity;
    private final ForumStatus forumStatus;
    private final Topic topic;
    private final DataChangeListener listener;

    public TopicAction(Activity activity, ForumStatus forumStatus, Topic topic, DataChangeListener listener) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        this.topic = topic;
        this.listener = listener;
    }

    /**
     * Runs the action; a number with no action does nothing.
     */
    public void perform(int action) {
        if (action == MARK_READ) {
            new TopicReadMarker(activity, forumStatus).markTopicRead(topic.getId(), true);
            topic.setNewPost(false);
            if (listener != null) {
                listener.removeItem(topic);
                listener.onDataChanged();
            }
        }
    }

    /** The same as {@link #perform(int)}. */
    public void show(int action) {
        perform(action);
    }
}
