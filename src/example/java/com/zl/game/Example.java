/*
 * Runs the plug-in's start-up sequence under Robolectric as a JUnit test, which main can also run
 * directly. It takes MainActivity through its whole launch, then makes the push, Firebase,
 * install, check and purchase start-up calls in a fixed order, logging a marker before each one.
 * The main looper is drained between calls, so answers posted there arrive before the next step.
 * Finally it waits for the advertising ID, runs one more simulated second, and prints every
 * captured log entry.
 */
package com.zl.game;

import android.app.Activity;
import android.os.Looper;

import com.b.CheckHelper;
import com.zl.infrastructure.AdUtil;
import com.zl.infrastructure.InstallUtil;
import com.zl.infrastructure.purchase.PurchaseHelper;
import com.zl.infrastructure.purchase.UnityPurchaseCallback;
import com.zl.infrastructure.push.PushUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import firebase.FirebaseUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part at start-up, with Robolectric as Android: Android launches the main activity,
 * then the game's C# scripts make their start-up calls once each. Prints the plug-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final String _LogTag = "Unity";

    /**
     * Runs this class through JUnit from a plain main and prints each failure's stack trace; the
     * exit status is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so MainActivity's
        // ServiceManager hooks have already run before any call below.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        log("PushUtil.start");
        PushUtil.start(MainActivity.class, activity, android.R.drawable.stat_notify_chat, new String[][]{
                {"Daily reward", "Your daily reward is waiting"},
                {"Come back", "Your friends are ahead of you"}});
        log("FirebaseUtil.initial");
        FirebaseUtil.initial(activity);
        log("InstallUtil.initial");
        InstallUtil.getInstance().initial(activity);
        // The referrer service answers on the main looper, as between two frames of the game.
        shadowOf(Looper.getMainLooper()).idle();
        log("CheckHelper.runCheck");
        CheckHelper.runCheck(activity);
        log("PurchaseHelper.init");

        // The callback only logs, so whatever the purchase flow reports shows up among the printed
        // entries under the Unity tag.
        PurchaseHelper.getInstance().setUnityCallback(new UnityPurchaseCallback() {
            public void OnIabSetupFinish(String result) { log("OnIabSetupFinish " + result); }
            public void OnProductsRetrieved(String info) { log("OnProductsRetrieved " + info); }
            public void OnPurchaseSucceed(String productId, String info, String developerPayload) { log("OnPurchaseSucceed " + productId); }
            public void OnPurchaseFailed(String productId, String code, String message) { log("OnPurchaseFailed " + productId + " " + code + " " + message); }
            public void OnProductConsumeFinished(String success, String message) { log("OnProductConsumeFinished " + success); }
            public void OnPurchasedRetrieved(String purchases) { log("OnPurchasedRetrieved " + purchases); }
        });
        PurchaseHelper.getInstance().setConsumableSkus("coins_100,coins_500");
        // init comes after the callback and the consumable list are set, so its setup report
        // already reaches the logging callback.
        PurchaseHelper.getInstance().init(activity, "YOUR_PLAY_PUBLIC_KEY");

        // The advertising ID comes from a background task; the other answers are posted to the
        // main looper.
        for (int i = 0; i < 100 && AdUtil.getInstance().getAdvertisingId().isEmpty(); i++) {
            // Runs up to 100 rounds of 50 ms, about five seconds, while the background task fills
            // the advertising ID; each round drains the main looper so results posted there are
            // delivered, and if the ID stays empty the loop simply ends.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the main looper's clock by one second, so messages delayed by up to that long
        // also run before the log is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // ShadowLog holds the log calls captured during the test, and each one is printed as tag:
        // message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }

    /**
     * Goes through the plug-in's own Log class under the Unity tag, so these step markers appear
     * in ShadowLog between the plug-in's own entries.
     */
    private static void log(String text) {
        com.zl.infrastructure.Log.info(_LogTag, text);
    }
}
