/*
 * Lets a moderator pick where a topic goes. onCreate fills a plain string list from one of two
 * sources: the forum's cached subforums for a move, or the topics fetched from the topic's own
 * subforum for a merge. A tap sends the picked entry to submit, which calls m_move_topic or
 * m_merge_topic. The screen then closes with RESULT_OK when the forum reports success, or shows
 * the forum's error text otherwise.
 */
package com.syledor.tapatalkpro.forum.moderator;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.parser.ForumStatusParser;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.xml.TopicFeedState;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Moves a topic ("select_forum_action" 2) to a subforum picked from the forum's list, or merges
 * it (action 4) into a topic picked from its subforum. The screen finishes with RESULT_OK once the
 * forum has done it.
 */
public class ModerateActivity extends ForumToolbarActivity {
    /**
     * These are the values the caller passes in the select_forum_action extra. Only ACTION_MERGE
     * is tested, so any other value is handled like a move.
     */
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_MERGE = 4;

    private Topic topic;
    private int action;
    /**
     * Holds the Subforum or Topic behind each row, in the same order as the strings in
     * listAdapter, so a row's position indexes this list directly.
     */
    private final ArrayList<Object> choices = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moderate_layout);
        setupToolbar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        topic = (Topic) getIntent().getSerializableExtra("topic");
        action = getIntent().getIntExtra("select_forum_action", ACTION_MOVE);
        // Every request below needs both the topic and the forum status, so without either one the
        // screen closes at once.
        if (topic == null || forumStatus == null) {
            finish();
            return;
        }
        setTitle(action == ACTION_MERGE ? R.string.moderation_topic_dialog_merge : R.string.movetopic);
        ListView listView = findViewById(R.id.lv_listview);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submit(choices.get(position));
            }
        });
        if (action == ACTION_MERGE) {
            loadTopics();
        } else {
            // Category entries and the subforum the topic already sits in are left out. A null
            // category flag counts as not a category.
            for (Subforum subforum : DaoManager.getInstance().getSubforums(forumStatus.getForumId())) {
                if (!Boolean.TRUE.equals(subforum.isCategory()) && !subforum.getSubforumId().equals(topic.getForumId())) {
                    choices.add(subforum);
                    listAdapter.add(subforum.getName());
                }
            }
        }
    }

    /**
     * The other topics of the topic's subforum, as merge targets.
     */
    private void loadTopics() {
        // The parameters are the topic's subforum id followed by the fixed numbers 0 and 49,
        // passed to get_topic as they stand.
        ArrayList<Object> params = new ArrayList<>();
        params.add(topic.getForumId());
        params.add(0);
        params.add(49);
        new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                // A closed screen, a missing reply or a failed call leaves the list empty without
                // any message.
                if (isFinishing() || response == null || !response.isSuccess()) {
                    return;
                }
                List<Topic> topics = ((TopicFeedState) response.getResponse(true)).getTopics();
                if (topics == null) {
                    return;
                }
                for (Topic item : topics) {
                    // The topic being merged is not offered as its own target.
                    if (!item.getId().equals(topic.getId())) {
                        choices.add(item);
                        listAdapter.add(item.getTitle());
                    }
                }
            }
        }, forumStatus, this, new ForumStatusParser(forumStatus)).call("get_topic", params);
    }

    /**
     * The target's type picks the method: a Subforum means a move, and anything else is treated as
     * a Topic to merge into. Both calls take the topic id first and the target id second.
     */
    private void submit(Object target) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(topic.getId());
        String method;
        if (target instanceof Subforum) {
            method = "m_move_topic";
            params.add(((Subforum) target).getSubforumId());
        } else {
            method = "m_merge_topic";
            params.add(((Topic) target).getId());
        }
        new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                if (isFinishing()) {
                    return;
                }
                HashMap map = response.getResponse() instanceof HashMap ? (HashMap) response.getResponse() : null;
                MapConfigReader reader = map == null ? null : new MapConfigReader(map);
                // A reply map with no result key counts as success, because getBoolean defaults to
                // true here.
                if (response.isSuccess() && reader != null && reader.getBoolean("result", true)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // The forum's result_text is shown when a reply map exists, otherwise the
                    // engine's error message. An empty text shows no toast and leaves the list
                    // open for another pick.
                    String error = reader != null ? reader.getString("result_text", "") : response.getErrorMessage();
                    if (!StringUtils.isEmpty(error)) {
                        Toast.makeText(ModerateActivity.this, error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, forumStatus, this, null).call(method, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
