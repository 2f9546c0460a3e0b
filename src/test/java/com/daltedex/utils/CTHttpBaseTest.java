package com.daltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CTHttpBaseTest {
    @Before
    public void setUp() {
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(RuntimeEnvironment.getApplication(), "core_pref", Context.MODE_PRIVATE);
        PrefUtil.setKey("APP_KEY", "key1");
        PrefUtil.setKey("APP_SECRET", "secret1");
        PrefUtil.setKey("daltedex_secret_login", "login1");
    }

    @After
    public void tearDown() {
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    @Test
    public void signedUrlCarriesTokenKeyTimeAndTheSignatureOfAllParams() throws Exception {
        String url = CTHttpBase.getUrl("http://h.example/api/x?b=2&a=1", true, true, false);
        Uri uri = Uri.parse(url);
        String token = uri.getQueryParameter("_token");
        String plain = "secret1&GET&/api/x&_appkey=key1&_token=" + token + "&_ts=" + uri.getQueryParameter("_ts")
                + "&_v=3&a=1&b=2&login1";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
        assertEquals(Base64.encodeToString(md5, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                uri.getQueryParameter("_sign"));
        assertTrue(url.startsWith("http://h.example/api/x?b=2&a=1&_token="));

        assertEquals("http://h.example/p?_token=" + token + "&_appkey=key1",
                CTHttpBase.getUrl("http://h.example/p", false, false, false));
    }

    @Test
    public void lastModifiedProbeReportsAChangeOnlyForANewTime() throws Exception {
        final String time = "Tue, 01 May 2018 00:00:00 GMT";
        final BlockingQueue<String> sent = new LinkedBlockingQueue<String>();
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        final String[] replies = {"Last-Modified: " + time + "\r\n", "Last-Modified: " + time + "\r\n", ""};
        new Thread() {
            public void run() {
                for (String reply : replies) {
                    try {
                        Socket s = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                            if (line.startsWith("If-Modified-Since:")) sent.add(line);
                        }
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + reply
                                + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                        s.close();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }.start();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/index.json";
        try {
            CTHttpBase.CheckLastModifiedTimeResult first = CTHttpBase.checkModifiedTimeChange(url, "old");
            assertTrue(first.mChanged);
            assertEquals(time, first.mLastModifiedTime);
            assertEquals("If-Modified-Since: old", sent.take());
            assertFalse(CTHttpBase.checkModifiedTimeChange(url, time).mChanged);
            try {
                CTHttpBase.checkModifiedTimeChange(url, time);
                fail();
            } catch (NullPointerException e) {
                assertEquals(CTHttpBase.NO_LAST_MODIFY_TIME, e.getMessage());
            }
        } finally {
            server.close();
        }
    }
}
