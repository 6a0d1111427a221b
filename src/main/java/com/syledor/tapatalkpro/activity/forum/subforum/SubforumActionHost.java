package com.syledor.tapatalkpro.activity.forum.subforum;

import com.syledor.tapatalkpro.bean.Subforum;
import com.trello.rxlifecycle.LifecycleTransformer;

/**
 * A screen showing subforums: it opens a chosen subforum, hears of menu actions, and lends its
 * lifecycle to background work on its subforums.
 */
public interface SubforumActionHost extends SubforumActionListener {
    void onSubforumSelected(Subforum subforum);

    <T> LifecycleTransformer<T> bindLifecycle();
}
