/*
 * Response handler for InterestTagManager.subscribeTags; it holds that manager so it can read the
 * manager's listener field on success.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tools.json.NetworkClient;

class TagSubscribeCallback extends NetworkClient.ResponseCallback {
    final InterestTagManager outer;

    TagSubscribeCallback(InterestTagManager tagManager) {
        outer = tagManager;
    }

    @Override
    public void onSuccess(Object result) {
        InterestTagManager.TagListener listener = outer.listener;
    }
}
