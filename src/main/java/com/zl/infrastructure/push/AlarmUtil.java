/*
 * Arms one wake-up alarm for AlarmReceiver, interWakeupTime (24 hours) from now, with the most
 * exact set call the API level offers.
 */
package com.zl.infrastructure.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class AlarmUtil {

    public static void start(Context context) {
        Intent i = new Intent(context, AlarmReceiver.class);
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // FLAG_CANCEL_CURRENT cancels the earlier intent with request code 0, so only the newest
        // alarm fires.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Below KitKat set is already exact; setExact keeps later versions from batching it, and
        // from M setExactAndAllowWhileIdle also fires during Doze.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + PushContext.interWakeupTime, pi);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + PushContext.interWakeupTime, pi);
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + PushContext.interWakeupTime, pi);
        }
    }
}
