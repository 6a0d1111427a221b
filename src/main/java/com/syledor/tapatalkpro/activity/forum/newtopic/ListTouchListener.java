package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener {
    final CreateTopicActivity activity;

    ListTouchListener(CreateTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so the touch is not consumed and the list still scrolls.
        activity.subforumRecyclerView.setVisibility(View.VISIBLE);
        return false;
    }
}
