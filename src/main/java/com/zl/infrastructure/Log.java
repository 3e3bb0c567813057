package com.zl.infrastructure;

/**
 * 日志的输出定义
 */

public class Log {
    public static void debug(String tag,String info) {
            android.util.Log.d(tag,info);
    }

    public static void error(String tag,String info) {
            android.util.Log.e(tag, info);
    }

    /**
     * A null e.getMessage() is logged as "null"; the stack trace goes to standard error.
     */
    public static void error(String tag,Exception e) {
            android.util.Log.e(tag, String.valueOf(e.getMessage()));
            e.printStackTrace();
    }

    public static void info(String tag,String info) {
            android.util.Log.i(tag, info);
    }

    public static void warn(String tag,String info) {
            android.util.Log.w(tag, info);
    }
}
