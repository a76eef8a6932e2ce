// Stand-in for the app's web server (not a library): its side of the XMPP chat server.
package backend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The chat server (Debian's prosody) keeps its own accounts: every user of this server has one
 * with the same id and password that the app logs in with (MyID, upw). The host that starts
 * prosody calls {@link #configure}; from then on each new user and each new password goes to
 * prosody through prosodyctl. Without prosody nothing is registered (the chat then goes over the
 * web API only).
 */
public class Xmpp {
    private static BackendServer server;
    private static String config;
    private static String domain;

    static void register(BackendServer s) {
        server = s;
    }

    /** Prosody runs with this config file for this domain: register every user there is. */
    public static void configure(String prosodyConfig, String xmppDomain) {
        List<User> all;
        synchronized (Xmpp.class) {
            config = prosodyConfig;
            domain = xmppDomain;
        }
        if (server == null) return;
        synchronized (server.state) {
            all = new ArrayList<>(server.state.users.values());
        }
        for (User u : all) account(u);
    }

    /** Makes (or sets the password of) the user's XMPP account. */
    static void account(User u) {
        String cfg, dom;
        synchronized (Xmpp.class) {
            cfg = config;
            dom = domain;
        }
        if (cfg == null || u.password == null || u.password.isEmpty()) return;
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", cfg, "register", String.valueOf(u.id), dom, u.password)
                    .redirectErrorStream(true).redirectOutput(new File(new File(cfg).getParentFile(), "prosodyctl.out")).start();
            if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0)
                System.out.println("prosodyctl register " + u.id + " failed");
        } catch (Exception e) {
            System.out.println("prosodyctl register " + u.id + ": " + e);
        }
    }
}
