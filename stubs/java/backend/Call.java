// Stand-in for the app's web server (not a library): one request to the API as an op sees it.
package backend;

import java.util.Map;

/** The request's fields, who sent it and the server's state. */
public class Call {
    public final Map<String, String> args;
    public final State state;
    public final Seed seed;
    public final BackendServer server;

    Call(BackendServer server, Map<String, String> args) {
        this.server = server;
        this.args = args;
        this.state = server.state;
        this.seed = server.seed;
    }

    public String arg(String name) {
        String v = args.get(name);
        return v == null ? "" : v.trim();
    }

    /** The field exactly as sent (passwords keep their spaces). */
    public String raw(String name) {
        String v = args.get(name);
        return v == null ? "" : v;
    }

    /** The sender by uid (else uname) when upw is its password; null otherwise. */
    public User caller() {
        User u = null;
        String uid = arg("uid");
        if (uid.matches("\\d{1,18}")) u = state.users.get(Long.parseLong(uid));
        if (u == null && !arg("uname").isEmpty()) u = state.userByName(arg("uname"));
        return u != null && u.password.equals(raw("upw")) ? u : null;
    }

    /** The sender, or a failure reply when it is not a logged-in account. */
    public User me() {
        User u = caller();
        if (u == null) throw new Fail("Please log in to your account again.");
        return u;
    }

    /** Thrown by an op: the call fails with this message (error -1). */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }
}
