package ir.melvono.baham.chat;

import static ir.melvono.baham.Screens.next;
import static ir.melvono.baham.Screens.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;


import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.TestBackend;
import ir.melvono.baham.contentprovider.BahamContentProvider;

/** Helpers of the chat tests: a second user through the web API, and the app's chat screens. */
public class ChatScreens {
    /** One API call as the other user's app makes it; the reply body. */
    public static String api(String uid, String password, String op, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder("op=" + op + "&uid=" + uid + "&upw=" + URLEncoder.encode(password, "UTF-8"));
        for (int i = 0; i + 1 < nameValues.length; i += 2)
            form.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.ensureStarted() + "/joke_city/v29/index.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The texts of the other user's new messages (GetPrivateMessage), oldest first. */
    public static String inbox(String uid, String password) throws Exception {
        JsonArray list = JsonParser.parseString(api(uid, password, "GetPrivateMessage", "bg", "0")).getAsJsonArray();
        StringBuilder texts = new StringBuilder();
        for (JsonElement e : list) texts.append(e.getAsJsonObject().get("MText").getAsString()).append('\n');
        return texts.toString();
    }

    /** The Chats item of the main screen's navigation; the hub fragment it shows. */
    public static Fragment openChats(MainActivity main) throws Exception {
        main.findViewById(R.id.nav_chats).performClick();
        until("the chats hub", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** A value of the newest local row with this partner, or null. */
    public static String lastRow(Activity a, String partner, String column) {
        try (Cursor c = a.getContentResolver().query(BahamContentProvider.CONTENT_URI_PrivateMessage, new String[]{column},
                "MessageOwnerID=?", new String[]{partner}, "JokeOrder DESC")) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static <T extends Activity> T open(Activity from) throws Exception {
        return next(from);
    }

    public static Intent nextIntent(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
