package ir.melvono.baham.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per user: when the server was last asked to wake that user's XMPP client (ms), so the request
 * is not repeated within XMPPConfig.CALL_USER_WITH_GCM_DELAY. Kept apart from ShareData.
 */
public class XMPPTempShareData {
    public static final String FileName = "Baham_XMPP_Temp_Data";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
    }

    /** 0 = never asked. */
    public static long getData(Context ctx, String userId) {
        try {
            return Long.parseLong(prefs(ctx).getString(userId, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void saveData(Context ctx, String userId, long timeMs) {
        prefs(ctx).edit().putString(userId, String.valueOf(timeMs)).apply();
    }
}
