/*
 * Offers two ways to rate the app: the Play in-app review flow, which reports through a
 * RateCallback, and opening the app's store page. rateInApp calls the callback once per path: "0"
 * after the review flow finishes, "-2" when the review info request fails, "-1" when setup throws
 * synchronously.
 */
package com.zl.infrastructure;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

/**
 * 打分的类，可以支持应用内的评分和跳转到GooglePlay打分功能
 */

public class AppRate {
    private static final String _LogTag="AppRate";

    public static void rateInApp(final Context context,final RateCallback callback){
        try{
            Log.info(_LogTag,"rating ...");
            final ReviewManager manager= ReviewManagerFactory.create(context);
            Task<ReviewInfo> request=manager.requestReviewFlow();
            //请求信息
            request.addOnCompleteListener((task)->{
                 if(task.isSuccessful()){
                     ReviewInfo info=task.getResult();
                     Log.info(_LogTag,"request review success");
                     //与用户进行交互完成打分
                     Task<Void> flow=manager.launchReviewFlow((Activity)context,info);
                     flow.addOnCompleteListener((task2)->{
                         Log.info(_LogTag,"rate completed");
                         callback.AfterRateCompleted("0","rate completed");
                     });
                 }else{
                     Log.error(_LogTag,"rate failed");
                     callback.AfterRateCompleted("-2","rate failed");
                 }
            });
        }catch(Exception e){
            e.printStackTrace();
            String error="rate failed,"+e.getMessage();
            Log.error(_LogTag,error);
            callback.AfterRateCompleted("-1",error);
        }
    }

    public static void rateInMarket(Context context){
        Log.info(_LogTag, "rating ...");

        try {
            String uri=String.format("market://details?id=%s",context.getPackageName());
            Log.info(_LogTag,"market uri:"+uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // The flags open the store as its own task that keeps no history entry.
            int flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
            if (Build.VERSION.SDK_INT>=21) {
                flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
            } else {
                //noinspection deprecation
                flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
            }
            intent.addFlags(flags);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Log.error(_LogTag,"go to market failed,open in explorer...");
            // Reached when no app handles market: URIs; this fallback has no catch of its own, so
            // if it fails too the exception goes to the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
        // Logged once the intent is started; whether the user actually rated is not observed.
        Log.info(_LogTag, "rate completed");
    }
}
