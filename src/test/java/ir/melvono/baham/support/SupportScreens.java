package ir.melvono.baham.support;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.Screens.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import org.robolectric.Robolectric;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.TestBackend;

/** Helpers of the support tests: log in through the launcher, reach the backend's support catalog. */
class SupportScreens {
    static MainActivity logIn(String user, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_login);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        Activity login = next(main);
        type(login, R.id.Login_EDTEmail, user);
        type(login, R.id.Login_EDTPassword, password);
        login.findViewById(R.id.Login_BtnLogin).performClick();
        until("logged in", () -> String.valueOf(main.getSupportActionBar().getSubtitle()).equals(user));
        return main;
    }

    /** The backend's release entry (the one server of the JVM): sets version and min, returns the old pair. */
    static int[] release(int version, int min) throws Exception {
        TestBackend.ensureStarted();
        Object catalog = ClassLoader.getSystemClassLoader().loadClass("backend.Support").getDeclaredField("catalog").get(null);
        Object release = catalog.getClass().getField("release").get(catalog);
        int[] old = {release.getClass().getField("version").getInt(release), release.getClass().getField("min").getInt(release)};
        release.getClass().getField("version").setInt(release, version);
        release.getClass().getField("min").setInt(release, min);
        return old;
    }

    /** Sets the backend's advert setup (classes.ADV_Info fields); returns the old one. */
    @SuppressWarnings("unchecked")
    static java.util.Map<String, String> ad(java.util.Map<String, String> setup) throws Exception {
        TestBackend.ensureStarted();
        Object catalog = ClassLoader.getSystemClassLoader().loadClass("backend.Support").getDeclaredField("catalog").get(null);
        java.lang.reflect.Field f = catalog.getClass().getField("ad");
        java.util.Map<String, String> old = (java.util.Map<String, String>) f.get(catalog);
        f.set(catalog, setup);
        return old;
    }
}
