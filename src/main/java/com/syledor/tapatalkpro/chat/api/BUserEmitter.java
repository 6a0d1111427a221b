/*
 * Turns the data array of an ApiResponse into stored BUser rows and emits them as one list through
 * an rx Emitter. An Observable built from it yields a single list and then completes. Each JSON
 * object is written to the DaoCore store on whatever thread subscribes.
 */
package com.syledor.tapatalkpro.chat.api;

import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.JsonConfigReader;

import rx.Emitter;
import rx.functions.Action1;

class BUserEmitter implements Action1{

    final ApiResponse response;

    BUserEmitter(Object caller, ApiResponse response) {
        this.response = response;
    }

    @Override
    public void call(Object o) {
        // Observable.create passes the Emitter in through the raw Action1 argument. A null
        // response, or one without a data array, still emits an empty list, so subscribers get one
        // onNext before onCompleted.
        Emitter emitter = (Emitter) o;
        List<BUser> bUsers = new ArrayList<>();

        if(response != null && response.getDataArray() != null) {
            for (int i=0; i<response.getDataArray().length(); ++i) {
                JSONObject object = response.getDataArray().optJSONObject(i);
                if (object != null) {
                    JsonConfigReader reader = new JsonConfigReader(object);
                    // The entity key is the au_id integer as text, so 42 becomes "42". A missing
                    // au_id uses JsonConfigReader.defaultInt as the key instead. A missing avatar
                    // or username is stored as an empty string.
                    BUser user = DaoCore.fetchOrCreateEntity(BUser.class, reader.getInt("au_id", JsonConfigReader.defaultInt) + "");
                    user.setPictureThumbnail(reader.getString("avatar", ""));
                    user.setName(reader.getString("username", ""));
                    DaoCore.updateEntity(user);
                    bUsers.add(user);
                }
            }
        }

        emitter.onNext(bUsers);
        emitter.onCompleted();
    }
}
