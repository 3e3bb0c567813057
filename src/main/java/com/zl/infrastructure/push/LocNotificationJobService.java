/*
 * Uses JobScheduler as a second timer for pushes. scheduler books one persisted job that may run
 * no sooner than interWakeupTime later, and each run books the next job before pushing, so runs
 * chain one after another. cancelSchedule removes the pending job by the same id, and both do
 * nothing below Lollipop.
 */
package com.zl.infrastructure.push;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.zl.infrastructure.Log;

import io.reactivex.schedulers.Schedulers;

public class LocNotificationJobService extends JobService {

    /**
     * Shared by scheduling and cancelling; booking again under this id replaces the pending job.
     */
    private final static int JOB_SCHEDULER_ID = 1;
    private final static String _LogTag = "LocNotificationJobService";

    public static void cancelSchedule(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(JOB_SCHEDULER_ID);
        }
    }

    public static void scheduler(Context context) {
        Log.info(_LogTag, "Begin schedule...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The job is built and booked on an RxJava io thread, so any exception is printed
            // there and never reaches the caller.
            Schedulers.io().scheduleDirect(() -> {
                try {
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    JobInfo.Builder builder = new JobInfo.Builder(JOB_SCHEDULER_ID, new ComponentName(context, LocNotificationJobService.class));
                    builder.setMinimumLatency(PushContext.interWakeupTime);
                    // Persisting keeps the pending job across device reboots.
                    builder.setPersisted(true);
                    jobScheduler.schedule(builder.build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } else {
            Log.warn(_LogTag, "Current sdk version is not support job service");
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        scheduler(this);
        PushUtil.push(this);
        // The push is done on this thread, so false ends the job here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped early is not rescheduled.
        return false;
    }
}
