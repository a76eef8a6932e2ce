package ir.melvono.baham.profiles;

import static ir.melvono.baham.Screens.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.robolectric.Robolectric;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.TestBackend;

/** Accounts and steps the profile tests share. */
public class People {
    static final String PASSWORD = "secret12";

    /** A new account (password PASSWORD); returns its id. */
    static String account(String name) throws Exception {
        return ir.melvono.baham.Screens.newAccount(name, PASSWORD, String.format("0913%07d", ir.melvono.baham.Screens.unique()));
    }

    /** Calls the web API as the given user (as another user's app would); returns the reply. */
    static String api(String user, String op, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder("op=" + op + "&uname=" + URLEncoder.encode(user, "UTF-8") + "&upw=" + PASSWORD);
        for (int i = 0; i + 1 < nameValues.length; i += 2)
            form.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.ensureStarted() + "/joke_city/v29/index.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    static int error(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject().get("error").getAsInt();
    }

    /** Logs in through the main screen's prompt and the login screen. */
    static MainActivity logIn(String user) throws Exception {
        return ir.melvono.baham.Screens.logIn(user, PASSWORD);
    }

    /** Opens a profile the way the other screens do (extras userid and User_Name) and waits for it. */
    static ProfileActivity profile(String id, String name) throws Exception {
        Intent intent = new Intent().putExtra("userid", id).putExtra("User_Name", name);
        intent.setClassName("ir.melvono.baham2", ProfileActivity.class.getName());
        return loaded(Robolectric.buildActivity(ProfileActivity.class, intent).setup().get());
    }

    static ProfileActivity loaded(ProfileActivity p) throws Exception {
        until("the profile", () -> p.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE
                && ((TextView) p.findViewById(R.id.txt_username)).getText().length() > 0);
        return p;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a user list to show n rows. */
    static RecyclerView rows(Activity a, int n) throws Exception {
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        until(n + " rows", () -> list.getAdapter().getItemCount() == n);
        return list;
    }

    /** The text of the last toast (the app's custom toast view). */
    static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? "" : ((TextView) t.getView().findViewById(R.id.txt_toast)).getText().toString();
    }

    /** Chooses an item of a list dialog. */
    static void choose(android.app.Dialog d, int item) {
        android.widget.ListView list = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        list.performItemClick(null, item, item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types into the search box and presses the keyboard's search key. */
    static void search(Activity a, String query) {
        android.widget.EditText input = a.findViewById(R.id.floating_search_view).findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        input.setText(query);
        input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The id in a Get_Profile reply. */
    static String idOf(String name) throws Exception {
        return api(name, "Get_Profile", "username", name).replaceAll(".*\"user_id\":(\\d+).*", "$1");
    }

    /** Lays the list out again, so that its rows are bound after a change. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    static void tapRow(RecyclerView list, int position) {
        laidOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String rowName(RecyclerView list, int position) {
        laidOut(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.user_username)).getText().toString();
    }
}
