package com.daltedex.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** A loopback HTTP server for tests: serves files (honouring Range) and JSON replies, and records requests. */
public final class LoopServer implements AutoCloseable {
    /** One request: path, Range header (or null) and body. */
    public static final class Request {
        public final String path, range, body;

        Request(String path, String range, String body) {
            this.path = path;
            this.range = range;
            this.body = body;
        }
    }

    public static final long LAST_MODIFIED = 1577836800000L;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LoopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves data with Last-Modified LAST_MODIFIED; a Range "bytes=n-" gets 206 and the rest. */
    public void file(String path, byte[] data, boolean withLength) {
        handle(path, ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.getResponseHeaders().add("Last-Modified", "Wed, 01 Jan 2020 00:00:00 GMT");
            ex.sendResponseHeaders(range == null ? 200 : 206, withLength ? data.length - from : 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, from, data.length - from);
            }
        });
    }

    /** Answers every request on path with status and body. */
    public void reply(String path, int status, String body) {
        handle(path, ex -> {
            byte[] b = body.getBytes("UTF-8");
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
    }

    /** Records each request on path, then hands it to h. */
    public void handle(String path, HttpHandler h) {
        server.createContext(path, ex -> {
            requests.add(new Request(ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("Range"), read(ex)));
            h.handle(ex);
        });
    }

    private static String read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Waits for TouchLife's background copy of the shipped web pages, version.txt being the last file
     * (its copied flag is static and stays set from an earlier test in the same JVM).
     */
    public static void awaitPagesCopied(android.content.Context ctx) throws InterruptedException {
        java.io.File version = new java.io.File(ctx.getFilesDir(), "CTassets/yellowpage/webpages_online/version.txt");
        await(() -> version.length() > 0);
    }
}
