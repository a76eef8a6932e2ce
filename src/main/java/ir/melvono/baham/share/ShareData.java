package ir.melvono.baham.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's persistent key/value store. Every value is kept as text, so a value saved as
 * text can be read back as a number and the other way round.
 */
public class ShareData {
    public static final String FileName = "Baham_Shared_Data";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
    }

    public static String getData(Context ctx, String key, String def) {
        return prefs(ctx).getString(key, def);
    }

    /** The value as a number; def when it is missing or not a number. */
    public static int getData(Context ctx, String key, int def) {
        String value = prefs(ctx).getString(key, null);
        if (value == null) return def;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void saveData(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static void saveData(Context ctx, String key, int value) {
        saveData(ctx, key, String.valueOf(value));
    }

    public static void RemoveData(Context ctx, String key) {
        prefs(ctx).edit().remove(key).apply();
    }
}
