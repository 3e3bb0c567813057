// Stand-in for Firebase Messaging's RemoteMessage, read from the extras of the intent that starts
// the messaging service: "from", "message_id", "message_type", "title" and "body".
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final Bundle data;

    RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    public String getFrom() {
        return data.getString("from");
    }

    public String getMessageId() {
        return data.getString("message_id");
    }

    public String getMessageType() {
        return data.getString("message_type");
    }

    public Notification getNotification() {
        if (data.getString("title") == null && data.getString("body") == null) {
            return null;
        }
        return new Notification(data.getString("title"), data.getString("body"));
    }
}
