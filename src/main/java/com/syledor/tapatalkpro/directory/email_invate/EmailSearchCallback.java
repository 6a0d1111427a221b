/*
 * Turns the reply of an email search into a list of users and pushes it to an Rx emitter.
 * InviteApi.searchEmails creates one of these per subscription, and its parseUsers does the JSON
 * work.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import java.util.ArrayList;
import java.util.List;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

import rx.Emitter;

class EmailSearchCallback extends NetworkClient.ResponseCallback {
    final InviteApi api;
    final Emitter emitter;

    EmailSearchCallback(InviteApi api, Emitter emitter) {
        this.api = api;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object data) {
        // A reply that does not parse, is not OK or carries no data object still emits, as an
        // empty list.
        ApiResponse resp = ApiResponse.parse(data);
        List<UserBean> users;
        if (resp != null && resp.isStatusOk() && resp.getDataObject() != null) {
            users = api.parseUsers(resp.getDataObject());
        } else {
            users = new ArrayList<>();
        }

        emitter.onNext(users);
    }
}
