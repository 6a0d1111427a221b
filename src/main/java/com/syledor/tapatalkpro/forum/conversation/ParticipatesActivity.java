/*
 * Shows who takes part in a conversation. The static start method turns the conversation's
 * participants into a serializable map keyed by user id and puts it in the launching intent along
 * with the forum id. onCreate reads that map back and hands it, with the forum status and the list
 * view, to ParticipatesAdapter, which then loads the follow states.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.adapter.message.ParticipatesAdapter;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.Participant;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.HashMap;

/**
 * Lists the participants of a conversation (extra "participants": user id to "username" bytes
 * and "icon_url") with their follow state; a tap opens the forum profile.
 */
public class ParticipatesActivity extends ForumToolbarActivity {

    /** Follow state by user id, filled as the follow check answers. */
    public HashMap<String, ProfilesCheckFollowBean> followStatusMap = new HashMap<>();

    /**
     * Each participant becomes a small map holding the name as bytes in the platform's default
     * charset and the icon address. When two participants share a user id, only the last one read
     * is kept.
     */
    public static void start(Activity activity, int forumId, Conversation conversation) {
        HashMap<String, HashMap<String, Object>> participants = new HashMap<>();
        for (Participant participant : conversation.getPartcipated().values()) {
            HashMap<String, Object> details = new HashMap<>();
            details.put("username", participant.getUserName().getBytes());
            details.put("icon_url", participant.getIcon_url());
            participants.put(participant.getUserId(), details);
        }
        Intent intent = new Intent(activity, ParticipatesActivity.class);
        intent.putExtra("tapatalk_forum_id", forumId);
        // HashMap is Serializable, so the nested maps travel as one extra and come back through
        // getSerializableExtra in onCreate.
        intent.putExtra("participants", participants);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.participates_activity_layout);
        setupToolbar(findViewById(R.id.toolbar));
        setTitle(R.string.participants);
        ListView listView = (ListView) findViewById(R.id.participates_list);
        // This is a raw cast of the extra written by start. If the screen is opened without that
        // extra, the value is null and is passed on as is.
        HashMap participants = (HashMap) getIntent().getSerializableExtra("participants");
        ParticipatesAdapter adapter = new ParticipatesAdapter(this, getStatus(), listView, participants);
        adapter.loadFollowStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
