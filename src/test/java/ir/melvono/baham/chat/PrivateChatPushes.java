package ir.melvono.baham.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import ir.melvono.baham.GcmMessageHandler;
import ir.melvono.baham.Screens;

/** The pushes the backend stand-in sent to a device token, taken as the push service would. */
public class PrivateChatPushes {
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> pushes(String token) throws Exception {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        Class<?> server = system.loadClass("backend.BackendServer");
        Field shared = server.getDeclaredField("shared");
        shared.setAccessible(true);
        return (List<Map<String, String>>) system.loadClass("backend.Chat")
                .getMethod("pushes", server, String.class).invoke(null, shared.get(null), token);
    }

    /** This device's push token, once the app registered it after the log-in; pushes of earlier tests' accounts are dropped (one token per process here). */
    public static String deviceToken(Context ctx) throws Exception {
        Screens.until("the token registered", () -> !ir.melvono.baham.share.ShareData.getData(ctx, "FCMCode_v2", "0").equals("0"));
        String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
        pushes(token);
        return token;
    }

    /** The push token that the user's own phone registered (as its app does at log-in; password secret12). */
    public static String phone(String uid) throws Exception {
        ChatScreens.api(uid, "secret12", "register_user_GCM", "token", "phone-" + uid);
        return "phone-" + uid;
    }

    /** The one push waiting for the token, handled by the app's push service; returns the intent its notification opens. */
    public static Intent tapped(String token) throws Exception {
        List<Map<String, String>> sent = pushes(token);
        assertEquals(1, sent.size());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification the app posted before (a late one of the phone's own sync) is not this push's.
        List<Notification> before = shadowOf(nm).getAllNotifications();
        Robolectric.buildService(GcmMessageHandler.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("cloud", sent.get(0).get("cloud"))).create().startCommand(0, 1);
        Screens.until("notified", () -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> !before.contains(n)));
        Notification pushed = shadowOf(nm).getAllNotifications().stream().filter(n -> !before.contains(n)).findFirst().get();
        return shadowOf(pushed.contentIntent).getSavedIntent();
    }
}
