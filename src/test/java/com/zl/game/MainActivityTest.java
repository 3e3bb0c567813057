/*
 * Launches MainActivity under Robolectric and checks what its start-up hooks log: the manifest
 * channel, GamePlay's initialisation with its leaderboard id, and a 36-character advertising ID
 * once the background fetch ends. An activity result with RC_UNUSED is then expected to log no
 * request code and leave GamePlay signed out. An RC_SIGN_IN result with an account is expected to
 * connect.
 */
package com.zl.game;

import android.app.Activity;

import com.zl.infrastructure.AdUtil;
import com.zl.infrastructure.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zl.infrastructure.TestSupport.account;
import static com.zl.infrastructure.TestSupport.countLogged;
import static com.zl.infrastructure.TestSupport.logged;
import static com.zl.infrastructure.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchRunsTheStartUpHooksAndForwardsOnlySignInResults() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(logged("ServiceManager", "current app channel:google_play"));
        assertTrue(logged("GoogleGamePlay", "Initial completed, leaderboard id:leaderboard_high_score"));
        waitFor(() -> !AdUtil.getInstance().getAdvertisingId().isEmpty());
        // 36 characters is the length of a UUID in its usual hyphenated text form.
        assertEquals(36, AdUtil.getInstance().getAdvertisingId().length());

        activity.onActivityResult(GamePlay.RC_UNUSED, Activity.RESULT_OK, account());
        assertEquals(0, countLogged("GoogleGamePlay", "request code:"));
        assertFalse(GamePlay.getInstance().isSignedIn());

        activity.onActivityResult(GamePlay.RC_SIGN_IN, Activity.RESULT_OK, account());
        assertTrue(logged("GoogleGamePlay", "Connected to Google APIs"));
        assertTrue(GamePlay.getInstance().isSignedIn());
    }
}
