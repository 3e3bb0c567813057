/*
 * Checks GamePlay's sign-in and leaderboard flow on Robolectric activities, feeding sign-in
 * results by hand as an account intent. Submitted scores are read back from the leaderboards
 * preferences under leaderboard_high_score. Nothing runs before initial. Without a session, the
 * first call starts the sign-in screen, and the pending action runs once the result arrives; a
 * result without an account leaves GamePlay disconnected. A later instance reconnects on its own
 * after the looper runs, and signOut ends the session without opening sign-in again.
 */
package com.zl.infrastructure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.zl.game.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.zl.infrastructure.TestSupport.account;
import static com.zl.infrastructure.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    private static long bestScore(Context context) {
        // -1 is the default when no score has been stored.
        return context.getSharedPreferences("leaderboards", Context.MODE_PRIVATE).getLong("leaderboard_high_score", -1);
    }

    private static GamePlay initialised(Activity activity) {
        // A new instance rather than the singleton, so each test starts from its own state;
        // initial ties it to the given activity.
        GamePlay gamePlay = new GamePlay();
        gamePlay.initial(activity);
        return gamePlay;
    }

    @Test
    public void renewWithOpenUiSignsInThenSubmitsToTheManifestLeaderboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With openUi true and no session, the call returns false and starts the sign-in screen,
        // and the score 120 isn't stored yet.
        assertFalse(GamePlay.renewLeaderboard(activity, "unused", 120, true));
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        assertEquals(-1, bestScore(activity));

        // The result goes through MainActivity's onActivityResult, and afterwards the pending
        // submit of 120 has been stored.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, account());
        assertEquals(120, bestScore(activity));
        // Once signed in, a submit returns true at once even with openUi false, and the score
        // lands under the manifest's leaderboard id whatever name is passed.
        assertTrue(GamePlay.renewLeaderboard(activity, "unused", 150, false));
        assertEquals(150, bestScore(activity));
    }

    @Test
    public void showSignsInFirstThenOpensTheLeaderboards() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamePlay gamePlay = initialised(activity);

        // This string comes back while sign-in is pending; the leaderboards open only after the
        // result and a looper drain, with RC_UNUSED as request code.
        assertEquals("waiting for connect", gamePlay.showLeaderboardCore());
        assertEquals(GamePlay.RC_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        gamePlay.onActivityResult(GamePlay.RC_SIGN_IN, Activity.RESULT_OK, account());
        idle();
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARDS, board.intent.getAction());
        assertEquals(GamePlay.RC_UNUSED, board.requestCode);
    }

    @Test
    public void nothingRunsBeforeInitial() {
        GamePlay gamePlay = new GamePlay();
        assertFalse(gamePlay.renewLeaderboardCore(10, true));
        assertEquals("uninitialized", gamePlay.showLeaderboardCore());
    }

    @Test
    public void aSignInResultWithoutAccountLeavesItDisconnected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamePlay gamePlay = initialised(activity);

        gamePlay.onActivityResult(GamePlay.RC_SIGN_IN, Activity.RESULT_CANCELED, new Intent());
        assertFalse(gamePlay.isSignedIn());
        assertFalse(gamePlay.renewLeaderboardCore(10, false));
    }

    @Test
    public void aSignedInPlayerReconnectsSilentlyAndSignOutDropsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One instance signs in. A second one then connects silently, but only after the looper
        // runs, so its first submit returns false and the one after the drain returns true.
        initialised(activity).onActivityResult(GamePlay.RC_SIGN_IN, Activity.RESULT_OK, account());

        GamePlay gamePlay = initialised(activity);
        assertFalse(gamePlay.renewLeaderboardCore(10, false));
        idle();
        assertTrue(gamePlay.renewLeaderboardCore(10, false));

        // After signOut and a drain, a submit with openUi false fails and no sign-in screen is
        // started.
        gamePlay.signOut();
        idle();
        assertFalse(gamePlay.isSignedIn());
        assertFalse(gamePlay.renewLeaderboardCore(20, false));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
