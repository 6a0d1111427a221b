/*
 * Turns a topic push intent into a notification that opens the topic in ThreadActivity. The caller
 * constructs it with the intent and then calls load(), which copies the intent extras into fields
 * and resolves the forum, first from the local ForumRepository and, if that yields nothing,
 * through ForumLoader, before calling sendNotification(). sendNotification() asks NotificationTool
 * to build the notification, and its callback attaches a content intent made from the stored topic
 * id and forum before posting it.
 */
package com.syledor.tapatalkpro.push.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.push.NotificationTool;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

public class TopicPushNotifier {
    private Context context;
    private Intent intent;
    private String topicId;
    private String topicImage;
    private String pickTitle;
    private String pickContent;
    private String forumId;
    private TapatalkForum forum;
    private NotificationTool.NotificationCallback callback;
    private NotificationTool notificationTool;

    /**
     * Must run after the constructor; the fields it fills are read later by createContentIntent()
     * from inside the build callback.
     */
    public void load() {
        forumId = intent.getStringExtra("");
        topicId = intent.getStringExtra("");
        topicImage = intent.getStringExtra("topic_image");
        pickTitle = intent.getStringExtra("pick_title");
        pickContent = intent.getStringExtra("pick_content");
        String msg = intent.getStringExtra("msg");
        try {
            // Integer.valueOf throws NumberFormatException for a null or non-numeric id, which is
            // handled the same way as a forum missing from the repository.
            forum = ForumRepository.loadForum(Integer.valueOf(forumId));
        } catch (NumberFormatException e) {
            forum = null;
        }
        if (forum == null) {
            // Remote fallback: only the first returned forum is used, and an empty list ends the
            // flow without any notification.
            new ForumLoader(context).loadForums(forumId, new ForumLoader.ForumListCallback() {

                @Override
                public void onForumsLoaded(ArrayList<TapatalkForum> forums) {
                    if (forums.size() > 0) {
                        forum = forums.get(0);
                        sendNotification();
                    }
                }
            });
        } else {
          sendNotification();
        }
    }

    /**
     * The NotificationTool created here is used both to build and to show the notification.
     */
    public TopicPushNotifier(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        notificationTool = new NotificationTool(context);
    }

    private void prepareBuilder(NotificationCompat.Builder mBuilder) {
        StringUtils.prepare();
    }

    /**
     * Builds the tap target: ThreadActivity receives the topic id and the resolved forum object as
     * extras.
     */
    private PendingIntent createContentIntent() {
        Intent intentGoto = new Intent(context, ThreadActivity.class);
        intentGoto.putExtra("topic_id", topicId);
        intentGoto.putExtra("tapatalkforum", forum);
        intentGoto.putExtra("need_get_config", true);
        intentGoto.putExtra("gotoFirstPost", true);
        intentGoto.putExtra("view_toptopic", true);
        intentGoto.putExtra("push_notification_id", ("10001").hashCode());
        if (UserSession.getInstance().isLoggedIn()) {
            intentGoto.putExtra("intent_backto", 2);
        } else {
            intentGoto.putExtra("intent_backto", 7);
        }
        intentGoto.putExtra("intent_from", 3);
        intentGoto.putExtra("origin", StringUtils.getOrigin(true, "push"));
        intentGoto.putExtra("intent_backto", 2);
        String pushType = NotificationTool.getPushType(intent);
        // Falls back to "Push_DailyPick" when NotificationTool finds no push type on the incoming
        // intent.
        intentGoto.putExtra("amplitudeType", StringUtils.isEmpty(pushType) ? "Push_DailyPick" : pushType);
        // The action and the request code both mix in the topic id and the current time, so each
        // tap target is a distinct PendingIntent and, with flags 0, never carries extras from an
        // earlier topic.
        intentGoto.setAction("view_toptopic" + (topicId + System.currentTimeMillis()).hashCode());
        intentGoto.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context,
                ("view_toptopic" + topicId + System.currentTimeMillis()).hashCode(),
                intentGoto, 0);
    }

    private void sendNotification() {
        callback = new NotificationTool.NotificationCallback() {
            @Override
            public void onBuilt(NotificationCompat.Builder builder) {
                // Nothing is posted when the builder comes back null.
                if(null != builder) {
                    prepareBuilder(builder);
                    builder.setContentIntent(createContentIntent());
                    Notification n = builder.build();
                    // The id is the same constant on every call, so a newer topic notification
                    // replaces the previous one instead of stacking.
                    notificationTool.showNotification("".hashCode(), n);
                }
            }
        };
        notificationTool.buildNotification(topicImage, pickTitle, pickContent, "", 1, callback,intent);
    }
}
