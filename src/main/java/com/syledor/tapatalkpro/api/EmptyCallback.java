/*
 * Response callback whose onSuccess does nothing, so a request can be sent without acting on its
 * result.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tools.json.NetworkClient;

final class EmptyCallback extends NetworkClient.ResponseCallback<Object> {

    @Override
    public void onSuccess(Object obj) {
    }
}
