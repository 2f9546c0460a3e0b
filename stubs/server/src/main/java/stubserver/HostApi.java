/*
 * Stand-in backend: the endpoints beside the phone service (updaters, usage, wallet, presentation).
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;

/**
 * Stand-in endpoints beside the phone service: the UDP server list the updater fetches (naming this
 * server's UDP responder), the usage time calibration (the Date header), the wallet screens' signed
 * account info (what redeemed codes added to the login's account, and the token's task-bonus
 * minutes) and the redeem of a code, the presentation data channel, the usage uploads, the
 * updaters' version files and the web-page package. The apps' keys and secrets and
 * the version files come from the data file.
 */
public class HostApi {
    private final StubServer server;
    private final PhoneServiceApi phone;
    private final JSONObject apps;
    private final JSONObject data;
    /** The folder the data channel serves its contents from (ararat/ of the data folder); a test may point it elsewhere. */
    public volatile File araratDir;
    private final File dataDir;

    HostApi(StubServer server, PhoneServiceApi phone, JSONObject data, File dataDir) throws Exception {
        this.server = server;
        this.araratDir = new File(dataDir, "ararat");
        this.dataDir = dataDir;
        this.phone = phone;
        this.apps = data.getJSONObject("apps");
        this.data = data;
        server.on("/android/default/control/udp_list.json", this::udpList);
        server.on("/statistic/usage/timecalibration", this::timeCalibration);
        server.on("/statistic/usage/timecalibration/", this::timeCalibration);
        server.on("/account/info", this::accountInfo);
        server.on("/redeem/exchange", this::redeem);
        server.on("/notification_center/*", this::dataChannel);
        server.on("/statistic/usage/upload", this::usageUpload);
        server.on("/statistic/upload_token", this::uploadToken);
        server.on("/data/android/default/alldata/*", c -> versionFile(c, "data.ver"));
        server.on("/data/android/default/network_access/*", c -> versionFile(c, "network.ver"));
        server.on("/static/yellowpage/zh-cn/update", this::webPageUpdate);
    }

