package com.daltedex.phoneservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daltedex.phoneservice.net.UDPListItem;
import com.daltedex.phoneservice.netservice.CallerIdDetailEntity;
import com.daltedex.phoneservice.netservice.CommentEntity;
import com.daltedex.phoneservice.netservice.GradeEntity;
import com.daltedex.phoneservice.tracking.Tracking;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.phoneservice.PhoneService;
import com.daltedex.usage.UsageUtil;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
    private static final String HOTLINE = "+8610086";
    private StubServer server;
    private PhoneService service;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.activate(server);
        service = new PhoneService();
        service.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        service.deinitialize();
        Backend.stop(server);
    }

    private static void udpServers(int port) {
        Vector<UDPListItem> list = new Vector<UDPListItem>();
        list.add(new UDPListItem("127.0.0.1", port));
        UDPListItem.saveUDPList(list);
    }

    private static void assertHotline(CallerIdDetailEntity e) {
        assertEquals(HOTLINE, e.getNumber());
        assertEquals("Mobile Service Hotline", e.getName());
        assertEquals("service", e.getClassify());
        assertEquals(120, e.getMarkedCount());
        assertEquals("b10086", e.getGrade()[0].getParams().optString("business_id"));
    }

    @Test
    public void httpAnswersKnownNumbersOnly() {
        PrefUtil.setKey("ENABLE_UDP", false);
        CallerIdDetailEntity[] res = service.queryCallerId(86, new String[] { HOTLINE, "+8613900000000" }, true);
        assertEquals(1, res.length);
        assertHotline(res[0]);
        assertEquals("service", res[0].getSurvey().getClassify());
        assertTrue(server.requests.contains("GET /yellowpage/info"));
    }

    @Test
    public void aNationalNumberIsLookedUpInTheCountryItIsSentWith() {
        PrefUtil.setKey("ENABLE_UDP", false);
        CallerIdDetailEntity[] res = service.queryCallerId(1, new String[] { "4155550100" }, false);
        assertEquals("Bay Taxi", res[0].getName());
        assertTrue(server.requests.contains("GET /dhb/info"));
        // without a country it is a Chinese number
        assertEquals(0, service.queryCallerId(86, new String[] { "4155550100" }, false).length);
    }

    @Test
    public void udpAnswersWhenEnabledAndATimeoutFallsBackToHttp() throws Exception {
        PrefUtil.setKey("ENABLE_UDP", true);
        udpServers(server.port());
        CallerIdDetailEntity[] res = service.queryCallerId(86, new String[] { HOTLINE, "+8613900000000" }, true);
        assertEquals(2, res.length);
        assertHotline(res[0]);
        assertNull(res[1]);
        assertFalse(server.requests.contains("GET /yellowpage/info"));
        assertEquals(2, server.requests.stream().filter("UDP callerid"::equals).count());

        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            udpServers(silent.getLocalPort());
            res = service.queryCallerId(86, new String[] { HOTLINE }, true);
        }
        assertHotline(res[0]);
        assertTrue(server.requests.contains("GET /yellowpage/info"));
    }

    @Test
    public void aUdpSocketErrorFallsBackToHttp() {
        PrefUtil.setKey("ENABLE_UDP", true);
        udpServers(0);
        CallerIdDetailEntity[] res = service.queryCallerId(86, new String[] { HOTLINE }, true);
        assertEquals(1, res.length);
        assertHotline(res[0]);
        assertTrue(server.requests.contains("GET /yellowpage/info"));
    }

    @Test
    public void trackingIdsNameTheEntityAndDifferPerInstance() throws Exception {
        PrefUtil.setKey("ENABLE_UDP", false);
        CallerIdDetailEntity a = service.queryCallerId(86, new String[] { HOTLINE }, false)[0];
        CallerIdDetailEntity b = service.queryCallerId(86, new String[] { HOTLINE }, false)[0];
        JSONObject ta = new JSONObject(a.getTrackingId());
        assertEquals("track_id_callerid", ta.getString("id"));
        assertFalse(ta.getString("uuid").equals(new JSONObject(b.getTrackingId()).getString("uuid")));
        JSONObject coupon = new JSONObject(a.getExtraServices()[4].getTrackingId());
        assertEquals("coupon", coupon.getString("type"));
        assertEquals("http://127.0.0.1/coupon/1", coupon.getString("url"));

        // a tracked behaviour becomes a usage record that reaches the server
        service.trackUserBehavior(a.getTrackingId(), 2);
        UsageUtil.getIns().send();
        Backend.await(() -> {
            synchronized (server.host.usageUploads) {
                for (JSONObject upload : server.host.usageUploads) {
                    JSONArray records = upload.getJSONArray("records");
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject rec = records.getJSONObject(i);
                        if (rec.getString("path").equals(Tracking.PHONE_SERVICE_USAGE_TRACKING)
                                && new JSONObject(rec.getString("value")).getString("id").equals("track_id_callerid")) {
                            return true;
                        }
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void reviewsOfAGradeComeFromTheServer() {
        PrefUtil.setKey("ENABLE_UDP", false);
        GradeEntity grade = service.queryCallerId(86, new String[] { HOTLINE }, false)[0].getGrade()[0];
        List<CommentEntity> reviews = service.queryGrade(grade.getType(), grade.getParams());
        assertEquals(2, reviews.size());
        assertEquals("lin", reviews.get(0).getUser());
        assertEquals(5.0, reviews.get(0).getRating(), 0);
        assertEquals("http://127.0.0.1/reviews/b10086", reviews.get(1).getMoreLink());
    }

    @Test
    public void markAndUnmarkReachTheServer() throws Exception {
        PrefUtil.setKey("ENABLE_UDP", false);
        String number = "+8613900000000";
        assertTrue(service.markCallerClassify(number, "fraud"));
        Backend.await(() -> server.phone.marks.containsKey(number));
        CallerIdDetailEntity marked = service.queryCallerId(86, new String[] { number }, false)[0];
        assertEquals("fraud", marked.getClassify());
        assertEquals(1, marked.getMarkedCount());

        assertTrue(service.unMarkCaller(number));
        Backend.await(() -> !server.phone.marks.containsKey(number));
        assertEquals(0, service.queryCallerId(86, new String[] { number }, false).length);
    }
}
