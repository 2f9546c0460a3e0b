/*
 * Stand-in for the SDK's backend server, on this machine: HTTP and HTTPS on one port, the UDP caller-ID
 * responder, and the routes of PhoneServiceApi and HostApi.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's backend on this machine: HTTP and HTTPS on one port (a TLS hello is told
 * from plain HTTP by its first byte), and the UDP caller-ID responder (PhoneServiceApi). Routes are
 * added with on(path, handler), a path ending in "/*" taking every path below it; a GET of a path
 * with no route serves the file of that name under the data folder (stubs/server/data/files, or
 * -Dstubserver.data=DIR) with its Last-Modified, a HEAD that header alone.
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer -Dexec.args=PORT
 */
public class StubServer {

    /** One request as the handlers see it. */
    public static class Call {
        public String method;
        public String path;
        /** The query as sent, or null. */
        public String rawQuery;
        /** Query parameters (a repeated name keeps every value). */
        public Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
        public String body;
        public String cookie;

        public String param(String name) {
            List<String> v = query.get(name);
            return v == null ? null : v.get(0);
        }

        public JSONObject json() throws Exception {
            return new JSONObject(body);
        }
    }

    /** A response: status, body and extra headers. */
    public static class Reply {
        public int status = 200;
        public String body = "";
        /** Sent instead of body when set (files). */
        public byte[] raw;
        public String contentType = "application/json; charset=utf-8";
        public Map<String, String> headers = new LinkedHashMap<String, String>();

        public static Reply json(JSONObject o) {
            Reply r = new Reply();
            r.body = o.toString();
            return r;
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** "METHOD /path" of every HTTP request and "UDP callerid" of every UDP one, in order. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final File dataDir;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private ServerSocket front;
    private HttpServer http;
    private HttpsServer https;
    private volatile boolean running = true;
    /** The phone-service endpoints and the UDP responder, with what they store. */
    public final PhoneServiceApi phone;
    /** The endpoints beside the phone service (updaters, usage, wallet, presentation), with what they keep. */
    public final HostApi host;

    private StubServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        this.phone = new PhoneServiceApi(this, new File(dataDir, "callerid.json"));
        this.host = new HostApi(this, phone, phone.data, dataDir);
    }

    public static StubServer start(int port) throws Exception {
        // the response head and body go out in two writes: without this each answer waits on a delayed ACK
        System.setProperty("sun.net.httpserver.nodelay", "true");
        StubServer s = new StubServer(new File(System.getProperty("stubserver.data", "stubs/server/data")));
        s.listen(port);
        return s;
    }

    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The TCP port (HTTP and HTTPS); the UDP responder listens on the same number. */
    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            front.close();
        } catch (IOException e) {
            // closed already
        }
        phone.stopUdp();
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    private void listen(int port) throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext("/", this::exchange);
            server.setExecutor(pool);
            server.start();
        }
        front = new ServerSocket(port, 50, lo);
        phone.startUdp(front.getLocalPort());
        pool.execute(this::accept);
    }

    /** Hands each connection to the HTTP or the HTTPS server by its first byte (0x16: TLS). */
    private void accept() {
        while (running) {
            try {
                final Socket client = front.accept();
                pool.execute(() -> {
                    try {
                        InputStream in = client.getInputStream();
                        int first = in.read();
                        if (first < 0) {
                            client.close();
                            return;
                        }
                        HttpServer target = first == 0x16 ? https : http;
                        Socket inner = new Socket(InetAddress.getLoopbackAddress(), target.getAddress().getPort());
                        client.setTcpNoDelay(true);
                        inner.setTcpNoDelay(true);
                        inner.getOutputStream().write(first);
                        pool.execute(() -> pump(in, inner, client, false));
                        pump(inner.getInputStream(), client, inner, target == http);
                    } catch (IOException e) {
                        close(client);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The HTTP server writes "Last-modified"; servers send "Last-Modified", and the JVM's header map is looked up as sent. */
    private static void pump(InputStream in, Socket to, Socket from, boolean http) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                String text = http ? new String(b, 0, n, "ISO-8859-1") : "";
                for (int i = text.indexOf("\r\nLast-modified:"); i >= 0; i = text.indexOf("\r\nLast-modified:", i + 1)) {
                    b[i + 7] = 'M';
                }
                out.write(b, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
        close(to);
        close(from);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // closed already
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call call = new Call();
            call.method = ex.getRequestMethod();
            call.path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            call.rawQuery = raw;
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int eq = kv.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                    String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
                    call.query.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
                }
            }
            call.body = new String(readAll(ex.getRequestBody()), "UTF-8");
            call.cookie = ex.getRequestHeaders().getFirst("Cookie");
            requests.add(call.method + " " + call.path);
            Handler h = routes.get(call.path);
            for (int i = call.path.lastIndexOf('/'); h == null && i > 0; i = call.path.lastIndexOf('/', i - 1)) {
                h = routes.get(call.path.substring(0, i) + "/*");
            }
            reply = h != null ? h.handle(call) : file(call);
        } catch (Exception e) {
            reply = new Reply();
            reply.status = 400;
            reply.body = String.valueOf(e);
        }
        byte[] body = reply.raw != null ? reply.raw : reply.body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        // com.sun.net.httpserver adds the Date header that time calibration reads.
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private Reply file(Call call) throws IOException {
        File root = new File(dataDir, "files").getCanonicalFile();
        File f = new File(root, call.path).getCanonicalFile();
        Reply r = new Reply();
        boolean head = "HEAD".equals(call.method);
        if (!("GET".equals(call.method) || head) || !f.getPath().startsWith(root.getPath()) || !f.isFile()) {
            r.status = 404;
            return r;
        }
        r.headers.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Instant.ofEpochMilli(f.lastModified()).atZone(ZoneOffset.UTC)));
        r.contentType = "application/octet-stream";
        if (!head) {
            r.raw = Files.readAllBytes(f.toPath());
        }
        return r;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static volatile SSLContext sTls;

    /** A self-signed certificate for localhost and 127.0.0.1, made once per JVM with the JDK's keytool. */
    private static synchronized SSLContext tls() throws Exception {
        if (sTls == null) {
            File dir = Files.createTempDirectory("stubserver").toFile();
            File store = new File(dir, "server.p12");
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "stubpass", "-keypass", "stubpass")
                    .redirectErrorStream(true).start();
            readAll(p.getInputStream());
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, "stubpass".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "stubpass".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            sTls = ctx;
        }
        return sTls;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on 127.0.0.1:" + s.port() + " (HTTP, HTTPS and UDP); set prefs ENABLE_DEBUG_SERVER=true,"
                + " TEST_SERVER=127.0.0.1, TEST_SERVER_PORT=" + s.port());
        Thread.currentThread().join();
    }
}
