/*
 * Holds manual test hooks for the Unity side: a delayed reflective consume of the "remove_ads"
 * purchase, a Facebook photo share built from a fixed image file, and a delayed request to show
 * the Google Play leaderboard. The delayed hooks create a Handler on the calling thread's Looper,
 * so they must be called from a thread that has one, such as the main thread.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.zl.infrastructure.GamePlay;
import com.zl.infrastructure.Log;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Test {
    private static final String _LogTag="Test";
    public static void consumeProduct(){
        List<String> skus = new ArrayList<String>();
        skus.add("remove_ads");
        new Handler().postDelayed(new Runnable() {

            public void run() {
                try {
                    // Reflection resolves the purchase helper and its consumePurchaseByIds(List)
                    // at run time, 30000 ms after the call, so any lookup or invocation failure
                    // lands in the catch and is only printed.
                    Class<?> myClass = Class.forName("com.zl.infrastructure.purchase.PurchaseHelper");
                    Method getInstanceMethod= myClass.getMethod("getInstance");
                    Object instance= getInstanceMethod.invoke(null) ;
                    Method consumePurchasesMethod = myClass.getMethod("consumePurchaseByIds",List.class);
                    consumePurchasesMethod.invoke(instance,skus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 30000);
    }
    public static String facebookShare(Context context, String shareUrl,String title,String memo,String imgPath){
        Log.info(_LogTag,"Unity测试消息,"+shareUrl+",标题:"+title+",内容:"+memo+"图片地址:"+imgPath);
        Bitmap image=null;
        Log.info(_LogTag,"图片路径,"+context.getExternalFilesDir(null));
        // The image is always read from "facebook.png" in the app's external files directory,
        // whatever path was passed in.
        imgPath=context.getExternalFilesDir(null)+"/facebook.png";
        Log.info(_LogTag,"图片文件:"+imgPath);
        // try-with-resources closes the stream; if the file is missing or unreadable the error is
        // logged and image stays null.
        try(FileInputStream in = new FileInputStream(imgPath)){
            image = BitmapFactory.decodeStream(in);
        }catch(Exception e){
            android.util.Log.e(_LogTag, e.toString());
        }
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl))
                .setShareHashtag(new ShareHashtag.Builder().setHashtag("#ConnectTheWorld").build())
                .build();
        //set the photo caption
        SharePhoto photo = new SharePhoto.Builder().setCaption(title)
                .setBitmap(image).build();
        //add the photo to photocontent
        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhoto(photo).build();
        // The cast needs context to be an Activity; any other Context throws ClassCastException
        // here, which this method does not catch.
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.info(_LogTag,"取消了分享");
            }

            @Override
            public void onError(FacebookException error) {
                Log.info(_LogTag,"分享失败,"+error.toString());
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.info(_LogTag,"分享成功");
            }
        });
        // Only the photo content is shown; when the dialog cannot show photo content nothing is
        // shared and just a log line is written.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(photoContent);
        } else {
            Log.info(_LogTag,"不能分享");
        }
        // This fixed string is returned as soon as the dialog is requested, before the share
        // outcome reaches the callback.
        return "测试成功";
    }
    public static void testGamePlay(Activity activity){

        // After 20000 ms this asks GamePlay for the leaderboard; if GamePlay was not initialized
        // that call returns "uninitialized" and nothing is shown.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                try {
                    GamePlay.getInstance().showLeaderboardCore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 20000);


    }
}
