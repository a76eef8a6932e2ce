package ir.melvono.baham.tools;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's own online-visibility setting, the "MyVisibility" preference that SettingActivity
 * keeps ("0" = shown as offline).
 */
public class UserStatus {
    private final Context ctx;

    public UserStatus(Context ctx) {
        this.ctx = ctx;
    }

    /** True while others may see when this user was last online. */
    public boolean getMyVisibility() {
        return !"0".equals(PreferenceManager.getDefaultSharedPreferences(ctx).getString("MyVisibility", "1"));
    }
}
