// Stand-in for the app's web server (not a library): it replaces the API, upload and media hosts
// (Public_Data.BaseURL, UploadBaseURL, MediaBaseURL) on 127.0.0.1 for runs and tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The backend stand-in. Routes:
 * <ul>
 * <li>POST /joke_city/v29/index.php (any *.php under /joke_city/): form fields, {@code op} names the
 * call (registered by the areas' classes, e.g. {@link Accounts}); always HTTP 200, the reply is the
 * JSON envelope ({@link Reply}) or plain text.</li>
 * <li>POST /upload/: multipart (uid, uname, upw, type, id, file0, file1...) stores the files under
 * the data dir and answers the media's path relative to /upload/ ("" on failure);
 * GET /upload/&lt;path&gt; serves it.</li>
 * <li>GET /media/&lt;path&gt;: files of the media dir.</li>
 * </ul>
 * A missing {@code tn_<name>} (thumbnail) is served from {@code <name>}.
 */
public class BackendServer {
    /** One op of the API: gets the call, gives a {@link Reply}/object (sent as JSON) or a String (sent as text). */
    public interface Op {
        Object run(Call call) throws Exception;
    }

    /** Codes "sent by SMS", last per phone (JVM-wide). */
    private static final Map<String, String> outbox = new ConcurrentHashMap<>();
    private static BackendServer shared;

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final State state;
    final Seed seed;
    private final File dataDir, mediaDir, uploadDir;
    private final Map<String, Op> ops = new HashMap<>();
    private final AtomicLong uploads = new AtomicLong();
    private HttpServer http;

    public BackendServer(File dataDir, File mediaDir, File seedFile) throws IOException {
        this.dataDir = dataDir;
        this.mediaDir = mediaDir;
        this.uploadDir = new File(dataDir, "upload");
        uploadDir.mkdirs();
        this.seed = seedFile.isFile() ? read(seedFile, Seed.class) : new Seed();
        File saved = new File(dataDir, "state.json");
        this.state = saved.isFile() ? read(saved, State.class) : new State();
        Accounts.register(this);
        Xmpp.register(this);
        Shop.register(this);
        Support.register(this);
        Channels.register(this);
        Groups.register(this);
        Posts.register(this);
        Quiz.register(this);
        Chat.register(this);
        Profiles.register(this);
        Search.register(this);
    }

    private static <T> T read(File f, Class<T> type) throws IOException {
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            return gson.fromJson(r, type);
        }
    }

    public void op(String name, Op op) {
        if (ops.put(name, op) != null) throw new IllegalStateException("op " + name + " is registered twice");
    }

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/joke_city/", this::api);
        http.createContext("/upload/", this::upload);
        http.createContext("/media/", ex -> serve(ex, mediaDir, ex.getRequestURI().getPath().substring("/media/".length())));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Starts one server per JVM on a free port with an emptied data dir (tests and the start
     * command); later calls return the same URL.
     */
    public static synchronized String startShared(File dataDir, File mediaDir, File seedFile) throws Exception {
        if (shared == null) {
            deleteTree(dataDir);
            BackendServer s = new BackendServer(dataDir, mediaDir, seedFile);
            // Started from a daemon thread, so that the server's own thread does not keep the JVM alive.
            Exception[] failed = new Exception[1];
            Thread t = new Thread(() -> {
                try {
                    s.start(0);
                } catch (Exception e) {
                    failed[0] = e;
                }
            });
            t.setDaemon(true);
            t.start();
            t.join();
            if (failed[0] != null) throw failed[0];
            shared = s;
            System.out.println("Backend stand-in: " + s.url() + " (data: " + dataDir + ")");
        }
        return shared.url();
    }

    /** The last code "sent by SMS" to this phone, or null. */
    public static String lastSmsCode(String phone) {
        return outbox.get(phone);
    }

    void sms(String phone, String code) {
        outbox.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code);
    }

    private void api(HttpExchange ex) throws IOException {
        Object result;
        if (!ex.getRequestMethod().equals("POST")) {
            result = Reply.fail("Use POST.");
        } else {
            Map<String, String> args = new HashMap<>();
            for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    args.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String name = args.get("op");
            Op op = name == null ? null : ops.get(name);
            synchronized (state) {
                try {
                    result = op == null ? Reply.fail("Unknown operation: " + name) : op.run(new Call(this, args));
                } catch (Call.Fail f) {
                    result = Reply.fail(f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    result = Reply.fail("Server error: " + e);
                }
                save();
            }
        }
        if (result instanceof String)
            send(ex, 200, "text/plain; charset=UTF-8", ((String) result).getBytes(StandardCharsets.UTF_8));
        else
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private void save() {
        try {
            File tmp = new File(dataDir, "state.json.tmp");
            try (Writer w = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
                gson.toJson(state, w);
            }
            Files.move(tmp.toPath(), new File(dataDir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("GET")) {
            serve(ex, uploadDir, ex.getRequestURI().getPath().substring("/upload/".length()));
            return;
        }
        String path = "";
        try {
            path = storeUpload(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        send(ex, 200, "text/plain; charset=UTF-8", path.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores file0 as type/id/&lt;uid&gt;_&lt;n&gt;.&lt;ext&gt;; the other files get the same name with their own extension. */
    private String storeUpload(HttpExchange ex) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = contentType.indexOf("boundary=");
        if (b < 0) return "";
        Map<String, Part> parts = Part.parse(readAll(ex.getRequestBody()), contentType.substring(b + 9).replace("\"", "").trim());
        Map<String, String> fields = new HashMap<>();
        for (Part p : parts.values())
            if (p.filename == null) fields.put(p.name, new String(p.data, StandardCharsets.UTF_8));
        User me;
        synchronized (state) {
            me = new Call(this, fields).caller();
        }
        String type = safe(fields.get("type")), id = safe(fields.get("id"));
        if (me == null || type.isEmpty() || id.isEmpty() || !parts.containsKey("file0")) return "";
        File dir = new File(uploadDir, type + "/" + id);
        dir.mkdirs();
        String base = me.id + "_" + System.currentTimeMillis() + uploads.incrementAndGet();
        String first = null;
        for (int i = 0; parts.containsKey("file" + i); i++) {
            String name = base + "." + extension(parts.get("file" + i).filename);
            if (new File(dir, name).exists()) name = base + "_" + i + "." + extension(parts.get("file" + i).filename);
            Files.write(new File(dir, name).toPath(), parts.get("file" + i).data);
            if (first == null) first = type + "/" + id + "/" + name;
        }
        return first;
    }

    private static String safe(String s) {
        return s == null ? "" : s.replaceAll("[^0-9A-Za-z_-]", "");
    }

    private static String extension(String filename) {
        int dot = filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
        return ext.isEmpty() ? "dat" : ext;
    }

    private static void serve(HttpExchange ex, File root, String relative) throws IOException {
        File f = new File(root, URLDecoder.decode(relative, "UTF-8"));
        if (!f.isFile() && f.getName().startsWith("tn_")) f = new File(f.getParentFile(), f.getName().substring(3));
        if (!ex.getRequestMethod().equals("GET") || !f.isFile()
                || !f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /** Starts the server alone: {@code java backend.BackendServer [port]} (default 8080). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = new BackendServer(new File(System.getProperty("backend.data", "target/backend-data")),
                new File(System.getProperty("backend.media", "stubs/media")), new File(System.getProperty("backend.seed", "stubs/seed.json")));
        s.start(port);
        System.out.println("Backend stand-in: " + s.url() + "  (point the app at it with -Dbaham.server=" + s.url() + ")");
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String name, filename;
        byte[] data;

        static Map<String, Part> parse(byte[] body, String boundary) {
            Map<String, Part> parts = new HashMap<>();
            byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            // The first delimiter has no CRLF before it.
            int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
            if (pos < 0) return parts;
            pos += delimiter.length - 2;
            while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
                int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
                if (next < 0) break;
                String headers = new String(body, pos + 2, headersEnd - pos - 2, StandardCharsets.UTF_8);
                Part p = new Part();
                p.name = headerValue(headers, "name");
                p.filename = headerValue(headers, "filename");
                p.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                if (p.name != null) parts.put(p.name, p);
                pos = next + delimiter.length;
            }
            return parts;
        }

        private static String headerValue(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++)
                    if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
