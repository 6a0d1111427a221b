/*
 * Bound to one subforum row. A tap passes that row's Subforum to the adapter's selection listener,
 * and nothing happens while no listener is set.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.view.View;

import com.syledor.tapatalkpro.bean.Subforum;

class SubforumClickListener implements View.OnClickListener {
    final SubforumExpandableAdapter adapter;
    final Subforum subforum;

    SubforumClickListener(SubforumExpandableAdapter adapter, Subforum subforum) {
        this.adapter = adapter;
        this.subforum = subforum;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.listener != null) {
            ((CreateTopicSubforumListener) this.adapter.listener).onSelected(this.subforum);
        }
    }
}
