package ir.melvono.baham.network;

import android.content.Context;
import android.content.SharedPreferences;

/** Per user whether it can be reached over XMPP: 0 unknown, 1 yes, -1 no (kept on the device). */
public class XMPPUserCheck {
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("Baham_XMPP_Users", Context.MODE_PRIVATE);
    }

    public static int isXMPPUser(Context ctx, String userId) {
        return prefs(ctx).getInt(userId, 0);
    }

    public static void setXMPPUserState(Context ctx, String userId, int state) {
        prefs(ctx).edit().putInt(userId, state).apply();
    }
}
