package ir.melvono.baham.network;

import android.content.Context;
import android.content.Intent;

import ir.melvono.baham.enums.ChatMethod;
import ir.melvono.baham.share.AppSettings;
import ir.melvono.baham.share.ShareData;

/** Settings of the XMPP chat path, and the switch that starts its connection. */
public class XMPPConfig {
    /** Appended to a user id to make its JID. */
    public static String XMPPServerAddress = "@s4.chat.example";
    /** How long a "typing" state stays shown without a new one (ms). */
    public static long ChangeIsTypingDelayReceiver = 6000;
    /** At most one "wake up your XMPP client" push per user in this time (ms). */
    public static long CALL_USER_WITH_GCM_DELAY = 10 * 60 * 1000;

    /**
     * Starts the XMPP connection service when the chat method is XMPP, the user is logged in and
     * no connection is up or coming. With the FCM method (web API) nothing is started, and a
     * connection left from the XMPP method is closed.
     */
    public static void Enable_XMPP(Context ctx, boolean fromBackground) {
        if (AppSettings.GetChatMethod(ctx) != ChatMethod.XMPP) {
            if (RoosterConnectionService.getState() != RoosterConnection.ConnectionState.DISCONNECTED)
                ctx.stopService(new Intent(ctx, RoosterConnectionService.class));
            return;
        }
        if (ShareData.getData(ctx, "MyID", "").isEmpty() || ShareData.getData(ctx, "upw", "").isEmpty()) return;
        if (RoosterConnectionService.getState() != RoosterConnection.ConnectionState.DISCONNECTED) return;
        try {
            ctx.startService(new Intent(ctx, RoosterConnectionService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses to start a service from the background; the next foreground call starts it.
        }
    }
}
