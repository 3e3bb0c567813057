/*
 * Checks AppRate's two ways of asking for a rating. rateInApp reports through its callback, with
 * code 0, only after the main looper runs. rateInMarket opens the store app's details page for
 * this package. When Robolectric checks activities and only a browser resolves the web page
 * address, rateInMarket opens that page instead.
 */
package com.zl.infrastructure;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zl.infrastructure.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRateTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void rateInAppRunsTheReviewFlowThenReportsZero() {
        List<String> codes = new ArrayList<>();
        // The callback isn't called synchronously; the in-app rating flow completes through a
        // posted message.
        AppRate.rateInApp(activity, (code, message) -> codes.add(code));
        assertTrue(codes.isEmpty());

        idle();
        assertEquals(Arrays.asList("0"), codes);
    }

    @Test
    public void rateInMarketOpensTheStoreApp() {
        AppRate.rateInMarket(activity);
        assertEquals("market://details?id=com.zl.game", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateInMarketOpensTheWebPageWithoutAStoreApp() {
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.zl.game");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // Registers a browser for the web address only, so the market scheme has no handler.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With checkActivities on, starting an intent that nothing resolves throws instead of
        // being recorded, which forces AppRate onto the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        AppRate.rateInMarket(activity);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }
}
