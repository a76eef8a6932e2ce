package ir.melvono.baham;

import java.io.File;

/**
 * The backend stand-in (stubs/java/backend) for tests and the start command: one server per JVM
 * on a free port, its URL in the system property {@code baham.server} (read by
 * share.Public_Data). Robolectric loads classes afresh in each sandbox, so the server class is
 * taken from the system class loader: every sandbox reaches the same server and state.
 */
public class TestBackend {

    private static Class<?> server() throws ClassNotFoundException {
        return ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
    }

    /** Starts the server once per JVM (data in target/backend-test, fresh each run) and returns its base URL. */
    public static String ensureStarted() {
        try {
            if (System.getProperty("baham.server") == null) deleteTree(new File("target/backend-test"));
            String url = (String) server().getMethod("startShared", File.class, File.class, File.class)
                    .invoke(null, new File("target/backend-test"), new File("stubs/media"), new File("stubs/seed.json"));
            System.setProperty("baham.server", url);
            return url;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** The last 4-digit code the server "sent by SMS" to this phone, or null. */
    public static String lastSmsCode(String phone) {
        try {
            return (String) server().getMethod("lastSmsCode", String.class).invoke(null, phone);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        f.delete();
    }
}
