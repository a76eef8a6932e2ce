package ir.melvono.baham;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Drives the app's screens as a person would, against the backend stand-in. */
public class Screens {
    /** Runs the main looper until cond holds (Volley replies arrive there); fails after 30 s. */
    public static void until(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, cond.getAsBoolean());
    }

    /** Logs in through the launcher's guest prompt and the login screen. */
    public static MainActivity logIn(String user, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_login);
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        Activity login = next(main);
        type(login, R.id.Login_EDTEmail, user);
        type(login, R.id.Login_EDTPassword, password);
        login.findViewById(R.id.Login_BtnLogin).performClick();
        until("logged in", () -> user.equals(String.valueOf(main.getSupportActionBar().getSubtitle())));
        return main;
    }

    /** Logs in as a staff account of the backend's seeds (password secret12) and waits for the roles the server gives it. */
    public static MainActivity logInStaff(String user) throws Exception {
        MainActivity main = logIn(user, "secret12");
        until("the staff role", () -> ir.melvono.baham.share.Public_Data.IsDeveloper || ir.melvono.baham.share.Public_Data.ISTicketSupervisor);
        return main;
    }

    /** Opens the screen the activity started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens a link as Android does: the manifest's filters pick the screen, which gets the VIEW intent. */
    public static Activity openLink(String url) throws ClassNotFoundException {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
        android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no screen takes " + url, info);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), view).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of a framework or support AlertDialog. */
    public static void press(Dialog d, int which) {
        if (d instanceof android.support.v7.app.AlertDialog)
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        else
            ((android.app.AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A number no other call of this test run gets, for test accounts' names and phones. Robolectric
     * loads this class afresh in each sandbox, so the counter lives in the JVM's system properties.
     */
    public static int unique() {
        java.util.Properties p = System.getProperties();
        synchronized (p) {
            int n = Integer.parseInt(p.getProperty("baham.test.unique", "0")) + 1;
            p.setProperty("baham.test.unique", String.valueOf(n));
            return n;
        }
    }

    /** Makes an account as another user's app would, straight through the web API; returns its id. A refused sign-up fails here. */
    public static String newAccount(String user, String password, String phone) throws Exception {
        String form = "op=SignUp&username=" + user + "&password=" + password + "&email=&mobile=" + phone + "&gender=M&invite_code=";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                TestBackend.ensureStarted() + "/joke_city/v29/index.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        com.google.gson.JsonObject reply = com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
        assertTrue("sign-up of " + user + " (" + phone + "): " + reply.get("str").getAsString(), reply.get("error").getAsInt() == 0);
        return reply.get("MID").getAsString();
    }

    /** A dialog other than a "please wait" one, shown after the given one (null: any). */
    public static Dialog dialogAfter(Dialog before) throws InterruptedException {
        until("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && !(d instanceof android.app.ProgressDialog);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The screen the activity started last for a result. */
    public static ShadowActivity.IntentForResult started(Activity a) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("nothing started", next);
        return next;
    }

    /** The intent as another screen gets it: through a parcel, so lists in it are copies. */
    public static Intent parceled(Intent i) {
        android.os.Parcel p = android.os.Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Uploads a file as another user's app does (multipart to /upload/, type PrivatesMedia or GroupsMedia); its path there. */
    public static String upload(String uid, String password, String type, String to, String name, byte[] data) throws Exception {
        String boundary = "----test" + System.nanoTime();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestBackend.ensureStarted() + "/upload/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        String[] fields = {"uid", uid, "upw", password, "type", type, "id", to};
        for (int i = 0; i < fields.length; i += 2)
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file0\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(data);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        c.getOutputStream().write(body.toByteArray());
        return new String(c.getInputStream().readAllBytes(), "UTF-8").trim();
    }

    /** A private field of the app's object (or of one of its superclasses). */
    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        throw new NoSuchFieldException(name);
    }
}
