// A stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the library is not served
// here). The platform hands a push to the service as an intent whose extras are the push's data;
// the stand-in turns them into a RemoteMessage and calls onMessageReceived on a worker thread,
// one push after another, as the library does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Called on a worker thread for each push. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the messaging token changes. */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        onMessageReceived(new RemoteMessage(intent.getExtras()));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
