/*
 * addBadge reads the stored count and writes it back one higher, and clearBadge writes zero. Both
 * go through setBadge, which saves first and broadcasts second. Because the count is saved before
 * the launcher check, it still changes when the app has no launcher activity and nothing is
 * broadcast.
 */
package com.zl.infrastructure.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zl.infrastructure.Log;

/**
 * Keeps the app icon's unread count in preferences that every process sees, and tells the
 * launcher of each change with the badge-count broadcast.
 */
public class BadgeManager {
    private static final String _LogTag = "BadgeManager";

    public static void addBadge(Context context) {
        // A missing count starts at 0, so the first call stores 1.
        setBadge(context, getPrefer(context).getInt("count", 0) + 1);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }

    private static SharedPreferences getPrefer(Context context) {
        // MODE_MULTI_PROCESS makes the preferences file be reread on access from other processes;
        // the application context is taken whatever context is passed in.
        return context.getApplicationContext().getSharedPreferences("BadgeData", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
    }

    private static void setBadge(Context context, int count) {
        // commit writes synchronously, so the stored value is in place before the broadcast goes
        // out.
        getPrefer(context).edit().putInt("count", count).commit();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher == null || launcher.getComponent() == null) {
            Log.warn(_LogTag, "No launcher activity, badge count:" + count);
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        context.sendBroadcast(intent);
        Log.info(_LogTag, "Badge count:" + count);
    }
}
