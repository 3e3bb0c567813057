/*
 * Checks CheckHelper's launch counting on the Robolectric application. The first run sets
 * checked_and in the check preferences and the second sets checked_ram, with no toast from either.
 * The third and fourth runs each show one toast.
 */
package com.b;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckHelperTest {
    @Test
    public void theToastShowsOnlyFromTheThirdLaunch() {
        Context app = RuntimeEnvironment.getApplication();
        CheckHelper.runCheck(app);
        assertTrue(app.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_and", false));
        CheckHelper.runCheck(app);
        assertTrue(app.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_ram", false));
        // No toast yet after two runs, although both flags are already set.
        assertEquals(0, ShadowToast.shownToastCount());

        CheckHelper.runCheck(app);
        CheckHelper.runCheck(app);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
