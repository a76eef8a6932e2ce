// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: the
// served firebase-messaging AARs need androidx and Play services. One delivered message: the
// string extras of the delivering Intent as its data map.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String)
                data.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
