package com.zl.infrastructure;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the plug-in's log, the main looper, and a sign-in result.
 */
public class TestSupport {
    public static int countLogged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Substring match; items with a null message are skipped.
            if (item.msg != null && item.msg.contains(text)) count++;
        }
        return count;
    }

    public static boolean logged(String tag, String text) {
        return countLogged(tag, text) > 0;
    }

    public static void idle() {
        // Runs only what is due now; delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work on a background thread, running what it posts to the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 × 20 ms, about 5 s of real time, then the assertion fails if still not done.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The result that the sign-in screen hands back when the player picks an account. */
    public static Intent account() {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, "player@example.com");
    }
}
