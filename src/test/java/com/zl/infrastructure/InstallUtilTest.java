/*
 * Checks InstallUtil against the install-referrer client seeded with setInstallReferrer. The
 * referrer reads as empty until the connection's answer is delivered on the main looper, then
 * holds the recorded string. When the service can't be reached the failure is logged. A second
 * initial on the same instance doesn't ask again, so a referrer recorded afterwards stays unseen.
 */
package com.zl.infrastructure;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.zl.infrastructure.TestSupport.idle;
import static com.zl.infrastructure.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InstallUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheRecordedReferrer() {
        InstallReferrerClient.setInstallReferrer(app, "utm_source=google&utm_medium=cpc");
        InstallUtil.getInstance().initial(app);
        assertEquals("", InstallUtil.getInstance().getInstallReferrer());

        idle();
        assertEquals("utm_source=google&utm_medium=cpc", InstallUtil.getInstance().getInstallReferrer());
    }

    @Test
    public void anUnavailableServiceIsLoggedAndAskedOnlyOnce() {
        // A new instance, so the singleton's referrer from the other test can't leak in.
        InstallUtil installUtil = new InstallUtil();
        installUtil.initial(app);
        idle();
        assertTrue(logged("InstallUtil", "Connection couldn't be established."));

        InstallReferrerClient.setInstallReferrer(app, "utm_source=late");
        installUtil.initial(app);
        idle();
        assertEquals("", installUtil.getInstallReferrer());
    }
}
