package ir.melvono.baham.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the XMPP connection (RoosterConnection) while it runs: a start makes a new connection on
 * a worker thread and logs in with the user's id and password; a stop disconnects. The
 * connection's listener writes {@link #sConnectionState}, which the screens read.
 */
public class RoosterConnectionService extends Service {
    public static RoosterConnection.ConnectionState sConnectionState = RoosterConnection.ConnectionState.DISCONNECTED;
    private static RoosterConnection sConnection;
    private Thread thread;

    public static RoosterConnection.ConnectionState getState() {
        return sConnectionState == null ? RoosterConnection.ConnectionState.DISCONNECTED : sConnectionState;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        start();
        return START_STICKY;
    }

    /** One connection attempt at a time; a running or coming connection is kept. */
    private synchronized void start() {
        if (thread != null && thread.isAlive()) return;
        if (getState() != RoosterConnection.ConnectionState.DISCONNECTED) return;
        sConnectionState = RoosterConnection.ConnectionState.CONNECTING;
        thread = new Thread(() -> {
            RoosterConnection connection = new RoosterConnection(RoosterConnectionService.this);
            setConnection(connection);
            try {
                connection.connect();
            } catch (Exception e) {
                Log.d("RoosterConnectionService", "connect failed: " + e);
                connection.disconnect();
                synchronized (RoosterConnectionService.class) {
                    if (sConnection == connection) sConnection = null;
                }
                stopSelf();
            }
        }, "RoosterConnection");
        thread.start();
    }

    private static synchronized void setConnection(RoosterConnection connection) {
        RoosterConnection old = sConnection;
        sConnection = connection;
        if (old != null && old != connection) old.disconnect();
    }

    @Override
    public void onDestroy() {
        RoosterConnection connection = sConnection;
        if (connection != null) {
            new Thread(() -> {
                synchronized (RoosterConnectionService.class) {
                    if (sConnection == connection) sConnection = null;
                }
                try {
                    connection.disconnect();
                } catch (IllegalArgumentException alreadyGone) {
                    // The app's context went away first and took the send receiver with it.
                }
            }).start();
        }
        sConnectionState = RoosterConnection.ConnectionState.DISCONNECTED;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
