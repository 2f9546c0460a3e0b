package com.daltedex.phoneservice;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.HandlerThread;

import com.daltedex.phoneservice.netservice.PostProcesser;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdBase;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.phoneservice.netservice.NetServiceManager;
import com.daltedex.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommandQueueTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.activate(server);
    }

    @After
    public void tearDown() {
        Backend.stop(server);
    }

    private static String number(int i) {
        return String.format("+86138%08d", i);
    }

    private static String phoneOf(HttpCmdBase cmd) throws Exception {
        return new JSONObject(cmd.getMessage()).getString("phone");
    }

    @Test
    public void queueIsSavedAcrossRestartsKeepsTheNewest200AndRunsInOrder() throws Exception {
        NetServiceManager manager = new NetServiceManager();
        PrefUtil.setKey("ENABLE_NETWORK_ACCESS", false);
        for (int i = 0; i <= 200; i++) {
            manager.markCallerClassify(number(i), "fraud");
        }
        PostProcesser.deinitialize();
        String file = Backend.queueDir() + "/" + PostProcesser.POST_CMD_DATA_FILE;
        Backend.await(() -> {
            List<HttpCmdBase> saved = (List<HttpCmdBase>) FileUtil.loadSerializable(file);
            return saved != null && saved.size() == 200 && phoneOf(saved.get(199)).equals(number(200));
        });
        List<HttpCmdBase> saved = (List<HttpCmdBase>) FileUtil.loadSerializable(file);
        assertEquals(number(1), phoneOf(saved.get(0)));
        assertEquals(0, server.phone.marks.size());

        PrefUtil.setKey("ENABLE_NETWORK_ACCESS", true);
        PostProcesser.initialize(RuntimeEnvironment.getApplication(), Backend.queueDir());
        manager.markCallerClassify(number(201), "fraud");
        Backend.await(() -> server.phone.marks.size() == 200);
        List<String> expected = new ArrayList<String>();
        for (int i = 2; i <= 201; i++) {
            expected.add(number(i));
        }
        assertEquals(expected, new ArrayList<String>(server.phone.marks.keySet()));
    }

    @Test
    public void twoMarksQueuedWhileTheQueueIsBusyAreBothSent() throws Exception {
        HandlerThread queue = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().equals("phoneservice")) {
                queue = (HandlerThread) t;
            }
        }
        CountDownLatch busy = new CountDownLatch(1);
        new Handler(queue.getLooper()).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        NetServiceManager manager = new NetServiceManager();
        manager.markCallerClassify(number(1), "fraud");
        manager.markCallerClassify(number(2), "fraud");
        busy.countDown();
        Backend.await(() -> server.phone.marks.size() == 2);
    }
}
