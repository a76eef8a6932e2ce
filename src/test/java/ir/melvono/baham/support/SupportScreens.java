package ir.melvono.baham.support;

import static ir.melvono.baham.Screens.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;


import ir.melvono.baham.R;
import ir.melvono.baham.TestBackend;

/** Helpers of the support tests: log in through the launcher, reach the backend's support catalog. */
class SupportScreens {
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

    /** A call from another user's app straight to the web API (password secret12); returns the reply. */
    static String api(String user, String op, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder("op=" + op + "&uname=" + user + "&upw=secret12");
        for (int i = 0; i + 1 < nameValues.length; i += 2)
            form.append('&').append(nameValues[i]).append('=').append(java.net.URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                TestBackend.ensureStarted() + "/joke_city/v29/index.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The list position whose cursor row has the given value in the column. */
    static int row(ListView lv, String column, String value) throws InterruptedException {
        int[] pos = {-1};
        until(value + " in the list", () -> {
            Cursor c = ((CursorAdapter) lv.getAdapter()).getCursor();
            for (int i = 0; c != null && i < lv.getAdapter().getCount(); i++) {
                c.moveToPosition(i);
                if (value.equals(c.getString(c.getColumnIndex(column)))) { pos[0] = i; return true; }
            }
            return false;
        });
        return pos[0];
    }

    /** The options menu of a screen with a toolbar. */
    static Menu menu(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    /** Taps row pos of a list, as a finger would. */
    static void tap(RecyclerView rv, int pos) throws InterruptedException {
        until("row " + pos, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        View v = rv.findViewHolderForAdapterPosition(pos).itemView;
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
