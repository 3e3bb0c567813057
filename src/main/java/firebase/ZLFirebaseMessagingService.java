package firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zl.infrastructure.Log;

public class ZLFirebaseMessagingService extends FirebaseMessagingService {

    private static final String _LogTag = "ZLFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only logs the message. No notification is shown from data received here.
        StringBuilder bud = new StringBuilder();
        bud.append("收到FCM消息");
        bud.append(", From:" + remoteMessage.getFrom());
        bud.append(", MessageId:" + remoteMessage.getMessageId());
        bud.append(", MessageType:" + remoteMessage.getMessageType());

        // Data-only messages carry no notification part, so title and body are appended only when
        // one is present.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if(notification != null) {
            bud.append(", MessageTitle:" + notification.getTitle());
            bud.append(", Content:" + notification.getBody());
        }
        Log.info(_LogTag, bud.toString());
    }

    @Override
    public void onNewToken(String token) {
        // The token is only logged, not stored or sent anywhere.
        Log.info(_LogTag, "Refreshed token: " + token);
    }
}
