package com.syledor.tapatalkpro.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Builds and posts the system notifications of pushes, on the app's notification channel. A
 * notification is handed to the caller's callback as a builder first, so the caller adds the
 * content intent before posting it.
 */
public class NotificationTool {

    /** The channel every push notification is posted on. */
    public static final String CHANNEL_ID = "tapatalk_channel_id";
    public static String channelName = "Notifications";

    /** Receives a built notification, ready for its content intent. */
    public interface NotificationCallback {
        void onBuilt(NotificationCompat.Builder builder);
    }

    private final Context context;
    private final String type;

    public NotificationTool(Context context) {
        this(context, null);
    }

    /** The type groups this push's notifications together. */
    public NotificationTool(Context context, String type) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.type = type;
    }

    public static int getSmallIcon() {
        return R.drawable.byo_push_icon;
    }

    /** The app's icon, shown big beside the text. */
    public static Bitmap getLargeIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }

    /** The kind of push as the server named it (extra "push_type"), or null. */
    public static String getPushType(Intent intent) {
        return intent == null ? null : intent.getStringExtra("push_type");
    }

    /** The tracking name the push carries (extra "amplitude_type"), or null. */
    public static String getAmplitudeType(Intent intent) {
        return intent == null ? null : intent.getStringExtra("amplitude_type");
    }

    /** A summary of several pushes: the title, the app as summary text and one line each. */
    public NotificationCompat.Builder buildGroupNotification(String title, String summary, ArrayList<String> lines) {
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(summary);
        for (String line : lines) {
            style.addLine(line);
        }
        NotificationCompat.Builder builder = newBuilder(title, lines.isEmpty() ? "" : lines.get(0), null);
        builder.setStyle(style);
        builder.setGroupSummary(true);
        return builder;
    }

    /** Builds a notification (a count above 1 is shown as its number) and hands it to the callback. */
    public void buildNotification(String avatarUrl, String title, String body, String subtext, int count,
            NotificationCallback callback, Intent intent) {
        NotificationCompat.Builder builder = newBuilder(title, body, subtext);
        builder.setLargeIcon(loadIcon(avatarUrl));
        builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body));
        if (count > 1) {
            builder.setNumber(count);
        }
        if (callback != null) {
            callback.onBuilt(builder);
        }
    }

    /** The same as buildNotification. */
    public void showNotification(String avatarUrl, String title, String body, String subtext, int count,
            NotificationCallback callback, Intent intent) {
        buildNotification(avatarUrl, title, body, subtext, count, callback, intent);
    }

    /** A notification that shows the topic's image big. */
    public void showImageNotification(String avatarUrl, String imageUrl, String title, String body, String subtext,
            NotificationCallback callback) {
        NotificationCompat.Builder builder = newBuilder(title, body, subtext);
        builder.setLargeIcon(loadIcon(avatarUrl));
        Bitmap picture = loadBitmap(imageUrl);
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture)
                    .setBigContentTitle(title).setSummaryText(body));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body));
        }
        if (callback != null) {
            callback.onBuilt(builder);
        }
    }

    /** Posts the notification under the id, replacing one shown under the same id. */
    public void postNotification(int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, notification);
    }

    /** The same as postNotification. */
    public void showNotification(int id, Notification notification) {
        postNotification(id, notification);
    }

    private NotificationCompat.Builder newBuilder(String title, String body, String subtext) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(getSmallIcon());
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setTicker(title);
        if (!StringUtils.isEmpty(subtext)) {
            builder.setSubText(subtext);
        }
        if (type != null) {
            builder.setGroup(type);
        }
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        return builder;
    }

    /** The avatar, or the app's icon when there is none or it can't be read. */
    private Bitmap loadIcon(String url) {
        Bitmap icon = loadBitmap(url);
        return icon != null ? icon : getLargeIcon(context);
    }

    private static Bitmap loadBitmap(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
