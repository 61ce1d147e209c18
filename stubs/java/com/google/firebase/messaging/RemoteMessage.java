// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), whose
// support-era client no registry here serves. Written from this app's calls only.
// A message is read from the extras Bundle of the intent that delivers it:
//   "from"                      -> getFrom()
//   "gcm.notification.<field>"  -> getNotification() (present only if such keys exist); body -> getBody()
//   other keys under "gcm." or "google." belong to the transport and are left out
//   every other String extra    -> getData()
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String KEY_FROM = "from";
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.equals(KEY_FROM)
                        && !key.startsWith("gcm.") && !key.startsWith("google."))
                    map.put(key, (String) value);
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    public Notification getNotification() {
        if (notification == null) {
            for (String key : bundle.keySet()) {
                if (key.startsWith(NOTIFICATION_PREFIX)) {
                    notification = new Notification(bundle);
                    break;
                }
            }
        }
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(Bundle bundle) {
            body = bundle.getString(NOTIFICATION_PREFIX + "body");
        }

        public String getBody() {
            return body;
        }
    }
}
