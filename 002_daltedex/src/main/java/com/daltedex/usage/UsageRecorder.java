package com.daltedex.usage;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * The usage library: records are kept on the device, encrypted, and uploaded to
 * http://server:port/statistic/usage/upload as the strategy of their path says. The upload is a
 * JSON object {"key": the AES key encrypted with the server's RSA key, "data": the gzipped and
 * AES-encrypted records}, with the token as the cookie auth_token.
 */
public final class UsageRecorder {
    private static final String TAG = "Usage/UsageRecorder";
    private static final String UPLOAD_API = "/statistic/usage/upload";
    private static final String TIMECALIBRATION = "timecalibration";
    private static final String LAST_INFO = "last_info";
    private static final String RECORDS_FILE = "usage_records";
    /** The server's RSA public key (X.509, URL-safe Base64). */
    private static final String SERVER_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjBoz3KLNaeUyNePcHrCAdo0mntdIt-q2pWpcBhGQJ0izIDysuL7p"
            + "NgkwAmP97If9nkBYE1nPWnq3-SWU6mLQBU423iFt7QmqVV1vGY2SEvhE1tqLl4eXKv7NmnhNHmo3ucIIy6yHxMCH-Ea8A5ja"
            + "Za8p1CyMfQZRmyJREe1rwBqS3-wPMnauKm1N3WXna7PHueW5DVzbkQSdkeydy3PSKj9qzP7EJoMCW3lv6RRUNDZb38I2iVq4"
            + "U0fQSyb8LbUWQnfyWbh7SYoS9WofQ3c7EAhRU8z0YUl6F5XgGj40AMebBuinAEnVPFjziS8wO-BR_7lyxhhvD6w4AMzyIluO"
            + "iwIDAQAB";

    static AbsUsageAssist sAssist;
    private static Processor sProcessor;
    private static TimeCalibration sCalibration;
    private static InternetReceiver sInternetReceiver;
    private static HandlerThread sThread;
    private static Handler sWorker;
    private static final Map<String, Strategy> sStrategies = new HashMap<String, Strategy>();
    private static final Map<String, String[]> sControl = new HashMap<String, String[]>();
    private static final Map<String, Long> sLastUpload = new HashMap<String, Long>();

    private UsageRecorder() {
    }

