/*
 * Static helpers that read application meta-data from the manifest and turn a map or a list into a
 * string for logging.
 */
package com.zl.infrastructure;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通用的工具类
 */

public class CommonUtil {
    private static final String _LogTag = "CommonUtil";

    //应用的渠道,在清单的meta-data中配置
    public static String getAppChannel(Activity activity) {
        return getManifestMetaData(activity, "channel");
    }

    /**
     * Returns the application meta-data value under name, or "" when there is none.
     */
    public static String getManifestMetaData(Context context, String name) {
        try {
            // GET_META_DATA is needed for metaData to be filled; any failure here is logged and
            // falls through to the empty result.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(name) != null)
                return info.metaData.get(name).toString();
        } catch (Exception e) {
            Log.error(_LogTag, "Get meta data [" + name + "] failed," + e.getMessage());
        }
        return "";
    }

    public static String toString(HashMap<String, String> map) {
        // String.valueOf gives "null" for a null map instead of throwing.
        return String.valueOf(map);
    }

    public static String toStr(ArrayList<String> list) {
        // Joins with commas and no spaces, so [a, b] gives a,b; an empty list gives an empty
        // string and a null list gives "null".
        return list == null ? "null" : TextUtils.join(",", list);
    }
}
