package ir.melvono.baham.groups;



import com.google.gson.JsonElement;
import com.google.gson.JsonParser;


import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.Screens;
import ir.melvono.baham.TestBackend;

/** Other users' apps, straight through the web API, and logging in through the screens. */
class GroupApi {
    /** A new account (password "secret12") with a unique name made from prefix; returns its name. */
    static String user(String prefix) throws Exception {
        String name = prefix + "_" + Screens.unique();
        Screens.newAccount(name, "secret12", String.format("0935%07d", Screens.unique()));
        return name;
    }

    static String id(String user) throws Exception {
        return JsonParser.parseString(call(user, "Login", "username", user, "password", "secret12")).getAsJsonObject().get("MID").getAsString();
    }

    /** op as the given user; the reply body. */
    static String call(String user, String op, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder("op=" + op + "&uname=" + URLEncoder.encode(user, "UTF-8") + "&upw=secret12");
        for (int i = 0; i + 1 < nameValues.length; i += 2)
            form.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.ensureStarted() + "/joke_city/v29/index.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    static JsonElement json(String user, String op, String... nameValues) throws Exception {
        return JsonParser.parseString(call(user, op, nameValues));
    }

    static boolean ok(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject().get("error").getAsInt() == 0;
    }

    static String mid(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject().get("MID").getAsString();
    }

    /** A group made by owner (members: comma-separated ids); returns its id. */
    static String group(String owner, String name, boolean isPublic, String members) throws Exception {
        String reply = call(owner, "Create_Group", "public", isPublic ? "1" : "0", "members", members, "name", name, "logo", "");
        if (!ok(reply)) throw new AssertionError(reply);
        return mid(reply);
    }

    /** Logs user in through the launcher's guest prompt. */
    static MainActivity logIn(String user) throws Exception {
        return ir.melvono.baham.Screens.logIn(user, "secret12");
    }
}