    /**
     * The web-page package: when the client's "ver" is older than webpages/version.txt of the data
     * folder, a zip of that folder's files under "webpages/"; else 404 (nothing newer).
     */
    private Reply webPageUpdate(Call c) throws Exception {
        File dir = new File(dataDir, "webpages");
        long latest = Long.parseLong(new String(Files.readAllBytes(new File(dir, "version.txt").toPath()), "UTF-8").trim());
        Reply r = new Reply();
        String ver = c.param("ver");
        if (ver == null || !ver.matches("\\d+") || Long.parseLong(ver) >= latest) {
            r.status = 404;
            return r;
        }
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(buf)) {
            for (File f : dir.listFiles()) {
                zip.putNextEntry(new java.util.zip.ZipEntry("webpages/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        r.contentType = "application/zip";
        r.raw = buf.toByteArray();
        return r;
    }

    /** The data file's version files ("data.ver": update intervals in days and the SMS model version; "network.ver"). */
    private Reply versionFile(Call c, String name) throws Exception {
        if (!c.path.endsWith("/" + name)) {
            Reply r = new Reply();
            r.status = 404;
            return r;
        }
        return Reply.json(data.getJSONObject("versions").getJSONObject(name));
    }

    /**
     * Usage uploads, decoded: each upload's "key" is the AES key under this server's RSA key, its
     * "data" the gzipped records under that AES key (both URL-safe Base64). Kept in order, with the
     * auth token they came with.
     */
    public final java.util.List<JSONObject> usageUploads = java.util.Collections.synchronizedList(new java.util.ArrayList<JSONObject>());

    private Reply usageUpload(Call c) throws Exception {
        Reply r = new Reply();
        if (!"POST".equals(c.method)) {
            r.status = 405;
            return r;
        }
        JSONObject sent = c.json();
        java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA").generatePrivate(
                new java.security.spec.PKCS8EncodedKeySpec(urlSafe(data.getString("usage_private_key"))));
        javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        rsa.init(javax.crypto.Cipher.DECRYPT_MODE, key);
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(javax.crypto.Cipher.DECRYPT_MODE,
                new javax.crypto.spec.SecretKeySpec(rsa.doFinal(urlSafe(sent.getString("key"))), "AES"));
        java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(
                new java.io.ByteArrayInputStream(aes.doFinal(urlSafe(sent.getString("data")))));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        JSONObject upload = new JSONObject(out.toString("UTF-8"));
        upload.put("cookie", c.cookie == null ? "" : c.cookie);
        usageUploads.add(upload);
        return r;
    }

    /** Push tokens bound to each auth token: "auth token/platform" to the platform's token. */
    public final Map<String, String> pushTokens = new java.util.concurrent.ConcurrentHashMap<String, String>();
    /** Every token upload, in order: type, auth_token and the body (platform, thirdparty_token, access_id). */
    public final java.util.List<JSONObject> pushTokenUploads = java.util.Collections.synchronizedList(new java.util.ArrayList<JSONObject>());

    /**
     * POST /statistic/upload_token?type=bind|unbind&auth_token=T with {platform, thirdparty_token,
     * access_id}: bind keeps the platform's token for the auth token, unbind drops it when it is
     * the one kept. error_code 2000 on success; an unknown auth token, a bad type or a body
     * without the three fields gets another code.
     */
    private Reply uploadToken(Call c) throws Exception {
        String type = c.param("type");
        String auth = c.param("auth_token");
        JSONObject sent = "POST".equals(c.method) ? c.json() : new JSONObject();
        pushTokenUploads.add(new JSONObject().put("type", String.valueOf(type)).put("auth_token", String.valueOf(auth)).put("body", sent));
        String platform = sent.optString("platform");
        String token = sent.optString("thirdparty_token");
        if (auth == null || !phone.tokens.contains(auth)) {
            return Reply.json(new JSONObject().put("error_code", 4001));
        }
        if (platform.isEmpty() || token.isEmpty() || sent.optString("access_id").isEmpty()
                || !("bind".equals(type) || "unbind".equals(type))) {
            return Reply.json(new JSONObject().put("error_code", 4000));
        }
        String key = auth + "/" + platform;
        if ("bind".equals(type)) {
            pushTokens.put(key, token);
        } else {
            pushTokens.remove(key, token);
        }
        return Reply.json(new JSONObject().put("error_code", 2000));
    }

    private static byte[] urlSafe(String text) {
        return java.util.Base64.getUrlDecoder().decode(text.replaceAll("\\s", ""));
    }

    /**
     * The presentation data channel: POST /notification_center/TOKEN/TIME with {"data_name":...}.
     * The answer echoes the token and time in its header and carries the file ararat/DATA_NAME of
     * the data folder, when there is one, as the content; an unknown token is refused.
     */
    private Reply dataChannel(Call c) throws Exception {
        String[] parts = c.path.split("/");
        if (parts.length != 4 || phone.token("auth_token=" + parts[2]) == null) {
            Reply r = new Reply();
            r.status = 403;
            return r;
        }
        String name = c.json().optString("data_name");
        JSONArray body = new JSONArray();
        File f = new File(araratDir, name);
        if (!name.isEmpty() && f.getParentFile().equals(araratDir) && f.isFile()) {
            body.put(new JSONObject().put("data_name", name).put("content", new String(Files.readAllBytes(f.toPath()), "UTF-8")));
        }
        JSONObject header = new JSONObject().put("auth_token", parts[2]).put("reqtime", Long.parseLong(parts[3]));
        return Reply.json(new JSONObject().put("header", header).put("body", body));
    }

    private Reply udpList(Call c) throws Exception {
        JSONArray list = new JSONArray().put(new JSONObject().put("ip_list", new JSONArray()
                .put(new JSONObject().put("ip", "127.0.0.1").put("port", String.valueOf(server.port())))));
        return Reply.json(new JSONObject().put("version", list.toString().hashCode() & 0x7fffffff).put("udp_list", list));
    }

    private Reply timeCalibration(Call c) {
        return new Reply();
    }

    /**
     * Redeem codes on offer: each code (as the client sends it, upper case) and what it adds to the
     * account it is redeemed on, in the fields /account/info reports (saved, coins, bytes, minutes in
     * seconds, cards), with an optional "batch" (one code of a batch per account) and "expires"
     * (epoch seconds).
     */
    public final Map<String, JSONObject> redeemCodes = new ConcurrentHashMap<String, JSONObject>();
    /** Each code redeemed and the account it went to. */
    public final Map<String, String> redeemed = new ConcurrentHashMap<String, String>();
    /** What the redeemed codes added to each account (the login's phone number). */
    public final Map<String, JSONObject> balances = new ConcurrentHashMap<String, JSONObject>();
    private static final String[] BALANCES = { "saved", "coins", "bytes", "minutes", "cards" };

    /** The token of a request signed as NetUrls.appendSignParams does (APP_SECRET + "&POST&" + path + params + login secret), or null. */
    private String signedToken(Call c) throws Exception {
        String token = c.param("_token");
        String appSecret = apps.optString(String.valueOf(c.param("_appkey")), null);
        String loginSecret = token == null ? null : phone.secrets.get(token);
        if (appSecret == null || loginSecret == null) {
            return null;
        }
        TreeMap<String, String> signed = new TreeMap<String, String>();
        for (Map.Entry<String, java.util.List<String>> e : c.query.entrySet()) {
            if (!"_sign".equals(e.getKey())) {
                signed.put(e.getKey(), e.getValue().get(0));
            }
        }
        return PhoneServiceApi.sign(appSecret + "&" + c.method + "&" + c.path, signed, loginSecret).equals(c.param("_sign")) ? token : null;
    }

    private Reply accountInfo(Call c) throws Exception {
        String token = signedToken(c);
        if (token == null) {
            return Reply.json(new JSONObject().put("result_code", 4104));
        }
        JSONObject credited = balances.getOrDefault(phone.accounts.get(token), new JSONObject());
        JSONObject result = new JSONObject();
        for (String k : BALANCES) {
            result.put(k, credited.optLong(k));
        }
        // the task bonus is in minutes, the field in seconds (the wallet shows it divided by 60)
        result.put("minutes", result.getLong("minutes") + 60L * phone.minutes.getOrDefault(token, 0));
        return Reply.json(new JSONObject().put("result_code", 2000).put("result", result));
    }

    /**
     * POST /redeem/exchange?redeem_code=CODE, signed: 2000 adds the code's amounts to the account;
     * 4103 no such code, 4101 redeemed already, 4102 expired, 4100 a code of its batch redeemed on
     * this account before.
     */
    private synchronized Reply redeem(Call c) throws Exception {
        String token = signedToken(c);
        String account = token == null ? null : phone.accounts.get(token);
        if (account == null) {
            return Reply.json(new JSONObject().put("result_code", 4104));
        }
        String code = String.valueOf(c.param("redeem_code"));
        JSONObject offer = redeemCodes.get(code);
        int result = 2000;
        if (offer == null) {
            result = 4103;
        } else if (redeemed.containsKey(code)) {
            result = 4101;
        } else if (offer.has("expires") && offer.getLong("expires") < System.currentTimeMillis() / 1000) {
            result = 4102;
        } else if (offer.has("batch")) {
            for (Map.Entry<String, String> e : redeemed.entrySet()) {
                if (e.getValue().equals(account) && offer.getString("batch").equals(redeemCodes.get(e.getKey()).optString("batch"))) {
                    result = 4100;
                }
            }
        }
        if (result == 2000) {
            redeemed.put(code, account);
            JSONObject balance = balances.computeIfAbsent(account, a -> new JSONObject());
            for (String k : BALANCES) {
                balance.put(k, balance.optLong(k) + offer.optLong(k));
            }
        }
        return Reply.json(new JSONObject().put("result_code", result));
    }
}
