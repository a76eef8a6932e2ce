// Stand-in for the app's web server (not a library): the JSON envelope the app's parsers read.
package backend;

import java.util.LinkedHashMap;

/** {error, str, MID, link} (classes.ServerJson), plus "return" where a call hands back an object. error -1 = failure. */
public class Reply extends LinkedHashMap<String, Object> {
    private Reply(int error, String str, String mid) {
        put("error", error);
        put("str", str);
        put("MID", mid);
        put("link", "");
    }

    public static Reply ok(String str) {
        return new Reply(0, str, "");
    }

    public static Reply ok(String str, Object mid) {
        return new Reply(0, str, String.valueOf(mid));
    }

    public static Reply fail(String str) {
        return new Reply(-1, str, "");
    }

    public Reply with(String key, Object value) {
        put(key, value);
        return this;
    }
}
