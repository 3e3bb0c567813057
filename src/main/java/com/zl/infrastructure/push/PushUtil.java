/*
 * Shows local push notifications and keeps them scheduled. start loads the main class, icons and
 * message table into the PushContext singleton, then starts the job schedule and AlarmUtil and
 * creates the notification channel. push(Context) is the throttled entry point: it checks a
 * timestamp kept in shared preferences and picks an item from PushContext. push(Context, PushItem)
 * builds click and dismiss broadcasts to NotificationReceiver, posts the notification, adds a
 * badge and fires the PushMsg event.
 */
package com.zl.infrastructure.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zl.infrastructure.Log;
import com.zl.infrastructure.event.EventUtil;

import java.util.List;

public class PushUtil {

    private static final String _LogTag = "PushUtil";

    private static final String PUSH_NOTIFICATION_CHANNEL = "Game Push";

    private static final int PUSH_NOTIFICATION_ID = 561;

    public static void start(Class<?> mainClass, Context context, int smallIconId, String pushMsg[][]) {
        // PushContext is filled first so that anything scheduled below finds its data. The app's
        // launcher icon id is passed along with smallIconId.
        PushContext.getInstance().initial(mainClass, context.getApplicationContext().getApplicationInfo().icon, smallIconId, pushMsg);
        schedule(context);
        AlarmUtil.start(context);

        // 通知栏的渠道
        createNotificationChannel(context);
    }

    /**
     * Job scheduling only runs on API 21 and later. On older devices this method does nothing, and
     * start still calls AlarmUtil.
     */
    public static void schedule(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LocNotificationJobService.cancelSchedule(context);
            LocNotificationJobService.scheduler(context);
        }
    }


    /**
     * Channels exist only from API 26, so below that this does nothing. Creating a channel with an
     * id that already exists leaves the user's settings unchanged, which lets generateNotification
     * call this again before each post.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(
                    PUSH_NOTIFICATION_CHANNEL,
                    "Common",
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableLights(false);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            // VISIBILITY_SECRET keeps these notifications off the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }


    public static void generateNotification(Context context, PushItem pushItem, PendingIntent pendingIntent, PendingIntent deleteIntent) {

        try {

            // A blank title or text, or a missing intent, skips the post without an error.
            if(isEmpty(pushItem.title) || isEmpty(pushItem.desc) || pendingIntent == null || deleteIntent == null){
                return;
            }

            // The channel is created again here because this path can run without start having
            // been called in the current process.
            createNotificationChannel(context);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_NOTIFICATION_CHANNEL);
            // setDefaults(0) turns off the builder's default sound, vibration and lights.
            // setOnlyAlertOnce stops an update from alerting again.
            builder
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setOnlyAlertOnce(true)
                    .setDefaults(0)
                    .setNumber(1)
                    .setAutoCancel(true)
                    .setSmallIcon(pushItem.smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), pushItem.appIcon))
                    .setContentTitle(pushItem.title)
                    .setContentText(pushItem.desc)
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(deleteIntent)
                    .setWhen(System.currentTimeMillis());
            // Priority only matters below API 26. On newer devices the channel importance decides.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);

            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // The id is fixed, so each new push replaces the one already shown and at most one is
            // visible.
            manager.notify(PUSH_NOTIFICATION_ID, builder.build());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isEmpty(String val) {
        // Whitespace-only text counts as empty; for example "  " returns true.
        return val == null || "".equals(val.trim());
    }

    /**
     * Scans at most 100 running tasks and matches the package name against either the top or the
     * base activity of each task.
     */
    public boolean isRun(Context ctx, String strPackageName){
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(100);
        boolean isAppRunning = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(strPackageName) ||
                    info.baseActivity.getPackageName().equals(strPackageName)) {
                isAppRunning = true;
                Log.debug(_LogTag, info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());
                break;
            }
        }
        Log.debug(_LogTag, strPackageName + " is running :" + isAppRunning);
        return isAppRunning;
    }

    public static void push(Context context) {

        try {
            // MODE_MULTI_PROCESS lets a service in another process read the timestamp written
            // here.
            SharedPreferences prefer = context.getApplicationContext().getSharedPreferences("PushData", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
            long lastTime = prefer.getLong("time", 0);
            long curTime = System.currentTimeMillis();

            // The check uses the same units as currentTimeMillis. For example, with
            // interWakeupTime 1000, a gap of 994 is skipped and a gap of 995 goes ahead. With no
            // stored time, lastTime is 0 and the first call passes.
            if ((curTime - lastTime) < (PushContext.interWakeupTime - 5)) {
                Log.debug(_LogTag, "interval time is not enough,last time is :" + lastTime);
                return;
            }

            // The timestamp is stored before an item is selected, so a failed push still starts a
            // new interval. commit writes synchronously, so the next check already sees it.
            SharedPreferences.Editor editor = prefer.edit();
            editor.putLong("time", curTime);
            editor.commit();
            PushItem push = PushContext.getInstance().selectPushItem();
            push(context, push);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void push(Context context, String title, String desc){
        PushItem push = PushContext.getInstance().createItem(title, desc);
        Log.info(_LogTag, "appIcon:"+ push.appIcon + ",smallIcon:"+push.smallIcon);
        PushUtil.push(context, push);
    }

    public static void push(Context context, PushItem item) {
        try {

            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.setAction(NotificationReceiver.LOCAL_NOTIFICATION_CLICKED);
            // Both broadcasts use request code 0, but their actions differ, so they remain two
            // separate PendingIntents. FLAG_UPDATE_CURRENT reuses an existing one and replaces its
            // extras.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent cancelIntent = new Intent(context, NotificationReceiver.class);
            cancelIntent.setAction(NotificationReceiver.LOCAL_NOTIFICATION_CANCELLED);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PushUtil.generateNotification(context, item, pi, deleteIntent);
            // The badge and the PushMsg event happen even when generateNotification returned early
            // or caught an exception.
            BadgeManager.addBadge(context);
            EventUtil.broadcast("PushMsg");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
