/*
 * Fills the shared list page with the topics the user posted in. loadItems asks UserPostsFetcher
 * for them, and the callback passes the list to showItems or the error text to showError; both
 * hide the spinner. Each row shows the topic title over its forum name, and a tap opens the topic
 * through ForumOpener.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.view.View;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.UserPostsFetcher;
import com.syledor.tapatalkpro.bean.Topic;

import java.util.List;

/**
 * The topics the user posted in, newest first.
 */
public class MyActiveListFragment extends MyListFragment<Topic> {

    @Override
    void loadItems() {
        new UserPostsFetcher(getActivity()).fetchPosts(30, 0, new UserPostsFetcher.PostsListener() {
            @Override
            public void onPostsLoaded(List<Topic> posts) {
                showItems(posts);
            }

            @Override
            public void onPostsError(boolean isErrorNetwok, String errorMessage) {
                // The network flag is not used. Any failure shows the message, and a null or empty
                // message leaves the empty line's text as it was.
                showError(errorMessage);
            }
        });
    }

    @Override
    void bindItem(ItemHolder holder, Topic topic) {
        // These rows show no picture, so the avatar view from the shared row layout is hidden.
        holder.imageView.setVisibility(View.GONE);
        holder.titleView.setText(topic.getTitle());
        holder.contentView.setText(topic.getForumName());
    }

    @Override
    void onItemClick(Topic topic) {
        ForumOpener.openTopicForum(getActivity(), topic, "account", "my_posts", 1);
    }
}
