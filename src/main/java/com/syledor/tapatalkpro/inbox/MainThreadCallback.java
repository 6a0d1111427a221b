/*
 * Reloads the inbox conversations on the main thread each time a queued task finishes, whether it
 * succeeded or failed.
 */
package com.syledor.tapatalkpro.inbox;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syledor.tapatalkpro.net.NamedTask;
import com.syledor.tapatalkpro.net.TaskQueue;

class MainThreadCallback extends TaskQueue {

    final InboxFragment fragment;

    MainThreadCallback(InboxFragment inboxFragment) {
        this.fragment = inboxFragment;
    }

    @Override
    public void onTaskFinished(NamedTask task, boolean success) {
        // onTaskFinished may run off the UI thread, so the reload is posted to a handler on the
        // main looper.
        new Handler(Looper.getMainLooper()){

            @Override
            public void handleMessage(Message message) {
                // Nothing is reloaded while the fragment has no adapter yet.
                if (MainThreadCallback.this.fragment.adapter != null) {
                    MainThreadCallback.this.fragment.loadConversations();
                }
            }
        }.sendEmptyMessage(0);
    }
}
