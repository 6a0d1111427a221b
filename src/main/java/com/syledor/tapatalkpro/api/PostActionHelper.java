package com.syledor.tapatalkpro.api;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import common.code.shared.helpers.StringHelper;

import java.util.ArrayList;

/**
 * Calls post like/unlike/thank (note there is no callback)
 */
public class PostActionHelper implements EngineCallback {
    private boolean loading;
	private TapatalkEngine engine;

	/**
	 * With a null activity or forumStatus no engine is created, and any later like, thank or
	 * unlike call throws NullPointerException.
	 */
	public PostActionHelper(Activity activity, ForumStatus forumStatus) {
		if (activity != null && forumStatus != null)
			this.engine = new TapatalkEngine(this, forumStatus, activity, null);
    }

	/**
	 * Requests that given post be liked by the user.
	 *
	 * @param postId
     */
	public void likePost(String postId) {
		// Clears the done flag before each request. Results are never reported, because onResponse
		// does nothing.
		this.loading = false;
		ArrayList<Object> requestArguments = StringHelper.singleItemList(postId);
		engine.call("like_post", requestArguments);
	}

	/**
	 * Requests that given post be thanked by the user.
	 *
	 * @param postId
     */
	public void thankPost(String postId) {
		this.loading = false;
		ArrayList<Object> requestArguments = StringHelper.singleItemList(postId);
		engine.call("thank_post", requestArguments);
	}

	/**
	 * Requests that given post be unliked by the user.
	 *
	 * @param postId
     */
	public void unlikePost(String postId) {
		this.loading = false;
		ArrayList<Object> requestArguments = StringHelper.singleItemList(postId);
		engine.call("unlike_post", requestArguments);
	}

	@Override
	public void onResponse(EngineResponse response) {
	}

	@Override
	public boolean isDone() {
		return this.loading;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void setDone(boolean done) {
		this.loading = done;
	}
}
