/*
 * Handles the two local-notification actions. A click brings the main activity stored in
 * PushContext to the front and broadcasts NotificationClick, and a cancel broadcasts
 * NotificationCancel. Every intent that has an action, matched or not, then clears the app badge,
 * and failures are only printed.
 */
package com.zl.infrastructure.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zl.infrastructure.Log;
import com.zl.infrastructure.event.EventUtil;

public class NotificationReceiver extends BroadcastReceiver {
    public static final String LOCAL_NOTIFICATION_CLICKED = "local_notification_clicked";
    public static final String LOCAL_NOTIFICATION_CANCELLED = "local_notification_cancelled";
    private static final String TAG = "NotificationReceiver";

    private void toTargetActivity(Context context, Class<?> activityClass) {
        try {
            Intent intent = new Intent(context, activityClass);
            // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP with
            // CLEAR_TOP reuses an open main activity instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without an action nothing is matched, and the badge is also left as it is.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if (action.equals(LOCAL_NOTIFICATION_CLICKED)) {
                // 打开通知
                Log.info(TAG, "打开通知");
                toTargetActivity(context, PushContext.getInstance().getMainActivity());
                EventUtil.broadcast("NotificationClick");
            } else if (action.equals(LOCAL_NOTIFICATION_CANCELLED)) {
                // 取消通知
                Log.info(TAG, "取消通知");
                EventUtil.broadcast("NotificationCancel");
            }
            // Runs after either branch and also for unknown actions.
            BadgeManager.clearBadge(context);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
}
