/*
 * Reads from the intent which topic to show and where to start, then puts a ThreadFragment for it
 * into the content frame. When the forum's status is already known, the fragment is added at once.
 * Otherwise the forum is bound on an IO thread and the fragment is added on the main thread once
 * the status arrives. The activity closes when there is neither a topic id nor a post id, when
 * there is no forum, or when binding fails.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows one topic. The topic comes in an OpenThreadBuilder.ThreadParams ("forum_thread_params")
 * or in the "topic" / "topic_id" extras of links and notifications; "post_id" (or open mode 4 with
 * the topic's post id) opens at that post,
 * "gotoFirstPost" (or open mode 1) at the first post, open mode 7 at the latest post, and
 * otherwise the thread opens at the first unread post.
 */
public class ThreadActivity extends ForumToolbarActivity {
    private String topicId;
    private String postId;
    private String start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thread_activity_layout);
        setupToolbar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // readIntent must run first: it fills topicId, postId and start, and may set forum, which
        // the checks below read.
        readIntent(getIntent());
        if (StringUtils.isEmpty(topicId) && StringUtils.isEmpty(postId)) {
            finish();
            return;
        }
        // forumStatus and forum are inherited fields. A known status shows the thread now; a forum
        // alone is bound first, with the work on the IO scheduler and the callbacks on the main
        // thread so that showThread can touch fragments.
        if (forumStatus != null) {
            showThread(savedInstanceState);
        } else if (forum != null) {
            bindForum(forum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ForumStatus>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            finish();
                        }

                        @Override
                        public void onNext(ForumStatus status) {
                            // null is passed so that showThread's restored-state check never skips
                            // this first add.
                            showThread(null);
                        }
                    });
        } else {
            finish();
        }
    }

    private void readIntent(Intent intent) {
        OpenThreadBuilder.ThreadParams params = intent.getParcelableExtra("forum_thread_params");
        Topic topic = (Topic) intent.getSerializableExtra("topic");
        if (params != null) {
            // A forum that is already set is kept; the parcel's forum only fills an empty one.
            if (params.forum != null && forum == null) {
                forum = params.forum;
            }
            if (params.topic != null) {
                topic = params.topic;
            }
            postId = params.postId;
            // Position 4 opens at the post the topic carries (a post found by search, a reply).
            if (params.position == 4 && topic != null && StringUtils.isEmpty(postId)) {
                postId = topic.getPostId();
            }
            if (!StringUtils.isEmpty(params.title)) {
                setTitle(params.title);
            }
        }
        // An explicit "topic_id" extra wins over the topic's id, and then the topic's title is not
        // applied either. A "topic_title" extra below overrides any title set so far.
        topicId = intent.getStringExtra("topic_id");
        if (StringUtils.isEmpty(topicId) && topic != null) {
            topicId = topic.getId();
            setTitle(topic.getTitle());
        }
        if (intent.getStringExtra("topic_title") != null) {
            setTitle(intent.getStringExtra("topic_title"));
        }
        // A non-empty "post_id" extra replaces the post id taken from params.
        if (!StringUtils.isEmpty(intent.getStringExtra("post_id"))) {
            postId = intent.getStringExtra("post_id");
        }
        // The first matching case wins. For example, params with position 7 plus a "post_id" extra
        // still give START_POST, and "gotoFirstPost" beats position 7.
        if (!StringUtils.isEmpty(postId)) {
            start = ThreadFragment.START_POST;
        } else if (intent.getBooleanExtra("gotoFirstPost", false) || (params != null && params.position == 1)) {
            start = ThreadFragment.START_FIRST;
        } else if (params != null && (params.position == 7 || params.gotoLast)) {
            start = ThreadFragment.START_LAST;
        } else {
            start = ThreadFragment.START_UNREAD;
        }
    }

    private void showThread(Bundle savedInstanceState) {
        // On a recreated activity the fragment manager restores the existing fragment, so adding
        // another would duplicate it; a finishing activity gets no fragment.
        if (savedInstanceState != null || isFinishing()) {
            return;
        }
        // commitAllowingStateLoss lets the add go through even when the bind answer arrives after
        // the activity's state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, ThreadFragment.newInstance(topicId, postId, start))
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen instead of going to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
