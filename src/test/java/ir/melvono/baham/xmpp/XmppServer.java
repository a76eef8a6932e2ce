/*
 * Starts one local XMPP server process per JVM for tests and makes its address known to the rest
 * of the run. ensureStarted writes a config file that binds a free loopback port and requires TLS,
 * then launches the server. It waits until that port accepts connections and only then publishes
 * the host and port as system properties. Last, it calls configure on backend.Xmpp by reflection
 * with the config path and the domain. Because the port property doubles as the started flag, a
 * second call does nothing, and a shutdown hook destroys the process when the JVM exits.
 */
package ir.melvono.baham.xmpp;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The chat server for the JVM host: one Debian prosody per JVM on 127.0.0.1, serving the app's
 * domain s4.chat.example with TLS (the self-signed certificate tools/xmpp-cert.sh made under
 * target/xmpp; surefire's argLine makes the JVM trust it). Its address goes into the system
 * properties baham.xmpp.host / baham.xmpp.port (read by share.Public_Data), and the backend
 * stand-in is told, so that it gives every user an XMPP account.
 */
public class XmppServer {
    public static final String DOMAIN = "s4.chat.example";
    static final String DOMAIN_SUFFIX = "@" + DOMAIN;

    /** Starts prosody once per JVM (Robolectric sandboxes share the system properties). */
    public static synchronized void ensureStarted() {
        // The port property is set only after the server answers, so a failed start leaves it
        // unset and a later call tries again.
        if (System.getProperty("baham.xmpp.port") != null) return;
        try {
            File certs = new File("target/xmpp").getAbsoluteFile();
            File dir = new File(certs, "prosody");
            // Clears the previous run's data, pid and log files, so accounts from an earlier JVM
            // do not carry over.
            deleteTree(dir);
            new File(dir, "data").mkdirs();
            int port;
            // Binding port 0 makes the OS pick a free port; the socket is closed again so the
            // server can bind that same port.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            String d = dir.getPath();
            String cfg = String.join("\n",
                    "pidfile = \"" + d + "/prosody.pid\"",
                    "data_path = \"" + d + "/data\"",
                    "certificates = \"" + certs + "\"",
                    "run_as_root = true",
                    "interfaces = { \"127.0.0.1\" }",
                    "c2s_ports = { " + port + " }",
                    "c2s_direct_tls_ports = { }",
                    "c2s_require_encryption = true",
                    "authentication = \"internal_hashed\"",
                    "log = { info = \"" + d + "/prosody.log\"; error = \"" + d + "/prosody.err\" }",
                    "modules_enabled = { \"roster\"; \"saslauth\"; \"tls\"; \"disco\"; \"ping\"; \"posix\";",
                    "  \"smacks\"; \"offline\"; \"blocklist\" }",
                    "modules_disabled = { \"s2s\"; \"http\" }",
                    "VirtualHost \"" + DOMAIN + "\"",
                    "  ssl = { certificate = \"" + certs + "/" + DOMAIN + ".crt\"; key = \"" + certs + "/" + DOMAIN + ".key\" }",
                    "");
            File config = new File(dir, "prosody.cfg.lua");
            Files.write(config.toPath(), cfg.getBytes(StandardCharsets.UTF_8));
            // Runs the server as a child process with stdout and stderr merged into prosody.out.
            // This gives the Process handle that the shutdown hook and waitForPort use.
            Process process = new ProcessBuilder("prosody", "--config", config.getPath(), "-F")
                    .redirectErrorStream(true).redirectOutput(new File(dir, "prosody.out")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            waitForPort(process, port, dir);
            System.setProperty("baham.xmpp.host", "127.0.0.1");
            System.setProperty("baham.xmpp.port", String.valueOf(port));
            // Resolved through the system class loader, so the call reaches the backend.Xmpp
            // loaded there rather than a copy in this class's loader.
            ClassLoader.getSystemClassLoader().loadClass("backend.Xmpp")
                    .getMethod("configure", String.class, String.class).invoke(null, config.getPath(), DOMAIN);
            System.out.println("XMPP server (prosody): 127.0.0.1:" + port + " for " + DOMAIN);
        } catch (Exception e) {
            // Any failure, including a timeout or an early exit in waitForPort, is rethrown
            // unchecked with the original as its cause.
            throw new IllegalStateException("prosody did not start (apt-get install prosody openssl)", e);
        }
    }

    private static void waitForPort(Process process, int port, File dir) throws Exception {
        // Tries to connect with a 200 ms timeout, sleeping 50 ms between failed tries, for up to
        // 15 seconds. It stops at once if the process has already exited.
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            if (!process.isAlive()) throw new IllegalStateException("prosody exited; see " + dir);
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("prosody did not open port " + port);
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. For a missing path,
     * listFiles gives null and delete simply returns false.
     */
    private static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        f.delete();
    }
}
