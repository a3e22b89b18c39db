// Stand-in for the app's servers (station config, forecast and alert feeds, push service, sign-in,
// geocoder, photo feed and upload, map tiles, and the social APIs behind the SDK stand-ins): one
// local HTTP and HTTPS server, reached through the host names in stubs/hosts.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, key from the build's PKCS12 keystore) and
 * tells the app's hosts apart by the Host header.
 *
 * GET of any host is answered from the data folder: {@code <data>/<host>/<path>}, path segments
 * URL-decoded. A request with a query may instead be answered by a file named
 * {@code <name>?<query>} beside it: every pair of that file's query (written plain or URL-encoded,
 * any order) must be in the request's query; of several such files the one with the most pairs
 * wins; with none, the plain file {@code <name>} answers. Example: GET
 * {@code /searchJSON?maxRows=20&name_equals=JFK&username=u} on ws.geonames.net is answered by
 * {@code ws.geonames.net/searchJSON?name_equals=JFK}, else by {@code ws.geonames.net/searchJSON}.
 * 404 where no file matches. Content-Type comes from the extension, else from the first byte
 * ({ or [ JSON, &lt; XML).
 *
 * Kept in memory from start to stop:
 * - the push service API under /v1/apps/ of the two push hosts: {@link PushService};
 * - sign-in: POST /api/auth/login with JSON {username, password} on a host whose data folder holds
 *   users.json ({"users": [{"username", "password", ...}]}): 200 with the user minus its password
 *   and a session cookie, 401 for unknown credentials, 400 for a malformed body;
 * - photo upload: multipart POST api.celljournalist.com/Media/VendorUpload/ with fields vendorId,
 *   partitionId (both required) and one file part (the part without a name, or with a filename):
 *   kept in {@link #uploads()}, answered 200 {"id", "status": "received"}; 400 when incomplete.
 * Any other method is 405. A request body sent with Content-Encoding: gzip is unzipped first.
 *
 * Keystore: constructor args, else system properties stub.keystore/stub.storepass, else
 * javax.net.ssl.trustStore/trustStorePassword (the same file the JVM trusts), else
 * target/stub-keystore.p12 / stubpass.
 */
public final class StubServer {

    static final String UPLOAD_HOST = "api.celljournalist.com";
    static final List<String> PUSH_HOSTS = Arrays.asList(
            "mobile.api.pushservice.example", "mobileapistaging.pushservice.example");

    private final File keystore;
    private final String storePass;
    private File dataDir;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    private final Map<String, PushService> push = new HashMap<>();
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private final Map<String, String> sessions = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** One kept photo upload: its form fields, and the file part's type and bytes. */
    public static final class Upload {
        public final Map<String, String> fields;
        public final String fileType;
        public final byte[] file;

        Upload(Map<String, String> fields, String fileType, byte[] file) {
            this.fields = fields;
            this.fileType = fileType;
            this.file = file;
        }
    }

    public StubServer() {
        this(new File(System.getProperty("stub.keystore",
                        System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.p12"))),
                System.getProperty("stub.storepass",
                        System.getProperty("javax.net.ssl.trustStorePassword", "stubpass")));
    }

    public StubServer(File keystore, String storePass) {
        this.keystore = keystore;
        this.storePass = storePass;
    }

    /** Binds 127.0.0.1:80 and :443 and answers from dataDir; the in-memory state starts empty. */
    public synchronized void start(File dataDir) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        this.dataDir = dataDir.getAbsoluteFile();
        push.clear();
        uploads.clear();
        sessions.clear();
        SSLContext ssl = sslContext();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            server.start();
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            executor.shutdownNow();
            http = null;
            https = null;
        }
    }

    public File getDataDir() {
        return dataDir;
    }

    /** The push service state of one of the two push hosts. */
    public synchronized PushService push(String host) {
        PushService service = push.get(host);
        if (service == null) {
            service = new PushService(new File(dataDir, host));
            push.put(host, service);
        }
        return service;
    }

    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    /** Session cookie value to user name, one entry per successful sign-in. */
    public Map<String, String> sessions() {
        synchronized (sessions) {
            return new LinkedHashMap<>(sessions);
        }
    }

    private SSLContext sslContext() throws IOException {
        if (!keystore.isFile()) {
            throw new IOException("No keystore at " + keystore + " (the build makes target/stub-keystore.p12)");
        }
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, storePass.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, storePass.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot load keystore " + keystore, e);
        }
    }

    // ---- requests ----

    /** A reply: status, Content-Type (null for no body), body and extra headers. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message) {
            JsonObject json = new JsonObject();
            json.addProperty("error", message);
            return json(status, json);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (reply.type != null) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
        }
        int length = reply.body == null ? 0 : reply.body.length;
        ex.sendResponseHeaders(reply.status, head || length == 0 ? -1 : length);
        if (!head && length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String host = hostOf(ex);
        String method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getRawPath();
        List<String> path = segments(rawPath);
        List<String[]> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        }

        if (PUSH_HOSTS.contains(host) && path.size() >= 2 && path.get(0).equals("v1") && path.get(1).equals("apps")) {
            return push(host).handle(method, path.subList(2, path.size()), query,
                    ex.getRequestHeaders().getFirst("Authorization"), body);
        }
        if ("POST".equals(method) && rawPath.equals("/api/auth/login")) {
            return login(host, body);
        }
        if ("POST".equals(method) && host.equals(UPLOAD_HOST) && rawPath.matches("/Media/VendorUpload/?")) {
            return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
        }
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            return Reply.error(405, method + " not supported on " + host + rawPath);
        }
        File file = findFile(new File(dataDir, host), path, query);
        if (file == null) {
            return Reply.error(404, "No data for " + host + rawPath);
        }
        byte[] data = Files.readAllBytes(file.toPath());
        return new Reply(200, contentType(file.getName(), data), data);
    }

    private static String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.indexOf(':');
        return (colon >= 0 ? host.substring(0, colon) : host).toLowerCase(Locale.US);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** URL-decoded path segments; "/a/b/" gives [a, b, ""]. */
    static List<String> segments(String rawPath) {
        List<String> result = new ArrayList<>();
        String p = rawPath == null ? "" : rawPath;
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (!p.isEmpty()) {
            for (String s : p.split("/", -1)) {
                result.add(decode(s.replace("+", "%2B")));
            }
        }
        return result;
    }

    /** Query pairs, each {name, value}, URL-decoded; a name without "=" has value "". */
    static List<String[]> parseQuery(String raw) {
        List<String[]> pairs = new ArrayList<>();
        if (raw != null && !raw.isEmpty()) {
            for (String part : raw.split("&")) {
                if (part.isEmpty()) {
                    continue;
                }
                int eq = part.indexOf('=');
                String name = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : part.substring(eq + 1);
                pairs.add(new String[]{decode(name), decode(value)});
            }
        }
        return pairs;
    }

    static String queryValue(List<String[]> query, String name) {
        for (String[] pair : query) {
            if (pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** The data file for a path and query under root (see the class comment), or null. */
    static File findFile(File root, List<String> path, List<String[]> query) {
        if (path.isEmpty()) {
            return null;
        }
        for (String s : path) {
            if (s.isEmpty() || s.equals(".") || s.equals("..") || s.contains("/") || s.contains("\\")) {
                return null;
            }
        }
        File dir = root;
        for (String s : path.subList(0, path.size() - 1)) {
            dir = new File(dir, s);
        }
        String name = path.get(path.size() - 1);
        File best = null;
        int bestCount = -1;
        String[] names = query.isEmpty() ? null : dir.list();
        if (names != null) {
            Arrays.sort(names);
            for (String candidate : names) {
                if (!candidate.startsWith(name + "?") || !new File(dir, candidate).isFile()) {
                    continue;
                }
                List<String[]> wanted = parseQuery(candidate.substring(name.length() + 1));
                if (wanted.size() > bestCount && containsAll(query, wanted)) {
                    best = new File(dir, candidate);
                    bestCount = wanted.size();
                }
            }
        }
        if (best == null) {
            File plain = new File(dir, name);
            best = plain.isFile() ? plain : null;
        }
        return best;
    }

    private static boolean containsAll(List<String[]> have, List<String[]> wanted) {
        for (String[] w : wanted) {
            boolean found = false;
            for (String[] h : have) {
                if (h[0].equals(w[0]) && h[1].equals(w[1])) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static final Map<String, String> TYPES = new HashMap<>();
    static {
        TYPES.put("json", "application/json; charset=utf-8");
        TYPES.put("xml", "text/xml; charset=utf-8");
        TYPES.put("plist", "text/xml; charset=utf-8");
        TYPES.put("rss", "application/rss+xml; charset=utf-8");
        TYPES.put("atom", "application/atom+xml; charset=utf-8");
        TYPES.put("html", "text/html; charset=utf-8");
        TYPES.put("txt", "text/plain; charset=utf-8");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("gif", "image/gif");
        TYPES.put("mp4", "video/mp4");
    }

    /** By the extension of the name before any "?", else by the first bytes. */
    static String contentType(String fileName, byte[] data) {
        int q = fileName.indexOf('?');
        String name = q >= 0 ? fileName.substring(0, q) : fileName;
        int dot = name.lastIndexOf('.');
        String type = dot >= 0 ? TYPES.get(name.substring(dot + 1).toLowerCase(Locale.US)) : null;
        if (type == null) {
            int i = 0;
            if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
                i = 3;
            }
            while (i < data.length && Character.isWhitespace(data[i])) {
                i++;
            }
            char first = i < data.length ? (char) data[i] : 0;
            if (first == '{' || first == '[') {
                type = TYPES.get("json");
            } else if (first == '<') {
                type = TYPES.get("xml");
            } else {
                try {
                    type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
                } catch (IOException e) {
                    type = null;
                }
                if (type == null) {
                    type = "application/octet-stream";
                }
            }
        }
        return type;
    }

    // ---- sign-in ----

    private Reply login(String host, byte[] body) throws IOException {
        File usersFile = new File(new File(dataDir, host), "users.json");
        if (!usersFile.isFile()) {
            return Reply.error(404, "No sign-in service on " + host);
        }
        JsonObject credentials = parseObject(body);
        String username = credentials == null ? null : string(credentials, "username");
        String password = credentials == null ? null : string(credentials, "password");
        if (username == null || password == null) {
            return Reply.error(400, "JSON body with username and password required.");
        }
        JsonObject file = parseObject(Files.readAllBytes(usersFile.toPath()));
        JsonArray users = file != null && file.has("users") ? file.getAsJsonArray("users") : new JsonArray();
        for (JsonElement e : users) {
            if (e.isJsonObject() && username.equals(string(e.getAsJsonObject(), "username"))
                    && password.equals(string(e.getAsJsonObject(), "password"))) {
                JsonObject user = e.getAsJsonObject().deepCopy();
                user.remove("password");
                String session = UUID.randomUUID().toString();
                sessions.put(session, username);
                Reply reply = Reply.json(200, user);
                reply.headers.put("Set-Cookie", "session=" + session + "; Path=/; HttpOnly");
                return reply;
            }
        }
        return Reply.error(401, "Invalid username or password.");
    }

    static JsonObject parseObject(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    // ---- photo upload ----

    private Reply upload(String contentType, byte[] body) {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase(Locale.US).startsWith("multipart/")) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.toLowerCase(Locale.US).startsWith("boundary=")) {
                    boundary = param.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            return Reply.error(400, "multipart/form-data body required.");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String fileType = null;
        byte[] file = null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;  // closing delimiter
            }
            start += 2;  // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next - 2;  // CRLF before the next delimiter
            int headerEnd = indexOf(body, blank, start - 2);
            if (headerEnd < 0 || headerEnd + 4 > end) {
                break;
            }
            String headers = new String(body, start, Math.max(0, headerEnd - start), StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
            String name = null;
            String partType = null;
            boolean hasFileName = false;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    hasFileName = headerParam(line, "filename") != null;
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            if (name == null || hasFileName) {
                fileType = partType != null ? partType : "application/octet-stream";
                file = content;
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (!fields.containsKey("vendorId") || !fields.containsKey("partitionId") || file == null) {
            return Reply.error(400, "vendorId, partitionId and a file part are required.");
        }
        int id;
        synchronized (uploads) {
            uploads.add(new Upload(fields, fileType, file));
            id = uploads.size();
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(id));
        json.addProperty("status", "received");
        return Reply.json(200, json);
    }

    /** The value of name="..." in a header line, or null. */
    private static String headerParam(String line, String name) {
        for (String part : line.split(";")) {
            part = part.trim();
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- command line ----

    /** Starts on the data folder args[0] (default stubs/data) and runs until the JVM is stopped. */
    public static void main(String[] args) throws Exception {
        final StubServer server = new StubServer();
        server.start(new File(args.length > 0 ? args[0] : "stubs/data"));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stub server on 127.0.0.1:80 and :443, data " + server.getDataDir());
        new CountDownLatch(1).await();
    }
}
