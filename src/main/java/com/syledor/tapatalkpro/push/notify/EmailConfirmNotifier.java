/*
 * Posts a system notification that shows the "msg" text from an incoming push intent under the
 * app-name title, and opens AccountEntryActivity with a request to show the confirm-email dialog
 * when tapped. show() stores the message and the tap PendingIntent in fields and then calls
 * initNotification(), which reads those fields to build and post the notification, so
 * initNotification() must not run before show(). Every call posts under the same notification id,
 * so a newer confirmation replaces an older one still on screen.
 */
package com.syledor.tapatalkpro.push.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.push.NotificationTool;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class EmailConfirmNotifier {

    private String appName = "Tapatalk";
    private String message;

    /**
     * Tap action built by show(); when it is null the notification is posted without a content
     * intent.
     */
    private PendingIntent show;

    /**
     * A missing "msg" extra leaves message null, so the notification shows only the title.
     */
    public void show(Context context, Intent intent) {
        message = intent.getStringExtra("msg");
        Intent emailIntent = new Intent(context, AccountEntryActivity.class);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PreferenceUtil.markTab(context, "tab_notification");
        emailIntent.putExtra("show_confirm_email_dialog", true);
        emailIntent.putExtra("notificationtab", 0);
        // The request code hashes a string that includes the current time, so each call gets its
        // own PendingIntent instead of reusing an earlier one whose extras would be kept under
        // flags 0.
        show = PendingIntent.getActivity(context,
                ("confirum_email_notification"+System.currentTimeMillis()).hashCode(),
                emailIntent, 0);
        initNotification(context);
    }

    private void initNotification(Context context) {
        // Any exception while building or posting is swallowed, so a failure leaves no
        // notification and the caller is not told.
        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context,
                    "tapatalk_channel_id");

            String mTitle = appName;
            mBuilder.setContentTitle(mTitle);
            mBuilder.setTicker(mTitle);

            CharSequence mMsg = message;
            mBuilder.setContentText(mMsg);

            //set smallIcon
            mBuilder.setAutoCancel(true);
            NotificationTool.getSmallIcon();
            mBuilder.setSmallIcon(R.drawable.byo_push_icon);


            // The large icon is set only from Lollipop on; older devices show just the small icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setLargeIcon(NotificationTool.getLargeIcon(context));
            }

            // Big-text style lets the expanded notification show the whole message rather than the
            // single line of content text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.setBigContentTitle(mTitle);
                bigStyle.bigText(mMsg);
                mBuilder.setStyle(bigStyle);
            }

            if (show != null)
                mBuilder.setContentIntent(show);

            Notification notification;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = mBuilder.build();
            } else {
                notification = mBuilder.build();
            }
            NotificationManager nm =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O a notification needs a channel, and creating a channel whose id
            // already exists adds nothing new, so this runs on every post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("tapatalk_download_channel_id", NotificationTool.channelName, NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(notificationChannel);
            }
            // the value of id should be unique according to the docs.
            nm.notify(("10005").hashCode(), notification);


        } catch (Exception ignored) {
        }
    }

}
