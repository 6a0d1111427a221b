/*
 * Screen that shows one topic's poll and submits votes. onCreate reads the topic id, creation time
 * and poll from the intent the static start method builds, finishing at once if any is missing or
 * unreadable, then hands the poll and its end time to ThreadPollAdapter. styleToolbar fetches the
 * thread again and PollLoadCallback feeds the newer poll to updatePoll. The adapter's state
 * decides whether onCreateOptionsMenu shows a submit action; selecting it builds option ids from
 * the adapter's selection and sends them through VoteSubmitter, whose VoteCallback stores the
 * result and reloads the poll.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.b.rxengine.PostModerationApi;
import com.syledor.tapatalkpro.b.rxengine.VoteSubmitter;
import com.syledor.tapatalkpro.bean.Poll;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.VoteOption;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;
import app.base.ForumToolbarActivity;
import app.common.util.event.StringHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ThreadPollActivity extends ForumToolbarActivity {

    private ThreadPollActivity pollActivity;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    ThreadPollAdapter adapter;
    private ActionBar actionBar;
    Poll poll;
    private String topicId;
    private long createTimestamp;
    long endTime;
    /**
     * Taken from the poll at launch; updatePoll does not refresh it, so onOptionsItemSelected
     * checks revoting against that first value.
     */
    boolean canRevote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the content view is inflated so the views use it.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_recyclerview_and_toolbar);
        pollActivity = this;
        try {
            topicId = getIntent().getStringExtra("tapatalk_topic_id");
            // Long.valueOf throws on a null or non-numeric extra; the catch below turns that into
            // finish.
            createTimestamp = Long.valueOf(getIntent().getStringExtra("tapatalk_topic_create_timestamp"));
            poll = (Poll) getIntent().getSerializableExtra("tapatalk_topic_poll");
            if (StringUtils.isEmpty((CharSequence) topicId) || poll ==null) {
                // finish does not stop onCreate, so the return keeps the rest from running with
                // missing data.
                finish();
                return;
            }
        } catch (Exception e) {
            finish();
            return;
        }
        // End time is the creation timestamp plus the poll's length, e.g. a timestamp of 1000 and
        // a length of 600 give 1600.
        endTime = createTimestamp + poll.getLength();
        canRevote = poll.isCanRevoting();
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        setupToolbar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.poll);
        }

        this.recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ThreadPollAdapter(this, endTime,poll);
        adapter.setListener(new ThreadPollAdapter.PollListener() {
        });
        recyclerView.setAdapter(adapter);
        // onCreateOptionsMenu reads the adapter's flags, so the menu is rebuilt once the adapter
        // exists.
        invalidateOptionsMenu();
        styleToolbar();

    }

    private void styleToolbar() {
        // Requests the thread with arguments 0 and 9 and hands the topic to PollLoadCallback,
        // which updates the poll only if the activity is still alive.
        new PostModerationApi(forumStatus, pollActivity).getThreadWithListener(topicId, 0, 9, new PollLoadCallback(this));
    }

    public static void start(Activity activity, Integer forumId, Topic topic) {
        Intent intent = new Intent(activity, ThreadPollActivity.class);
        intent.putExtra("tapatalk_forum_id", forumId);
        intent.putExtra("tapatalk_topic_id", topic.getId());
        intent.putExtra("tapatalk_topic_create_timestamp", topic.getCreateTimestamp());
        intent.putExtra("tapatalk_topic_poll", topic.getPoll());
        activity.startActivity(intent);
        // Applied after startActivity so it covers the transition just started.
        StringUtils.applyStartTransition(activity);
    }


    /**
     * A topic without a poll leaves the current one shown.
     */
    private void updatePoll(Topic topic) {
        if (topic.getPoll() != null) {
            poll = topic.getPoll();
            adapter.setPoll(poll);
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }

    private static class PollLoadCallback implements PostModerationApi.ThreadResultListener {
        /**
         * Weak reference so a pending request does not keep a closed activity from being
         * collected.
         */
        private WeakReference<ThreadPollActivity> activityRef;

        PollLoadCallback(ThreadPollActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTopicResult(Topic topic, String forumName) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            activityRef.get().updatePoll(topic);
        }

        @Override
        public void onResultError(boolean isError, String message, String forumName) {
            if (activityRef != null && activityRef.get() == null) {

            }
        }
    }


    private void showMessage(String message) {
        if (StringUtils.hasText(message)) {
            StringUtils.showToast(message);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The submit action appears only while the poll is open, voting is still possible
        // (revoting allowed or no vote yet) and there is something to send (selection changed or
        // canSubmit).
        if (adapter.isPollOpen && (adapter.canRevote || !adapter.hasVoted)
                && (adapter.selectionChanged || adapter.canSubmit)) {
            final MenuItem item = menu.add(0, 0, 0, getString(R.string.submit));
            TextView submitView = new TextView(pollActivity);
            submitView.setText(getString(R.string.submit));
            submitView.setTextColor(ThemeManager.getInstance().getActionTextColor(activity));
            submitView.setTextSize(18.0F);
            submitView.setPadding(0, 0, 50, 0);
            submitView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // An item with a custom action view no longer routes taps to onOptionsItemSelected
            // itself, so the view forwards them.
            submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(item);
                }
            });
            item.setActionView(submitView);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 0 is the submit action; isFastClick(3000) drops repeated taps.
        if (item.getItemId() == 0 && !StringUtils.isFastClick(3000)) {
            List<String> ansStr = new ArrayList<>();
            List<Integer> list = adapter.getSelectedPositions();
            if (!StringUtils.isEmptyList(list)) {
                for (int pos : list) {
                    ansStr.add(((VoteOption) adapter.getItem(pos)).getId());
                }
            } else {
                StringUtils.showToast(getString(R.string.poll_option_select_empty));
                return super.onOptionsItemSelected(item);
            }

            if (poll.getMyVotesList() != null) {
                if (!canRevote) {
                    StringUtils.showToast(getString(R.string.poll_cannot_revote));
                    return super.onOptionsItemSelected(item);
                }
                // containsAll in both directions compares the two id lists as sets, e.g. saved [1,
                // 2] and selected [2, 1] match, so the same vote is not sent again and only the
                // success toast shows.
                if (poll.getMyVotesList().containsAll(ansStr) && ansStr.containsAll(poll.getMyVotesList())) {
                    StringUtils.showToast(getString(R.string.poll_success));
                    return super.onOptionsItemSelected(item);
                }
            }
            VoteSubmitter parser = new VoteSubmitter(forumStatus, this);
            parser.vote(topicId, ansStr, false, new VoteCallback(this));
        }
        return super.onOptionsItemSelected(item);
    }

    private static class VoteCallback implements VoteSubmitter.VoteListener {
        private WeakReference<ThreadPollActivity> activityRef;

        VoteCallback(ThreadPollActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onVoteError(String errMsg) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().showMessage(errMsg);
            }
        }

        @Override
        public void onVoteSuccess(List<String> myVotes, String successMsg) {
            if (activityRef == null || activityRef.get() == null) return;
            ThreadPollActivity activity = activityRef.get();
            activity.poll.setMyVotesList(myVotes);
            activity.adapter.selectionChanged = false;
            StringUtils.showToast(activity.getString(R.string.poll_success));
            activity.invalidateOptionsMenu();
            // Reloads the thread so updatePoll replaces the poll with the server's copy.
            activity.styleToolbar();
            // Sends the event string through StringHelper.sendEvent for any listeners.
            StringHelper.sendEvent("com.tapatalk.kontrolkalemicomforum|poll_update");
        }
    }
}
