/*
 * Response callback for user-info lookups. convert parses the reply into a map from au_id text to
 * UserBean, and writes a matching BUser row into DaoCore for each user as it goes. onSuccess casts
 * its argument to that map type and hands it to a UserRepository.UserMapCallback.
 * UserRepository.loadUsers also calls onSuccess directly with null when it has no ids.
 */
package com.syledor.tapatalkpro.chat.api;

import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ProfileFragment extends NetworkClient.ResponseCallback{

    final UserRepository.UserMapCallback callback;
    ProfileFragment(Object caller, UserRepository.UserMapCallback callback) {
        this.callback = callback;

    }

    @Override
    public void onSuccess(Object result) {
        // A null result, from missing ids or a missing data array, reaches the callback as a null
        // map, not an empty one.
        Map<String, UserBean> map = (Map<String, UserBean>) result;
        if(callback != null) {
            callback.onUsers(map);
        }
    }

    @Override
    public Object convert(Object result) {
        // The map stays null unless parsing succeeds and a data array exists. An empty array gives
        // an empty map.
        Map<String, UserBean> map = null;

        ApiResponse apiResponse = ApiResponse.parse(result);
        if (apiResponse != null && apiResponse.getDataArray() != null) {
            map = new HashMap<>();
            for (int i = 0; i<apiResponse.getDataArray().length(); ++i) {
                JSONObject object = apiResponse.getDataArray().optJSONObject(i);
                if (object != null) {
                    JsonConfigReader reader = new JsonConfigReader(object);
                    UserBean u = new UserBean();
                    u.setAuid(reader.getInt("au_id", JsonConfigReader.defaultInt));
                    u.setTapaAvatarUrl(reader.getString("avatar", ""));
                    u.setTapaUsername(reader.getString("username", ""));

                    BUser bu = DaoCore.fetchOrCreateEntity(BUser.class, String.valueOf(u.getAuid()));
                    bu.setPictureThumbnail(u.getTapaAvatarUrl());
                    bu.setName(u.getTapaUsername());
                    DaoCore.updateEntity(bu);

                    // The map is keyed by au_id text, so a repeated au_id keeps the last entry.
                    // Entries without an au_id share the JsonConfigReader.defaultInt key.
                    map.put(String.valueOf(u.getAuid()), u);
                }
            }
        }

        return map;
    }
}
