/*
 * Forum callback that discards every ApiResponse it receives.
 */
package com.syledor.tapatalkpro.callback;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.net.ApiResponse;

class EmptyResponseListener implements ForumOpener.ForumCallback {

    /**
     * Keeps no reference to the given SubscribeSyncApi.
     */
    EmptyResponseListener(SubscribeSyncApi subscribeSyncApi) {
    }

    @Override
    public void onResult(ApiResponse response) {
        // The result is ignored.
    }
}
