package com.daltedex.net.android;

import static com.daltedex.test.LoopServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.daltedex.net.android.IInnerDownloadCallback.InnerDownloadResult;
import com.daltedex.test.LoopServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] data = new byte[50000];
    private final Map<String, InnerDownloadResult> results = new ConcurrentHashMap<>();
    private final IInnerDownloadCallback callback = new IInnerDownloadCallback() {
        @Override
        public void onDownloading(int progress) {
        }

        @Override
        public void onDownloadFinished(String fileUrl, String destFilePath, InnerDownloadResult result) {
            results.put(new File(destFilePath).getName(), result);
        }
    };
    private LoopServer server;

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(data);
        server = new LoopServer();
        DownloadManager.init(app);
    }

    @After
    public void tearDown() {
        DownloadManager.destroy();
        server.close();
    }

    private File target(String name) {
        return new File(app.getFilesDir(), name);
    }

    /** Leaves the first 20000 bytes of data and their ETag sidecar, as a stopped download does. */
    private void partlyDownloaded(File f) throws Exception {
        try (RandomAccessFile part = new RandomAccessFile(f.getPath() + ".tmp", "rw")) {
            part.write(data, 0, 20000);
        }
        try (FileWriter etag = new FileWriter(f.getPath() + ".tmp.etag")) {
            etag.write(LoopServer.LAST_MODIFIED + ":" + data.length);
        }
    }

    @Test
    public void queuedDownloadsResumeByRangeOneAfterAnother() throws Exception {
        server.file("/a", data, true);
        server.file("/b", data, true);
        File a = target("a");
        partlyDownloaded(a);

        DownloadManager.getInstance().downloadYP(server.url("/a"), a.getPath(), "a", callback);
        DownloadManager.getInstance().downloadYP(server.url("/b"), target("b").getPath(), "b", callback);
        await(() -> results.size() == 2);

        assertEquals(InnerDownloadResult.DownloadSuccess, results.get("a"));
        assertEquals(InnerDownloadResult.DownloadSuccess, results.get("b"));
        assertEquals("/a", server.requests.get(0).path);
        assertEquals("bytes=20000-", server.requests.get(0).range);
        assertEquals("/b", server.requests.get(1).path);
        assertArrayEquals(data, Files.readAllBytes(a.toPath()));
        assertArrayEquals(data, Files.readAllBytes(target("b").toPath()));
        assertFalse(new File(a.getPath() + ".tmp.etag").exists());
    }

    @Test
    public void aResumeThatTheServerAnswersWholeWritesTheFileFromTheStart() throws Exception {
        server.handle("/whole", ex -> {
            ex.getResponseHeaders().add("Last-Modified", "Wed, 01 Jan 2020 00:00:00 GMT");
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        });
        File w = target("whole");
        partlyDownloaded(w);

        DownloadManager.getInstance().downloadYP(server.url("/whole"), w.getPath(), "w", callback);
        await(() -> results.containsKey("whole"));

        assertEquals("bytes=20000-", server.requests.get(0).range);
        assertEquals(InnerDownloadResult.DownloadSuccess, results.get("whole"));
        assertArrayEquals(data, Files.readAllBytes(w.toPath()));
    }

    @Test
    public void aDownloadWhoseStreamEndsEarlyFails() throws Exception {
        server.handle("/cut", ex -> {
            ex.getResponseHeaders().add("Last-Modified", "Wed, 01 Jan 2020 00:00:00 GMT");
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data, 0, 20000);
            ex.getResponseBody().flush();
            ex.close();
        });

        DownloadManager.getInstance().downloadYP(server.url("/cut"), target("cut").getPath(), "c", callback);
        await(() -> results.containsKey("cut"));

        assertEquals(InnerDownloadResult.ConnectTimeout, results.get("cut"));
        assertFalse(target("cut").exists());
    }

    @Test
    public void apkDownloadShowsItsProgressNotificationUntilDone() throws Exception {
        server.file("/app", data, true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        DownloadManager.getInstance().downloadUrlApk(server.url("/app"), target("app.apk").getPath(), "app", callback);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("下载中...app", shadowOf(shown.get(0)).getContentTitle().toString());

        await(() -> results.containsKey("app.apk"));
        assertEquals(InnerDownloadResult.DownloadSuccess, results.get("app.apk"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void downloadWithoutContentLengthFailsAndTheQueueMovesOn() throws Exception {
        server.file("/chunked", data, false);
        server.file("/b", data, true);

        DownloadManager.getInstance().downloadYP(server.url("/chunked"), target("chunked").getPath(), "c", callback);
        DownloadManager.getInstance().downloadYP(server.url("/b"), target("b").getPath(), "b", callback);
        await(() -> results.size() == 2);

        assertEquals(InnerDownloadResult.ConnectTimeout, results.get("chunked"));
        assertEquals(InnerDownloadResult.DownloadSuccess, results.get("b"));
    }

    @Test
    public void cancelReportsCancelAndStartsTheNextDownload() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        server.handle("/slow", ex -> {
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data, 0, 100);
            ex.getResponseBody().flush();
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ex.close();
        });
        server.file("/b", data, true);

        int id = DownloadManager.getInstance().downloadYP(server.url("/slow"), target("slow").getPath(), "s", callback).first;
        DownloadManager.getInstance().downloadYP(server.url("/b"), target("b").getPath(), "b", callback);
        await(() -> !server.requests.isEmpty());
        DownloadManager.getInstance().cancelDownload(id);
        await(() -> results.size() == 2);
        release.countDown();

        assertEquals(InnerDownloadResult.DownlaodCancel, results.get("slow"));
        assertEquals(InnerDownloadResult.DownloadSuccess, results.get("b"));
        assertFalse(target("slow").exists());
    }

    @Test
    public void dismissingTheFailedNotificationThroughTheReceiverDropsTheRetry() throws Exception {
        server.reply("/missing", 404, "");
        DownloadManager.getInstance().downloadYP(server.url("/missing"), target("m").getPath(), "m", callback);
        await(() -> results.containsKey("m"));
        assertEquals(InnerDownloadResult.ConnectTimeout, results.get("m"));

        NonApkDownloader downloader = DownloadManager.getInstance().getNonApkDownloader();
        downloader.retry();
        await(() -> server.requests.size() == 2);
        await(() -> downloader.getCount(MultiPackDownloader.STATUS_FAILED) == 1);

        Intent dismiss = new Intent(app, DownloadReceiver.class)
                .setAction(DownloadNotificationManager.DownloadNotification.ACTION_NOTIFICATION[1])
                .putExtra("TYPE", 2).putExtra("STATUS", MultiPackDownloader.STATUS_FAILED);
        List<ResolveInfo> declared = app.getPackageManager().queryBroadcastReceivers(dismiss, 0);
        assertEquals(DownloadReceiver.class.getName(), declared.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(declared.get(0).activityInfo.name).newInstance()).onReceive(app, dismiss);
        assertEquals(0, downloader.getCount(MultiPackDownloader.STATUS_FAILED));
        downloader.retry();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.requests.size());
    }

    @Test
    public void singleFileDownloaderReportsProgressAndSuccessThroughItsHandler() throws Exception {
        server.file("/one", data, true);
        List<Integer> whats = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                whats.add(msg.what);
            }
        };

        new SingleFileDownloader(server.url("/one"), target("one"), 0, handler).download();
        await(() -> whats.contains(SingleFileDownloader.SUCCESS));

        assertEquals(100, (int) whats.get(whats.size() - 2));
        assertTrue(whats.get(0) > 0);
        assertArrayEquals(data, Files.readAllBytes(target("one").toPath()));
    }

    @Test
    public void downloadFileTaskHandsTheFileToItsCallback() throws Exception {
        server.file("/page", data, true);
        String[] got = new String[1];
        new DownloadFileTask(target("page"), server.url("/page"), new DownloadFileTask.DownloadFileTaskCallback() {
            @Override
            public void onSuccess(String filePath) {
                got[0] = filePath;
            }

            @Override
            public void onFailed() {
                got[0] = "failed";
            }
        }).execute();
        await(() -> got[0] != null);

        assertEquals(target("page").getAbsolutePath(), got[0]);
        assertArrayEquals(data, Files.readAllBytes(target("page").toPath()));
        assertTrue(DownloadFileTask.isEnable);
    }
}
