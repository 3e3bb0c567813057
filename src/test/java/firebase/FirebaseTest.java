/*
 * Robolectric tests for the Firebase glue. The first test initialises AdUtil, waits for a
 * non-empty advertising id, then initialises FirebaseUtil. It checks that PushMsg,
 * NotificationClick and NotificationCancel are logged as analytics events tagged "UserId=" plus
 * that id. The second test feeds cloud-message and new-token intents to ZLFirebaseMessagingService
 * through Robolectric's service controller and checks the log lines it writes.
 */
package firebase;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zl.infrastructure.AdUtil;
import com.zl.infrastructure.event.EventUtil;
import com.zl.infrastructure.push.PushUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.zl.infrastructure.TestSupport.logged;
import static com.zl.infrastructure.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushEventsGoToAnalyticsWithTheAdvertisingId() throws Exception {
        AdUtil.getInstance().initial(app);
        // The expected analytics lines embed the advertising id, so the test waits until AdUtil
        // reports one before initialising Firebase.
        waitFor(() -> !AdUtil.getInstance().getAdvertisingId().isEmpty());
        FirebaseUtil.initial(app);
        assertTrue(logged("FirebaseApp", "initialized"));

        PushUtil.start(com.zl.game.MainActivity.class, app, android.R.drawable.stat_notify_chat, new String[][]{{"Title", "Text"}});
        PushUtil.push(app, "Now", "Right now");
        // Click and cancel are broadcast straight through EventUtil rather than sent from a
        // notification, so this checks only the analytics reaction to them.
        EventUtil.broadcast("NotificationClick");
        EventUtil.broadcast("NotificationCancel");
        String userId = "UserId=" + AdUtil.getInstance().getAdvertisingId();
        assertTrue(logged("FirebaseAnalytics", "event PushMsg, " + userId));
        assertTrue(logged("FirebaseAnalytics", "event NotificationClick, " + userId));
        assertTrue(logged("FirebaseAnalytics", "event NotificationCancel, " + userId));
    }

    @Test
    public void cloudMessagesAndNewTokensAreLogged() {
        // With title and body extras present, the logged line must end with MessageTitle and
        // Content.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender-1").putExtra("message_id", "m-1")
                .putExtra("message_type", "notify").putExtra("title", "Hello").putExtra("body", "Come back");
        Robolectric.buildService(ZLFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(logged("ZLFirebaseMessagingService", "From:sender-1, MessageId:m-1, MessageType:notify, MessageTitle:Hello, Content:Come back"));

        // Only a sender here: id and type must log as null, and the MessageTitle part must not
        // appear with a null value.
        Intent data = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender-2");
        Robolectric.buildService(ZLFirebaseMessagingService.class, data).create().startCommand(0, 2);
        assertTrue(logged("ZLFirebaseMessagingService", "From:sender-2, MessageId:null, MessageType:null"));
        assertFalse(logged("ZLFirebaseMessagingService", "MessageTitle:null"));

        // A new-token intent goes to the same service, which must log the token it carries.
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-1");
        Robolectric.buildService(ZLFirebaseMessagingService.class, token).create().startCommand(0, 3);
        assertTrue(logged("ZLFirebaseMessagingService", "Refreshed token: token-1"));
    }
}
