// Stands in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage.
package com.google.firebase.messaging;

import java.util.Map;

/** A push message: its sender, its data pairs and, for a notification message, the notification. */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The visible part of a notification message. */
    public static class Notification {

        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
