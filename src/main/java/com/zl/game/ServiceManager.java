/*
 * Maps activity lifecycle points to the infrastructure services: beforeStart logs the channel and
 * starts the advertising ID lookup, afterStart initializes Google Play Games sign-in, and
 * onActivityResult passes sign-in results to GamePlay so it can finish connecting.
 */
package com.zl.game;

import android.app.Activity;
import android.content.Intent;

import com.zl.infrastructure.AdUtil;
import com.zl.infrastructure.CommonUtil;
import com.zl.infrastructure.GamePlay;
import com.zl.infrastructure.Log;

/**
 * 服务调用的帮助类，在这里映射调用操作
 */

public class ServiceManager {
    private static final String _LogTag="ServiceManager";
    public static void beforeStart(Activity activity){
        Log.info(_LogTag,"current app channel:"+ CommonUtil.getAppChannel(activity));
        AdUtil.getInstance().initial(activity);
    }
    public static void afterStart(Activity activity){
        GamePlay.getInstance().initial(activity);
    }

    public static void onResume(Activity activity) {
    }

    /**
     * Other request codes, including the leaderboard screen's, are ignored here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GamePlay.RC_SIGN_IN) {
            // Call Google services onActivityResult
            GamePlay.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
