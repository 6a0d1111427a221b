/*
 * Backs a list view of a user's topics on a profile page. Each row is either a placeholder built
 * from a NoTopicView with the no_topic string, or a Topic drawn by a TopicViewRenderer using the
 * shared ForumStatus. The item list is created on first access or replaced through setItems. A
 * TopicPreviewLoader is built with this adapter as its callback, so each JSON result it delivers
 * lands in onResult, which merges the preview into every Topic in the list and then redraws the
 * list.
 */
package com.syledor.tapatalkpro.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.activity.forum.profile.ProfilePostsFragment;
import com.syledor.tapatalkpro.activity.forum.profile.StartPostsFragment;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NoTopicView;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.feedlist.TopicPreviewLoader;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.view.TopicViewRenderer;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicBaseAdapter extends BaseTopicAdapter implements
        TopicPreviewLoader.ResultCallback {

    private TopicViewRenderer topicRenderer;
    private TopicPreviewLoader followHelper;
    private List<Object> items;
    private ProfilePostsFragment host;
    private ForumStatus forumStatus;
    /** The row last clicked in the list. */
    public int selectedPosition;


    /**
     * Never returns null: the first call installs an empty list, so getCount, getItem and getView
     * work before setItems is called.
     */
    public List<Object> getItems() {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }

    public void setItems(List<Object> items) {
        // The caller's list is kept by reference, so later changes to it show up after
        // notifyDataSetChanged.
        this.items = items;
    }
    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so a row's id changes when items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only NoTopicView rows get the placeholder; every other item is cast to Topic, so any
        // other type in the list throws ClassCastException.
        if (getItems().get(position) instanceof NoTopicView) {
            return ((NoTopicView) (getItems().get(position))).getNewItemView(host.getHostActivity(), host.getHostActivity().getString(R.string.no_topic));
        }
        return this.topicRenderer.getTopicView(convertView, parent,
                ((Topic) getItems().get(position)), forumStatus, true);
    }

    public TopicBaseAdapter(ProfilePostsFragment host,
                            ForumStatus forumStatus, String forumURL,
                            String forumUrl, String forumIcon,
                            View errorView, StartPostsFragment fragment) {
        super(host.getHostActivity(), host);
        this.host = host;
        this.forumStatus = forumStatus;
        topicRenderer = new TopicViewRenderer(host.getHostActivity(), items, this.forumStatus, this);
        followHelper = new TopicPreviewLoader(this.host.getHostActivity(), this);
    }

    @Override
    public void onResult(JSONObject result) {
        // A null result skips the merge but still refreshes the list.
        if (result != null) {
            for (int i = 0; i < items.size(); i++)
                if (items.get(i) instanceof Topic && followHelper != null) {
                    TopicPreviewLoader.applyTopicPreview(result, (Topic) items.get(i));
                }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onResponse(EngineResponse response) {

    }

    @Override
    public void onRefresh() {

    }
}
