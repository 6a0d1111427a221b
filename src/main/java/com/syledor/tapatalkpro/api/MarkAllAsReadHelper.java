/*
 * Asks the forum engine to mark every post read and passes the raw response to an optional
 * ResponseCallback. The engine is bound to this instance and its ForumStatus at construction, so
 * each helper serves one forum.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

public class MarkAllAsReadHelper implements EngineCallback {
    private ForumStatus forumStatus;
    private TapatalkEngine engine;
    private ResponseCallback callback;

    public interface ResponseCallback {
        void onResponse(EngineResponse response);
    }

    public void markAllAsRead(ResponseCallback callback) {
        this.callback = callback;
        ArrayList<Object> mList = new ArrayList<Object>();
        this.engine.call("mark_all_as_read", mList);
        // Local new-post state is cleared right after the request is issued, without waiting for
        // the server's answer.
        forumStatus.cleanNewPost();
    }

	@Override
	public boolean isDone() {
		// Always reports not done, and setDone below ignores its argument.
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void setDone(boolean done) {
	}

	@Override
	public void onResponse(EngineResponse response) {
        if (callback != null) {
            callback.onResponse(response);
        }
	}

    public MarkAllAsReadHelper(ForumStatus forumStatus, Activity activity) {
        this.engine = new TapatalkEngine(this, forumStatus, activity, null);
        this.forumStatus = forumStatus;
    }
}
