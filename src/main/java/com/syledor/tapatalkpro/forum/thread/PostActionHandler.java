/*
 * Lists a thread's posts through the adapter methods, showing each post's author name and content,
 * and sends post deletions to the forum. deletePost sends its request on a TapatalkEngine made on
 * first use with this object as its callback, so the answer comes back to onResponse. That method
 * hides the ThreadView's loading indicator, toasts the outcome and, on success, asks the
 * ThreadFragment to reload the thread.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkpro.adapter.BaseTopicAdapter;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The older post list of a thread (a list adapter) that also runs the moderator actions on its
 * posts. The thread's loading indicator is hidden when the forum answers.
 */
public class PostActionHandler extends BaseTopicAdapter {
    private final ThreadView threadView;
    private final ForumStatus forumStatus;
    private final ArrayList<PostData> posts;
    private final ThreadFragment fragment;

    public PostActionHandler(ThreadView threadView, ForumStatus forumStatus, ArrayList<PostData> posts,
                             ThreadFragment fragment) {
        // threadView must be non-null here, since the base adapter takes its activity from it.
        super(threadView.getActivity(), null);
        this.threadView = threadView;
        this.forumStatus = forumStatus;
        this.posts = posts;
        this.fragment = fragment;
    }

    @Override
    protected ForumStatus getForumStatus() {
        return forumStatus;
    }

    /**
     * Deletes one post: hard when isHardDelete, soft otherwise, with the reason if there is one.
     */
    public void deletePost(String postId, boolean isHardDelete, String reason) {
        // Once created, the engine is reused by later calls; it is made here only if nothing set
        // the inherited field before.
        if (engine == null) {
            engine = new TapatalkEngine(this, forumStatus, activity, null);
        }
        ArrayList<Object> params = new ArrayList<>();
        params.add(postId);
        // Mode 2 asks for a hard delete and 1 for a soft one. For example, isHardDelete false with
        // reason "spam" sends [postId, 1, the UTF-8 bytes of "spam"], while an empty reason sends
        // just [postId, 1].
        params.add(isHardDelete ? 2 : 1);
        if (!StringUtils.isEmpty(reason)) {
            try {
                params.add(reason.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Falls back to the platform's default charset if UTF-8 is reported as
                // unsupported.
                params.add(reason.getBytes());
            }
        }
        engine.call("m_delete_post", params);
    }

    @Override
    public void onResponse(EngineResponse response) {
        threadView.hideLoading();
        // Success needs all three: a transport success, a map answer, and a "result" flag that
        // counts as true when it is absent.
        boolean ok = response.isSuccess() && response.getResponse() instanceof HashMap
                && new MapConfigReader((HashMap) response.getResponse()).getBoolean("result", true);
        if (ok) {
            // Only a delete gets the confirmation toast, but any successful answer reloads the
            // thread.
            if ("m_delete_post".equals(response.getMethod())) {
                Toast.makeText(activity, R.string.delete_post_successful_msg, Toast.LENGTH_LONG).show();
            }
            onRefresh();
        } else {
            // A map answer's "result_text" is used in place of the engine's error message; nothing
            // is shown when the chosen text is empty.
            String error = response.getResponse() instanceof HashMap
                    ? new MapConfigReader((HashMap) response.getResponse()).getString("result_text", "")
                    : response.getErrorMessage();
            if (!StringUtils.isEmpty(error)) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Without a fragment, a successful answer refreshes nothing.
        if (fragment != null) {
            fragment.refreshThread();
        }
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // post.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no recycled view to reuse. Both text views are set
        // on every call, so a reused row never keeps the previous post's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.thread_post_item, parent, false);
        }
        PostData post = posts.get(position);
        ((TextView) convertView.findViewById(R.id.username)).setText(post.authorName);
        ((TextView) convertView.findViewById(R.id.content)).setText(post.postContent);
        return convertView;
    }
}
