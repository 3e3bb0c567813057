// Stand-in for the Facebook SDK's ShareDialog, in place of the Facebook app: a photo is shared only
// through that app (package com.facebook.katana), so canShow is true only when it is installed,
// and show starts its share activity (ACTION_SEND) with the photos' captions as the text.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    static final String FACEBOOK_APP = "com.facebook.katana";
    private static Context appContext;
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static boolean canShow(Class<?> contentType) {
        try {
            appContext.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    /**
     * The callback is kept but never called and callbackManager is ignored; the real dialog
     * reports each share.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        StringBuilder captions = new StringBuilder();
        for (SharePhoto photo : content.getPhotos()) {
            captions.append(photo.getCaption());
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP).setType("image/*");
        activity.startActivity(intent.putExtra(Intent.EXTRA_TEXT, captions.toString()));
    }
}
