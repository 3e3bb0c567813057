/*
 * Keeps a service running in the foreground. onCreate enters the foreground with a notification
 * built for the API level, and onStartCommand returns START_STICKY so the system recreates the
 * service after killing it. onDestroy cancels the notification and starts the service again. Below
 * Oreo, InnerService also enters the foreground under the same id and then leaves it and stops
 * itself.
 */
package com.zl.infrastructure.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zl.infrastructure.Log;

public class PushService extends Service {
    private final String _LogTag = "PushService";
    /**
     * Both services post under this id, so InnerService's stopForeground(true) removes the
     * notification that onCreate showed.
     */
    private static final int SERVICE_ID = 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Before JELLY_BEAN_MR2 a bare Notification is posted and no helper is started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(SERVICE_ID, new Notification());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startForeground(SERVICE_ID, new Notification());
            startService(new Intent(this, InnerService.class));
        } else {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                String channelId = "channel";
                String channelName = "xxx";
                // From O a foreground notification needs a channel; IMPORTANCE_NONE keeps this
                // channel's notifications silent and out of the shade.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
                nm.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                Notification notification = builder.build();
                startForeground(SERVICE_ID, notification);
            }
        }
        Log.info(_LogTag, "执行闹钟");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Clears the foreground notification before the service restarts itself.
            nm.cancel(SERVICE_ID);
        }
        Log.debug(_LogTag, "On destroy, restart ...");
        // Asks for a new start of this same service after every destroy; from API 26 only a
        // foreground start is allowed from the background, and onCreate enters the foreground.
        ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), getClass()));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The system recreates the service after killing it and passes a null intent on that
        // restart.
        return START_STICKY;
    }

    public static class InnerService extends Service {

        public InnerService() {
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(SERVICE_ID, new Notification());
            // Drops the foreground state and removes its notification; stopSelf then ends this
            // helper.
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

    }
}
