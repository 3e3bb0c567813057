/*
 * Calls the static methods of the Test class in com.unity3d.player, the entry points the game's
 * scripts use, on Robolectric activities. The leaderboard and consume calls act only after a
 * delay. Each of those tests advances the main looper's clock to just before the delay and checks
 * that nothing has happened, then moves one second further and checks the result. The share test
 * covers the sharing app both absent and installed.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.games.LeaderboardsClient;
import com.zl.game.MainActivity;
import com.zl.infrastructure.GamePlay;
import com.zl.infrastructure.purchase.PurchaseHelper;
import com.zl.infrastructure.purchase.RecordingCallback;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.zl.infrastructure.TestSupport.account;
import static com.zl.infrastructure.TestSupport.idle;
import static com.zl.infrastructure.TestSupport.idleFor;
import static com.zl.infrastructure.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calls that the game's C# scripts make on Test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptCallsTest {
    // GamePlay keeps the first activity that starts it, so only the leaderboard test launches the game.
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @org.junit.Test
    public void testGamePlayOpensTheLeaderboards20SecondsLater() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A sign-in result with an account is fed to GamePlay first; the check at 19 s then
        // expects no activity started for a result at all, which rules out a sign-in screen too.
        GamePlay.getInstance().onActivityResult(GamePlay.RC_SIGN_IN, Activity.RESULT_OK, account());
        Test.testGamePlay(activity);

        // At 19 s of simulated time nothing has started; one more second reaches 20 s and the
        // leaderboards intent appears.
        idleFor(19_000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idleFor(1_000);
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARDS, board.intent.getAction());
    }

    @org.junit.Test
    public void consumeProductConsumesRemoveAds30SecondsLater() throws Exception {
        // An owned, purchased remove_ads item is added to the billing client's store for this
        // activity before init, so the purchase query at set-up finds it.
        BillingClient.addPurchase(activity, new Purchase(new JSONObject().put("productId", "remove_ads")
                .put("purchaseToken", "token-1").put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), ""));
        RecordingCallback unity = new RecordingCallback();
        PurchaseHelper.getInstance().setUnityCallback(unity);
        PurchaseHelper.getInstance().init(activity, "the game's Play public key");
        // Drains the looper so setup and the first purchase query finish before the script call.
        idle();

        // consumeProduct takes no argument; remove_ads is expected to be consumed at 30 s, with
        // nothing reported at 29 s.
        Test.consumeProduct();
        idleFor(29_000);
        assertNull(unity.last("consumed "));
        idleFor(1_000);
        assertEquals("consumed remove_ads success", unity.last("consumed "));
    }

    @org.junit.Test
    public void facebookShareStartsTheFacebookAppWithTheCaption() {
        // Without the sharing app installed, the call still returns the same text, only logs that
        // it cannot share, and starts nothing.
        assertEquals("测试成功", Test.facebookShare(activity, "https://example.com/game", "My score", "memo", "unused.png"));
        assertTrue(logged("Test", "不能分享"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once a package with that name is installed in the shadow package manager, the call
        // starts an intent aimed at it with the caption as EXTRA_TEXT; the link and image
        // arguments aren't checked here.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        Test.facebookShare(activity, "https://example.com/game", "My score", "memo", "unused.png");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals("My score", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