    public static synchronized void initialize(AbsUsageAssist assist) {
        if (sAssist != null) {
            return;
        }
        sAssist = assist;
        Context context = assist.getContext();
        sProcessor = new Processor(new File(context.getFilesDir(), RECORDS_FILE));
        sCalibration = new TimeCalibration(assist);
        sThread = new HandlerThread("usage-upload");
        sThread.start();
        sWorker = new Handler(sThread.getLooper());
        readStrategy(assist.getStrategyFileContent());
        if (assist.getLocation()) {
            SQLUtil.SQLUtilinit(context);
        }
        sInternetReceiver = new InternetReceiver();
        context.registerReceiver(sInternetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        final long interval = assist.getAlarmInterval();
        if (interval > 0) {
            sWorker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    upload(false);
                    sWorker.postDelayed(this, interval);
                }
            }, interval);
        }
    }

    public static synchronized void deinitialize() {
        if (sAssist == null) {
            return;
        }
        sAssist.getContext().unregisterReceiver(sInternetReceiver);
        if (sAssist.getLocation()) {
            SQLUtil.SQLUtilUninit();
        }
        sThread.quitSafely();
        sStrategies.clear();
        sControl.clear();
        sLastUpload.clear();
        Settings.release();
        sAssist = null;
    }

    public static boolean isInitialized() {
        return sAssist != null;
    }

    public static boolean isDebugMode() {
        AbsUsageAssist assist = sAssist;
        return assist != null && assist.isDebugMode();
    }

    /**
     * 0 turns server time calibration off; any other value turns it on and calibrates when the
     * calibration interval has passed.
     */
    public static void setTimeCalibration(long enable) {
        if (sAssist == null) {
            return;
        }
        Settings.getInst().setTimeCalibration(TIMECALIBRATION, enable);
        if (enable != 0) {
            sCalibration.setTimeCalibration();
        }
    }

    static TimeCalibration getCalibration() {
        return sCalibration;
    }

    static Processor getProcessor() {
        return sProcessor;
    }

    public static void record(String type, String path, Map<String, ?> values) {
        record(type, path, new JSONObject(values == null ? new HashMap<String, Object>() : values).toString());
    }

    /**
     * Keeps the record when the sampling of its path lets it through; a path whose strategy is
     * "timely" is sent at once, and "unique" keeps only the newest record of each path.
     */
    public static void record(String type, String path, String value) {
        if (sAssist == null) {
            return;
        }
        String[] control = sControl.get(path);
        String strategyName = control == null ? "default" : control[0];
        int sampling = control == null ? 100 : Integer.parseInt(control[1]);
        if (sampling < 100 && new Random().nextInt(100) >= sampling) {
            return;
        }
        Strategy strategy = strategyOf(strategyName);
        JSONObject rec = new JSONObject();
        try {
            rec.put("type", type);
            rec.put("path", path);
            rec.put("value", value);
            rec.put("strategy", strategy.name);
            rec.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        sProcessor.add(rec, strategy);
        if (isDebugMode()) {
            Log.i(TAG, "record " + type + " " + path);
        }
        if ("timely".equals(strategy.name)) {
            send(false);
        }
    }

    /**
     * Uploads on the library's thread: with force every kept record, else those whose strategy
     * interval for the current network has passed.
     */
    public static void send(final boolean force) {
        Handler worker = sWorker;
        if (sAssist == null || worker == null) {
            return;
        }
        worker.post(new Runnable() {
            @Override
            public void run() {
                upload(force);
            }
        });
    }

    private static Strategy strategyOf(String name) {
        Strategy s = sStrategies.get(name);
        return s != null ? s : new Strategy(name, 0, 0, -1);
    }

    private static void readStrategy(String xml) {
        boolean ok = true;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Strategy".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    sStrategies.put(name, new Strategy(name, hours(parser, "wifi"), hours(parser, "mobile"),
                            parser.getAttributeValue(null, "count") == null ? -1
                                    : Integer.parseInt(parser.getAttributeValue(null, "count"))));
                } else if ("data".equals(parser.getName())) {
                    String sampling = parser.getAttributeValue(null, "sampling");
                    sControl.put(parser.getAttributeValue(null, "path"), new String[] {
                            parser.getAttributeValue(null, "strategy"), sampling == null ? "100" : sampling});
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "strategy: " + e);
            ok = false;
        }
        sAssist.onStrategyUpdate(ok);
    }

    /** Hours between uploads on that network; -1 when the attribute is absent (never). */
    private static long hours(XmlPullParser parser, String attr) {
        String v = parser.getAttributeValue(null, attr);
        return v == null ? -1 : Long.parseLong(v) * 3600 * 1000L;
    }

    private static void upload(boolean force) {
        AbsUsageAssist assist = sAssist;
        if (assist == null) {
            return;
        }
        Context context = assist.getContext();
        int state = NetworkUtil.getNetworkState(context);
        if (state <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        List<JSONObject> batch = new ArrayList<JSONObject>();
        for (JSONObject rec : sProcessor.all()) {
            Strategy s = strategyOf(rec.optString("strategy"));
            long wait = state == 1 ? s.wifi : s.mobile;
            Long last = sLastUpload.get(s.name);
            if (force || (wait >= 0 && (last == null || now - last >= wait))) {
                batch.add(rec);
            }
        }
        JSONArray locations = new JSONArray();
        if (assist.getLocation()) {
            Map rows = SQLUtil.Query_All();
            if (rows != null) {
                for (Object row : rows.values()) {
                    locations.put(new JSONObject((Map) row));
                }
            }
        }
        if (batch.isEmpty() && locations.length() == 0) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("records", new JSONArray(batch));
            if (locations.length() > 0) {
                body.put("locations", locations);
            }
            int infoDays = assist.getInfoInterval(0);
            long lastInfo = Settings.getInst().getTimeCalibration(LAST_INFO);
            if (infoDays >= 0 && now - lastInfo >= infoDays * 86400000L) {
                body.put("phone", assist.getPhoneAccount());
            }
            byte[] key = EncodeUtil.generateKey();
            JSONObject payload = new JSONObject();
            payload.put("key", EncodeUtil.encryptRSA(key, SERVER_KEY));
            payload.put("data", EncodeUtil.encryptAES(body.toString(), key));
            int code = post(assist, payload.toString());
            if (code == HttpURLConnection.HTTP_OK) {
                sProcessor.remove(batch);
                if (locations.length() > 0) {
                    SQLUtil.Delete();
                }
                if (body.has("phone")) {
                    Settings.getInst().setTimeCalibration(LAST_INFO, now);
                }
                for (JSONObject rec : batch) {
                    sLastUpload.put(rec.optString("strategy"), now);
                }
            } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                assist.onTokenInvalid();
            }
        } catch (Exception e) {
            Log.e(TAG, "upload: " + e);
        }
    }

    /** Posts directly, then through each proxy in turn; the HTTP status, or -1 when none answered. */
    private static int post(AbsUsageAssist assist, String body) throws IOException {
        URL url = new URL("http://" + assist.getServerAddress() + ":" + assist.getHttpPort() + UPLOAD_API);
        List<Proxy> routes = new ArrayList<Proxy>();
        routes.add(Proxy.NO_PROXY);
        for (String address : assist.getProxyAddress()) {
            int colon = address.lastIndexOf(':');
            routes.add(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1)))));
        }
        for (Proxy route : routes) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection(route);
                conn.setConnectTimeout(assist.getUrlConnectTimeout());
                conn.setReadTimeout(assist.getUrlReadTimeout());
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Cookie", "auth_token=" + assist.getToken());
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                return conn.getResponseCode();
            } catch (IOException e) {
                Log.e(TAG, "post via " + route + ": " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return -1;
    }

    private static final class Strategy {
        final String name;
        final long wifi;
        final long mobile;
        final int count;

        Strategy(String name, long wifi, long mobile, int count) {
            this.name = name;
            this.wifi = wifi;
            this.mobile = mobile;
            this.count = count;
        }
    }

    /**
     * Keeps the records in a file, one encrypted record a line. The key is made from an id kept
     * in the library's settings.
     */
    static final class Processor {
        private final File mFile;

        Processor(File file) {
            mFile = file;
        }

        private String uuid() {
            String id = Settings.getInst().getString("uuid");
            if (id == null) {
                id = UUID.randomUUID().toString();
                Settings.getInst().setString("uuid", id);
            }
            return id;
        }

        String encodeprepare(String str) {
            try {
                Cipher cipher = EncodeUtil.getCipher(uuid(), EncodeUtil.ENCRYPT_MODE);
                return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), 8 | 2);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        String decodeprepare(byte[] data) {
            try {
                Cipher cipher = EncodeUtil.getCipher(uuid(), EncodeUtil.DECRYPT_MODE);
                return new String(cipher.doFinal(data), "UTF-8");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        synchronized List<JSONObject> all() {
            List<JSONObject> list = new ArrayList<JSONObject>();
            if (!mFile.exists()) {
                return list;
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mFile), "UTF-8"));
                try {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        try {
                            list.add(new JSONObject(decodeprepare(Base64.decode(line, 8))));
                        } catch (Exception e) {
                            Log.e(TAG, "read record: " + e);
                        }
                    }
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "read records: " + e);
            }
            return list;
        }

        /** Adds the record; "unique" drops older records of its path, a count drops the oldest. */
        synchronized void add(JSONObject rec, Strategy strategy) {
            List<JSONObject> list = all();
            if ("unique".equals(strategy.name)) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).optString("path").equals(rec.optString("path"))) {
                        list.remove(i);
                    }
                }
            }
            list.add(rec);
            if (strategy.count >= 0) {
                int kept = 0;
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (strategy.name.equals(list.get(i).optString("strategy")) && ++kept > strategy.count) {
                        list.remove(i);
                    }
                }
            }
            write(list);
        }

        synchronized void remove(List<JSONObject> sent) {
            List<String> keys = new ArrayList<String>();
            for (JSONObject rec : sent) {
                keys.add(rec.toString());
            }
            List<JSONObject> list = all();
            for (int i = list.size() - 1; i >= 0; i--) {
                if (keys.remove(list.get(i).toString())) {
                    list.remove(i);
                }
            }
            write(list);
        }

        private void write(List<JSONObject> list) {
            try {
                OutputStream out = new FileOutputStream(mFile);
                try {
                    for (JSONObject rec : list) {
                        out.write((encodeprepare(rec.toString()) + "\n").getBytes("UTF-8"));
                    }
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "write records: " + e);
            }
        }
    }
}
