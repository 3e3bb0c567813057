/*
 * Robolectric tests that drive PushUtil against shadowed Android services. Each test registers
 * listeners for the three push events into a shared list and starts push with one title and text
 * pair. It then checks the shown notifications, the badge-count broadcasts, the scheduled alarm
 * and job, and the events heard. Scheduled pushes are triggered by firing the shadow alarm,
 * running the job service or sending to AlarmReceiver; backdating the stored "time" preference by
 * one full interval lets the next one show. PushService and its inner service are checked for
 * foreground start, sticky restart and self-stop.
 */
package com.zl.infrastructure.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.zl.game.MainActivity;
import com.zl.infrastructure.event.EventUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zl.infrastructure.TestSupport.idle;
import static com.zl.infrastructure.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final List<String> events = new ArrayList<>();

    /**
     * Listeners are registered before PushUtil.start so an event raised during start is also
     * recorded; each appends its own name, so events keeps broadcast order.
     */
    private void start() {
        for (String event : Arrays.asList("PushMsg", "NotificationClick", "NotificationCancel")) {
            EventUtil.register(event, objs -> events.add(event));
        }
        PushUtil.start(MainActivity.class, app, android.R.drawable.stat_notify_chat, new String[][]{{"Daily reward", "Come and get it"}});
    }

    /**
     * Title of the notification at index 0 of the active list, or null when none is shown; tests
     * cancel all notifications first when they check that nothing new appears.
     */
    private String shownTitle() {
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        return shown.length == 0 ? null : shown[0].getNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Walks every broadcast sent so far and keeps the count from the last badge update, asserting
     * that each one names MainActivity; -1 means no badge broadcast was sent. E.g. pushes giving
     * counts 1 then 2 return 2.
     */
    private int lastBadgeCount() {
        int count = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                assertEquals(MainActivity.class.getName(), sent.getStringExtra("badge_count_class_name"));
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    @Test
    public void startSchedulesTheDailyJobAndAlarmAndCreatesTheChannel() throws Exception {
        start();
        assertEquals(MainActivity.class, PushContext.getInstance().getMainActivity());
        assertNotNull(notifications.getNotificationChannel("Game Push"));
        long alarmAt = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime;
        // The alarm must be set exactly one wake-up interval after the current elapsed-realtime
        // clock.
        assertEquals(SystemClock.elapsedRealtime() + PushContext.interWakeupTime, alarmAt);

        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Waits until job 1 is pending, then requires a latency of one interval and a job that
        // persists across reboots.
        waitFor(() -> jobs.getPendingJob(1) != null);
        assertEquals(PushContext.interWakeupTime, jobs.getPendingJob(1).getMinLatencyMillis());
        assertTrue(jobs.getPendingJob(1).isPersisted());
    }

    @Test
    public void scheduledPushesShowAtMostOneMessageADay() throws Exception {
        start();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        waitFor(() -> jobs.getPendingJob(1) != null);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Firing the next scheduled alarm and idling must show the daily message, set the badge to
        // 1, raise one PushMsg and leave exactly one alarm scheduled.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        idle();
        assertEquals("Daily reward", shownTitle());
        assertEquals(1, lastBadgeCount());
        assertEquals(Collections.singletonList("PushMsg"), events);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        notifications.cancelAll();
        jobs.cancelAll();
        // Running the job straight after the first push must return false and show nothing, yet
        // job 1 must be scheduled again; this is the at-most-once-a-day rule.
        assertFalse(Robolectric.setupService(LocNotificationJobService.class).onStartJob(null));
        assertEquals(null, shownTitle());
        waitFor(() -> jobs.getPendingJob(1) != null);

        // Moving the stored "time" back one full interval makes the AlarmReceiver broadcast show
        // the message again, and the badge climbs to 2.
        app.getSharedPreferences("PushData", Context.MODE_PRIVATE).edit().putLong("time", System.currentTimeMillis() - PushContext.interWakeupTime).commit();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        idle();
        assertEquals("Daily reward", shownTitle());
        assertEquals(2, lastBadgeCount());
    }

    @Test
    public void immediatePushesShowNowUnlessBlank() {
        start();
        PushUtil.push(app, "Now", "Right now");
        PushUtil.push(app, "Again", "Once more");
        // After two immediate pushes the notification at index 0 must be the second one, and the
        // badge counts both.
        assertEquals("Again", shownTitle());
        assertEquals(2, lastBadgeCount());

        notifications.cancelAll();
        // A title of a single space, or an empty text, must leave no notification shown.
        PushUtil.push(app, " ", "No title");
        PushUtil.push(app, "No text", "");
        assertEquals(null, shownTitle());
    }

    @Test
    public void clickOpensTheGameAndCancelIsReportedBothClearTheBadge() throws Exception {
        start();
        PushUtil.push(app, "Now", "Right now");
        Notification shown = notifications.getActiveNotifications()[0].getNotification();

        // Sending the content intent must start MainActivity and reset the badge to 0; the delete
        // intent then reports NotificationCancel and also resets it to 0.
        shown.contentIntent.send();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, lastBadgeCount());

        PushUtil.push(app, "Later", "Come back");
        notifications.getActiveNotifications()[0].getNotification().deleteIntent.send();
        idle();
        assertEquals(Arrays.asList("PushMsg", "NotificationClick", "PushMsg", "NotificationCancel"), events);
        assertEquals(0, lastBadgeCount());
    }

    @Test
    public void theReceiverIgnoresAMissingActionAndKeepsTheBadge() {
        start();
        PushUtil.push(app, "Now", "Right now");
        // Both an Intent with no action and a null Intent must be ignored without throwing, so the
        // badge stays at 1 from the push.
        new NotificationReceiver().onReceive(app, new Intent());
        new NotificationReceiver().onReceive(app, null);
        assertEquals(1, lastBadgeCount());
    }

    @Test
    public void isRunMatchesATasksTopOrBaseActivity() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("org.example.other", "org.example.other.Main");
        // The top activity is in another package and the base activity in this app, so isRun
        // matches either package and rejects one that is in neither.
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));

        assertTrue(new PushUtil().isRun(app, "com.zl.game"));
        assertTrue(new PushUtil().isRun(app, "org.example.other"));
        assertFalse(new PushUtil().isRun(app, "org.example.absent"));
    }

    @Test
    public void pushServiceStaysInTheForegroundAndAsksToRestart() {
        // After create the service must hold a foreground notification and answer START_STICKY;
        // destroying it starts PushService again, and InnerService stops itself once it receives a
        // command.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));

        service.destroy();
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        PushService.InnerService inner = Robolectric.buildService(PushService.InnerService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(inner).isStoppedBySelf());
    }
}
