package com.syledor.tapatalkpro.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.forum.profile.ProfilePostsFragment;
import com.syledor.tapatalkpro.activity.forum.profile.ProfileRepliesFragment;
import com.syledor.tapatalkpro.bean.NoTopicView;
import com.syledor.tapatalkpro.bean.Topic;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a user's replies: each reply's topic title with the start of the reply and its
 * subforum, or the "no topic" line for a NoTopicView entry. The adapter keeps its own copy of the
 * rows it is given.
 */
public class ProfileTopicAdapter extends BaseAdapter {

    private ProfilePostsFragment host;
    private List<Object> items = new ArrayList<>();

    public ProfileTopicAdapter(ProfilePostsFragment host, String forumUrl, String userName, String userId,
                               ListView listView, ProfileRepliesFragment fragment) {
        this.host = host;
    }

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<?> rows) {
        items = new ArrayList<>(rows);
    }

    /** Adds the rows of the next page. */
    public void updateItems(List<?> rows) {
        items.addAll(rows);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof NoTopicView) {
            return ((NoTopicView) item).getNewItemView(host.getHostActivity(), host.getHostActivity().getString(R.string.no_topic));
        }
        if (convertView == null || convertView.findViewById(R.id.title) == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_topic_item, parent, false);
        }
        Topic topic = (Topic) item;
        ((TextView) convertView.findViewById(R.id.title)).setText(topic.getTitle());
        ((TextView) convertView.findViewById(R.id.content)).setText(topic.getShortContent());
        ((TextView) convertView.findViewById(R.id.forum_name)).setText(topic.getForumName());
        return convertView;
    }
}
