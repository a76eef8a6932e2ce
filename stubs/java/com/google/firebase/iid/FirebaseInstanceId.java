// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: the served Firebase AARs
// need androidx and Play services, and push is not rebuilt. The token is made on the device (a
// random UUID), once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
