// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService: the served Firebase
// AARs need androidx and Play services, and push is not rebuilt. A Service that calls
// onTokenRefresh for each Intent delivered to it (action com.google.firebase.INSTANCE_ID_EVENT).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
