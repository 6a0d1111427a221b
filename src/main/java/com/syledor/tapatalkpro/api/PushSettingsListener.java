/*
 * Turns the push settings reply into one PushSettingForum for each requested forum, in the
 * holder's order. Push is marked enabled when that forum's all value is 1, and the list is then
 * emitted and completed.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.ForumPushSettings;
import com.syledor.tapatalkpro.bean.PushSettingForum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;

import rx.Subscriber;

class PushSettingsListener extends NetworkClient.ResponseCallback {
    final PushSettingsManager.ForumListHolder holder;
    final Subscriber subscriber;

    PushSettingsListener(PushSettingsManager.ForumListHolder holder, Subscriber subscriber) {
        this.holder = holder;
        this.subscriber = subscriber;
    }

    @Override
    public void onSuccess(Object object) {
        ArrayList<PushSettingForum> forumList = new ArrayList<PushSettingForum>();
        ApiResponse response = ApiResponse.parse(object);
        // A null reply still emits an empty list, followed by onCompleted.
        if (object != null) {
            for (int i = 0;i < this.holder.forums.size();i++) {
                PushSettingForum item = new PushSettingForum();
                TapatalkForum forum = this.holder.forums.get(i);
                // Settings are matched by the forum id as a string; a forum missing from the reply
                // keeps the values of a new ForumPushSettings.
                ForumPushSettings settings = PushSettingsManager.parseSettingsFor(this.holder.manager, response.getDataObject(), String.valueOf(forum.getId()));
                item.setForum(forum);
                boolean pushEnabled = settings.getAll() == 1;
                item.setPushEnabled(pushEnabled);
                forumList.add(item);
            }
        }
        this.subscriber.onNext(forumList);
        this.subscriber.onCompleted();
    }
}
