/*
 * Checks that AdUtil reports an empty advertising ID until its background fetch finishes, then
 * keeps that value in the advertising_id preferences under id. When those preferences hold
 * limit_ad_tracking as true before initial, the fetched ID is expected to be 0.
 */
package com.zl.infrastructure;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.zl.infrastructure.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void advertisingIdIsEmptyUntilFetchedThenKept() throws Exception {
        AdUtil adUtil = AdUtil.getInstance();
        adUtil.initial(app);
        assertEquals("", adUtil.getAdvertisingId());

        waitFor(() -> !adUtil.getAdvertisingId().isEmpty());
        String id = adUtil.getAdvertisingId();
        assertEquals(id, app.getSharedPreferences("advertising_id", Context.MODE_PRIVATE).getString("id", null));
    }

    @Test
    public void limitedAdTrackingGivesZero() throws Exception {
        app.getSharedPreferences("advertising_id", Context.MODE_PRIVATE).edit().putBoolean("limit_ad_tracking", true).commit();
        // A new instance rather than the singleton, so an ID the singleton already holds can't
        // satisfy the wait.
        AdUtil adUtil = new AdUtil();
        adUtil.initial(app);

        waitFor(() -> !adUtil.getAdvertisingId().isEmpty());
        assertEquals("0", adUtil.getAdvertisingId());
    }
}
