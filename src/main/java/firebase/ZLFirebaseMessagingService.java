/*
 * Receives Firebase Cloud Messaging callbacks and only logs them. Incoming messages are summarised
 * by sender, id and type, plus title and body when a notification payload is present. Refreshed
 * tokens are logged as they arrive.
 */
package firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zl.infrastructure.Log;

public class ZLFirebaseMessagingService extends FirebaseMessagingService {

    private static final String _LogTag = "ZLFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        StringBuilder builder = new StringBuilder();
        builder.append("收到FCM消息");
        builder.append(", From:" + remoteMessage.getFrom());
        builder.append(", MessageId:" + remoteMessage.getMessageId());
        builder.append(", MessageType:" + remoteMessage.getMessageType());

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification payload, so title and body are left out of the
        // log line.
        if(notification != null) {
            builder.append(", MessageTitle:" + notification.getTitle());
            builder.append(", Content:" + notification.getBody());
        }
        Log.info(_LogTag, builder.toString());
    }

    @Override
    public void onNewToken(String token) {
        Log.info(_LogTag, "Refreshed token: " + token);
    }
}
