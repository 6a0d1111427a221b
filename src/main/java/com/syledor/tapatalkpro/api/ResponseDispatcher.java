/*
 * Network callback that hands each successful response's data, unchanged, to
 * ForumLoader.handleForumsResponse.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tools.json.NetworkClient;

class ResponseDispatcher extends NetworkClient.ResponseCallback {
    final ForumLoader outer;
    final String key;

    ResponseDispatcher(ForumLoader forumLoader, String forumKey) {
        this.outer = forumLoader;
        this.key = forumKey;
    }

    @Override
    public void onSuccess(Object data) {
        outer.handleForumsResponse(data);
    }
}
