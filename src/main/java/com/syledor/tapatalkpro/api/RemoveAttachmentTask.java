package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

/**
 * Removes an uploaded attachment from the forum with remove_attachment as soon as it is built:
 * attachment id, forum id, group id and post id (the topic's first post when editing one, else
 * ""). The post text is not sent. The callback gets the engine response.
 */
public class RemoveAttachmentTask {

    public RemoveAttachmentTask(String attachmentId, String forumId, String postId, String content,
                                Context context, ForumStatus forumStatus, EngineCallback callback) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(attachmentId);
        params.add(forumId == null ? "" : forumId);
        params.add("");
        params.add(postId == null ? "" : postId);
        new TapatalkEngine(callback, forumStatus, context, null).call("remove_attachment", params);
    }
}
