package com.syledor.tapatalkpro.push;

import android.content.Context;
import android.content.Intent;

import com.syledor.tapatalkpro.push.notification.PushNotificationHandler;
import com.syledor.tapatalkpro.push.notify.EmailConfirmNotifier;
import com.syledor.tapatalkpro.push.notify.TopicPushNotifier;
import com.syledor.tapatalkpro.util.StringUtils;

/**
 * Routes an incoming push (its data as intent extras) by its "type": an account activation
 * reminder, a recommended topic, or a forum or chat push for PushNotificationHandler.
 */
public class PushIntentHandler {

    public void handleIntent(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if (StringUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case "activation":
                new EmailConfirmNotifier().show(context, intent);
                break;
            case "toptopic":
                new TopicPushNotifier(context, intent).load();
                break;
            default:
                new PushNotificationHandler(context, type, intent).start();
                break;
        }
    }
}
