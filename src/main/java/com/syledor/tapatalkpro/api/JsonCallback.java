/*
 * Passes a successful network result, cast to JSONObject, to the owning UserProfileApi's
 * handleResponse.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tools.json.NetworkClient;

import org.json.JSONObject;

class JsonCallback extends NetworkClient.ResponseCallback {
    final UserProfileApi owner;

    JsonCallback(UserProfileApi owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        owner.handleResponse((JSONObject)result);
    }
}
