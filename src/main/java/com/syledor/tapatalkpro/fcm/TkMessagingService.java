package com.syledor.tapatalkpro.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.push.PushIntentHandler;

import java.util.Map;

/**
 * The messaging service the platform hands each push to. The push's data pairs become intent
 * extras for PushIntentHandler; a new token is registered with the server.
 */
public class TkMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        new PushIntentHandler().handleIntent(this, intent);
    }

    @Override
    public void onNewToken(String token) {
        ForumOpener.sendByoRegisterToken(this, "0");
    }
}
