/*
 * A ForumOpener callback that ignores every result; the AccountDeleter argument is not kept.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.net.ApiResponse;

class NoopEngineListener implements ForumOpener.ForumCallback {
    NoopEngineListener(AccountDeleter outer) {
    }

    @Override
    public void onResult(ApiResponse apiResponse) {
    }
}
