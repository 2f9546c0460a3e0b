package com.daltedex.utils.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daltedex.utils.debug.help.ILogUploadConfiger;
import com.daltedex.utils.debug.help.LogUploader;
import com.daltedex.utils.debug.upload.DefaultUploadStrategy;
import com.daltedex.utils.debug.write.DefaultWriteStrategy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upload host is a fixed name in LogConsts; the JVM's proxy setting points it at a loopback
 * server, which also answers the notify URL that the configer gives.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    private volatile int putStatus = 200;
    private volatile int notifyCode = 2000;
    private final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
    private final BlockingQueue<Boolean> autoUploadUpdates = new LinkedBlockingQueue<Boolean>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body.toString("UTF-8"));
                byte[] out = ("{\"result_code\":" + notifyCode + "}").getBytes("UTF-8");
                ex.sendResponseHeaders("PUT".equals(ex.getRequestMethod()) ? putStatus : 200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private DefaultUploadStrategy strategy(Context ctx) {
        final String notifyUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/notify";
        return new DefaultUploadStrategy(ctx, new ILogUploadConfiger() {
            public String generateUploadFileName() {
                return "device1.log";
            }

            public String getNotifyHttpServerUrl() {
                return notifyUrl;
            }

            public String getToken() {
                return "t";
            }
        }) {
            @Override
            public void updateAutoUploadIfSuccess() {
                autoUploadUpdates.add(true);
            }
        };
    }

    /** The listener hears the result before the strategy deletes the file; waits for both. */
    private int upload(Context ctx) throws Exception {
        strategy(ctx).uploadLogForwardRemote(new LogUploader.ILogUploadResultListener() {
            public void onUploadFinished(int retCode) {
                results.add(retCode);
            }
        });
        int ret = results.poll(10, TimeUnit.SECONDS);
        for (int i = 0; i < 250 && LogFileUtil.getUploadFile(ctx).exists(); i++) {
            Thread.sleep(20);
        }
        return ret;
    }

    @Test
    public void fullLogIsHandedOnUploadedAndTheServerNotified() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DefaultWriteStrategy write = new DefaultWriteStrategy(ctx, 10);
        Writer writer = write.getWriter();
        writer.write("E/crash at line 1\n");
        writer.flush();
        write.checkRecover();
        assertEquals(0, LogFileUtil.getLogFile(ctx).length());

        assertEquals(LogUploader.RET_CODE_SUCCESS, upload(ctx));
        assertEquals("PUT /example-bucket/oem/log_upload/device1.log E/crash at line 1\n",
                requests.poll(1, TimeUnit.SECONDS));
        JSONObject notify = new JSONObject(requests.poll(1, TimeUnit.SECONDS).substring("POST /notify ".length()));
        assertTrue(notify.getString("message").startsWith("UPLOAD LOG SUCCESS"));
        assertTrue(notify.getString("link").endsWith("/oem/log_upload/device1.log"));
        assertTrue(autoUploadUpdates.poll(5, TimeUnit.SECONDS));

        assertEquals(LogUploader.RET_CODE_FAILED_TO_UPLOAD, upload(ctx));
    }

    @Test
    public void failedPutAndRefusedNotifyAreReported() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Writer writer = new DefaultWriteStrategy(ctx, 1000).getWriter();
        writer.write("line\n");
        writer.close();
        Logcat.transferLogFile(ctx);
        putStatus = 500;
        assertEquals(LogUploader.RET_CODE_FAILED_TO_UPLOAD, upload(ctx));
        requests.poll(1, TimeUnit.SECONDS);
        assertEquals("", new JSONObject(requests.poll(1, TimeUnit.SECONDS).substring("POST /notify ".length())).getString("link"));

        writer = new DefaultWriteStrategy(ctx, 1000).getWriter();
        writer.write("line\n");
        writer.close();
        Logcat.transferLogFile(ctx);
        putStatus = 200;
        notifyCode = 5000;
        assertEquals(LogUploader.RET_CODE_FAILED_TO_NOTIFY_SERVER, upload(ctx));
        assertTrue(autoUploadUpdates.isEmpty());
    }
}
