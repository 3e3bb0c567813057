/*
 * On each alarm broadcast, sends one push and then arms the next alarm through AlarmUtil, so
 * single alarms chain into a repeating daily wake-up.
 */
package com.zl.infrastructure.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zl.infrastructure.Log;

public class AlarmReceiver extends BroadcastReceiver {

    private final String _LogTag = "AlarmReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Log.info(_LogTag, "receive alarm message");
        PushUtil.push(context);
        AlarmUtil.start(context);
    }
}
