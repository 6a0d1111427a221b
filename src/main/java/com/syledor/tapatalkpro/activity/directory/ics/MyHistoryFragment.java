/*
 * Shows the topics the user viewed on the shared list page. loadItems fetches the history on an io
 * thread and receives it on the main thread, bound to the fragment's lifecycle. It keeps only
 * Topic entries stamped after the clear time stored under CLEARED_KEY. clearHistory writes the
 * current time and empties the list at once, and each later load filters against that time.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.view.View;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.UserHistoryFetcher;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The topics the user viewed, newest first. Clearing hides everything viewed up to that moment;
 * the time is kept in the preferences, so the list stays cleared.
 */
public class MyHistoryFragment extends MyListFragment<Topic> {
    /**
     * Holds seconds since the epoch (currentTimeMillis / 1000), compared directly with
     * Topic.getTimeStamp, so both sides must use the same unit.
     */
    private static final String CLEARED_KEY = "my_history_cleared_time";

    public static MyHistoryFragment newInstance() {
        return new MyHistoryFragment();
    }

    @Override
    void loadItems() {
        // bindToLifecycle drops the result if the fragment's lifecycle ends first. The callbacks
        // run on the main thread, where the views may be changed.
        new UserHistoryFetcher(getActivity()).fetchHistory(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<Object>>bindToLifecycle())
                .subscribe(new Action1<List<Object>>() {
                    @Override
                    public void call(List<Object> objects) {
                        // With no activity the clear time counts as 0, so every Topic with a
                        // positive timestamp is kept.
                        long clearedTime = getActivity() == null ? 0
                                : PreferenceUtil.getPreferences(getActivity()).getLong(CLEARED_KEY, 0);
                        List<Topic> topics = new ArrayList<>();
                        for (Object object : objects) {
                            // The fetch returns mixed objects, and anything that is not a Topic is
                            // dropped. Example: cleared at 1000, with topics stamped 999, 1000 and
                            // 1001, only 1001 is shown, because the test is strictly greater.
                            if (object instanceof Topic && ((Topic) object).getTimeStamp() > clearedTime) {
                                topics.add((Topic) object);
                            }
                        }
                        showItems(topics);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The throwable's detail is discarded. A null message keeps the empty
                        // line's current text.
                        showError(null);
                    }
                });
    }

    /** Hides every topic viewed so far. */
    public void clearHistory() {
        if (getActivity() == null) return;
        PreferenceUtil.getPreferences(getActivity()).edit()
                .putLong(CLEARED_KEY, System.currentTimeMillis() / 1000).apply();
        // Empties the list without fetching again. showItems(null) clears items and shows the
        // empty line.
        showItems(null);
    }

    @Override
    void bindItem(ItemHolder holder, Topic topic) {
        holder.imageView.setVisibility(View.GONE);
        holder.titleView.setText(topic.getTitle());
        holder.contentView.setText(topic.getTapatalkForumName());
    }

    @Override
    void onItemClick(Topic topic) {
        ForumOpener.openTopicForum(getActivity(), topic, "account", "history", 1);
    }
}
