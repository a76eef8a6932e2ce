package ir.melvono.baham.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the XMPP connection's state for the screens. Making the connection (RoosterConnection)
 * belongs to the XMPP transport, which is not brought in yet: until then a start only leaves the
 * state DISCONNECTED, and the chat goes over the web API.
 */
public class RoosterConnectionService extends Service {
    public static RoosterConnection.ConnectionState sConnectionState = RoosterConnection.ConnectionState.DISCONNECTED;

    public static RoosterConnection.ConnectionState getState() {
        return sConnectionState == null ? RoosterConnection.ConnectionState.DISCONNECTED : sConnectionState;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
