/*
 * Stand-in backend: the phone-service endpoints (activation, login, caller ID, reviews, marks, bonus).
 */
package stubserver;

import com.daltedex.phoneservice.net.Callerid;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;

/**
 * Stand-in for the phone-service backend: activation cookies, verification codes and login,
 * signed logout, caller ID (HTTP and UDP) and reviews from its own data file (callerid.json),
 * marks and surveys it stores and returns, task bonuses. Answers use the two forms the client
 * reads: {"error_code":N} for the service errors, {"result_code":N,...} for account and bonus
 * results.
 */
public class PhoneServiceApi {
    private static final List<String> ACTIVATE_TYPES = Arrays.asList("new", "upgrade", "effective", "renew");
    private final SecureRandom random = new SecureRandom();
    final JSONObject data;
    private final StubServer server;
    private DatagramSocket udp;

    /** Valid auth tokens. */
    public final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** The token issued last. */
    public volatile String lastToken;
    /** Bodies of the activation requests, in order. */
    public final List<JSONObject> activations = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The verification code last sent to each account (the SMS outbox). */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();
    /** Login secret and account of each logged-in auth token. */
    public final Map<String, String> secrets = new ConcurrentHashMap<String, String>();
    public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    /** Marks and surveys sent for each number, numbers in the order first marked. */
    public final Map<String, List<JSONObject>> marks = Collections.synchronizedMap(new LinkedHashMap<String, List<JSONObject>>());
    /** Bonus minutes given to each auth token. */
    public final Map<String, Integer> minutes = new ConcurrentHashMap<String, Integer>();
    /** Bonus events already given, as token + "/" + event id. */
    public final Set<String> bonusGiven = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    PhoneServiceApi(StubServer server, File dataFile) {
        this.server = server;
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("data file " + dataFile, e);
        }
        server.on("/auth/activate", this::activate);
        server.on("/auth/send_verification", this::sendVerification);
        server.on("/auth/login", this::login);
        server.on("/auth/logout", this::logout);
        server.on("/yellowpage/info", this::callerId);
        server.on("/dhb/info", this::callerId);
        server.on("/yellowpage/grade", this::grade);
        server.on("/ugc/survey", this::survey);
        server.on("/ugc/cancelsurvey", this::cancelSurvey);
        server.on("/voip/task_bonus", this::taskBonus);
    }

    /** The auth token of a cookie ("auth_token=T; Path=/") if this server issued it, else null. */
    public String token(String cookie) {
        if (cookie == null || !cookie.contains("auth_token=")) {
            return null;
        }
        String t = cookie.substring(cookie.indexOf("auth_token=") + 11).split(";")[0].trim();
        return tokens.contains(t) ? t : null;
    }

    private static Reply error(int code) throws Exception {
        return Reply.json(new JSONObject().put("error_code", code));
    }

    private static Reply result(int code, Object result) throws Exception {
        JSONObject o = new JSONObject().put("result_code", code);
        if (result != null) {
            o.put("result", result);
        }
        return Reply.json(o);
    }

    private Reply activate(Call c) throws Exception {
        JSONObject body = c.json();
        String type = body.optString("activate_type");
        if (!ACTIVATE_TYPES.contains(type) || body.optString("app_name").isEmpty()) {
            return error(1000);
        }
        activations.add(body);
        String old = token(c.cookie);
        if ("effective".equals(type) && old != null) {
            return error(0);
        }
        if (old != null) {
            tokens.remove(old);
        }
        String t = UUID.randomUUID().toString();
        tokens.add(t);
        lastToken = t;
        Reply r = error(0);
        r.headers.put("Set-Cookie", "auth_token=" + t + "; Path=/");
        return r;
    }

    private Reply sendVerification(Call c) throws Exception {
        if (token(c.cookie) == null) {
            return error(1001);
        }
        String account = c.json().optString("account_name");
        if (!account.matches("\\+?\\d{5,15}")) {
            return result(4101, null);
        }
        sentCodes.put(account, String.format("%04d", random.nextInt(10000)));
        return result(2000, new JSONObject());
    }

    private Reply login(Call c) throws Exception {
        String t = token(c.cookie);
        if (t == null) {
            return error(1001);
        }
        JSONObject body = c.json();
        String account = body.optString("account_name");
        String sent = sentCodes.get(account);
        if (sent == null) {
            return result(4102, null);
        }
        if (!sent.equals(body.optString("verification"))) {
            return result(4104, null);
        }
        sentCodes.remove(account);
        String secret = UUID.randomUUID().toString().replace("-", "");
        secrets.put(t, secret);
        accounts.put(t, account);
        JSONObject o = new JSONObject().put("result_code", 2000).put("access_token", UUID.randomUUID().toString())
                .put("result", secret);
        return Reply.json(o);
    }

    /**
     * The query carries _token, _ts, _v and _sign; _sign is the client's: Base64 of
     * MD5("POST&/auth/logout&" + sorted k=v joined by "&" + "&" + secret), url-safe, padding cut.
     */
    private Reply logout(Call c) throws Exception {
        String t = c.param("_token");
        String secret = t == null ? null : secrets.get(t);
        if (secret == null || c.param("_ts") == null) {
            return result(4104, null);
        }
        TreeMap<String, String> signed = new TreeMap<String, String>();
        for (String k : c.query.keySet()) {
            if (!"_sign".equals(k)) {
                signed.put(k, c.param(k));
            }
        }
        if (!sign(c.method + "&" + c.path, signed, secret).equals(c.param("_sign"))) {
            return result(4104, null);
        }
        secrets.remove(t);
        accounts.remove(t);
        return result(2000, new JSONObject());
    }

    /** The clients' signature: url-safe Base64 of MD5(head + "&" + sorted k=v joined by "&" + "&" + secret), padding cut. */
    static String sign(String head, TreeMap<String, String> params, String secret) throws Exception {
        StringBuilder sb = new StringBuilder(head);
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append('&').append(secret);
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8")))
                .replace('+', '-').replace('/', '_').replace("=", "");
    }

    /**
     * The shop of a number from the data file with the marks stored for it, or null. A number
     * without "+" is a national number of the server's home country, China.
     */
    public JSONObject lookup(String phone, boolean withSurvey) throws Exception {
        if (!phone.startsWith("+")) {
            phone = "+86" + phone.replaceFirst("^0", "");
        }
        JSONObject shop = null;
        JSONArray shops = data.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (phone.equals(shops.getJSONObject(i).getString("phone"))) {
                shop = new JSONObject(shops.getJSONObject(i).toString());
            }
        }
        int userMarks = 0;
        String userTag = null;
        for (JSONObject m : marks.getOrDefault(phone, Collections.<JSONObject>emptyList())) {
            if (!m.optBoolean("is_survey")) {
                userMarks++;
                userTag = m.has("user_tag") ? m.getString("user_tag") : m.optString("custom_tag", userTag);
            }
        }
        if (shop == null && userMarks == 0) {
            return null;
        }
        if (shop == null) {
            shop = new JSONObject().put("phone", phone).put("classify_type", userTag);
        }
        shop.put("mark_count", shop.optInt("mark_count") + userMarks);
        if (!withSurvey) {
            shop.remove("survey");
        }
        return shop;
    }

    private Reply callerId(Call c) throws Exception {
        if (token(c.cookie) == null) {
            return error(1001);
        }
        List<String> phones = c.query.get("phone");
        if (phones == null) {
            return error(1000);
        }
        // a national number of another country comes with that country's calling code
        String country = c.param("country");
        JSONArray res = new JSONArray();
        for (String p : phones) {
            if (country != null && country.matches("\\d{1,3}") && !p.startsWith("+")) {
                p = "+" + country + p.replaceFirst("^0", "");
            }
            JSONObject shop = lookup(p, "true".equals(c.param("survey")));
            if (shop != null) {
                res.put(shop);
            }
        }
        return Reply.json(new JSONObject().put("error_code", 0).put("res", res));
    }

    private Reply grade(Call c) throws Exception {
        if (token(c.cookie) == null) {
            return error(1001);
        }
        JSONArray all = data.getJSONArray("reviews");
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (g.getString("type").equals(c.param("type")) && g.getString("business_id").equals(c.param("business_id"))) {
                JSONObject res = new JSONObject().put("reviews", g.getJSONArray("reviews"))
                        .put("additional_info", new JSONObject().put("more_reviews_url", g.getString("more_reviews_url")));
                return Reply.json(new JSONObject().put("error_code", 0).put("res", res));
            }
        }
        return Reply.json(new JSONObject().put("error_code", 0).put("res", new JSONObject()));
    }

    private Reply survey(Call c) throws Exception {
        if (token(c.cookie) == null) {
            return error(1001);
        }
        JSONObject body = c.json();
        String phone = body.optString("phone");
        if (phone.isEmpty() || !body.has("is_survey")) {
            return error(1000);
        }
        marks.computeIfAbsent(phone, k -> Collections.synchronizedList(new ArrayList<JSONObject>())).add(body);
        return error(0);
    }

    private Reply cancelSurvey(Call c) throws Exception {
        if (token(c.cookie) == null) {
            return error(1001);
        }
        JSONArray phones = c.json().getJSONArray("phones");
        for (int i = 0; i < phones.length(); i++) {
            marks.remove(phones.getString(i));
        }
        return error(0);
    }

    /** A bonus from the data file's task_bonus table, once per token and event. */
    private Reply taskBonus(Call c) throws Exception {
        String t = token(c.cookie);
        if (t == null) {
            return error(1001);
        }
        JSONObject table = data.getJSONObject("task_bonus");
        String event = c.param("_event_id");
        if (!t.equals(c.param("_token")) || event == null || !table.has(event)) {
            return result(4000, null);
        }
        if (!bonusGiven.add(t + "/" + event)) {
            return result(4323, new JSONObject().put("today_finish", true).put("finish", false));
        }
        minutes.merge(t, table.getInt(event), Integer::sum);
        return result(2000, new JSONObject().put("bonus", table.getInt(event)));
    }

    void startUdp(int port) throws Exception {
        udp = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread th = new Thread(() -> {
            byte[] buf = new byte[4096];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    server.requests.add("UDP callerid");
                    byte[] out = udpAnswer(Arrays.copyOf(p.getData(), p.getLength()));
                    udp.send(new DatagramPacket(out, out.length, p.getAddress(), p.getPort()));
                } catch (Exception e) {
                    // a closed socket ends the loop; a request that does not parse gets no answer
                }
            }
        }, "stubserver-udp");
        th.setDaemon(true);
        th.start();
    }

    void stopUdp() {
        udp.close();
    }

    /** The UDP caller-ID answer: not complete for an unknown token, else the data of the numbers found. */
    byte[] udpAnswer(byte[] packet) throws Exception {
        Callerid.Callerid_Request req = Callerid.Callerid_Request.parseFrom(Callerid.Request.parseFrom(packet).getReq());
        Callerid.CallerIDInfoReturn_OEM.Builder ret = Callerid.CallerIDInfoReturn_OEM.newBuilder();
        ret.setComplete(token(req.getAuthToken()) != null);
        if (ret.getComplete()) {
            for (String phone : req.getPhonesList()) {
                JSONObject shop = lookup(phone, req.getSurvey());
                if (shop != null) {
                    ret.addData(toProto(shop));
                }
            }
        }
        return Callerid.ReturnData.newBuilder().setReqType(Callerid.Req_Type.CALLERID)
                .setRedata(ret.build().toByteString()).build().toByteArray();
    }

    private static Callerid.CallerIDInfoReturn_OEM.Data toProto(JSONObject s) throws Exception {
        Callerid.CallerIDInfoReturn_OEM.Data.Builder d = Callerid.CallerIDInfoReturn_OEM.Data.newBuilder()
                .setPhone(s.getString("phone")).setShopName(s.optString("shop_name")).setClassifyType(s.optString("classify_type"))
                .setShopLogo(s.optString("shop_logo")).setAuthType(s.optString("auth_type")).setWarning(s.optString("warning"))
                .setMarkCount(s.optInt("mark_count")).setVersion(s.optLong("version"));
        if ("certified".equals(s.optString("auth_type"))) {
            d.setVerifyType("certified");
        }
        JSONArray grades = s.optJSONArray("grade");
        if (grades != null && grades.length() > 0) {
            JSONObject g = grades.getJSONObject(0);
            d.setGrade(Callerid.Grade.newBuilder().setGType(g.getString("type")).setRating((float) g.getDouble("rating"))
                    .setBusinessId(g.optString("business_id")));
        }
        JSONArray promos = s.optJSONArray("promotion");
        if (promos != null && promos.length() > 0) {
            JSONObject p = promos.getJSONObject(0);
            d.setPromotion(Callerid.Promotion.newBuilder().setShortName(p.optString("short")).setLongRecomm(p.optString("long"))
                    .setColor(p.optString("color")));
        }
        JSONArray ads = s.optJSONArray("advertisement");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject a = ads.getJSONObject(i);
            d.addAdvertisements(Callerid.Advertisement.newBuilder().setTitle(a.optString("title")).setSubTitle(a.optString("sub_title"))
                    .setBannerImage(a.optString("large_image")).setFullLink(a.optString("external_link")));
        }
        Callerid.Slot.Builder slot = Callerid.Slot.newBuilder();
        JSONArray slots = s.optJSONArray("slots");
        for (int i = 0; slots != null && i < slots.length(); i++) {
            JSONObject o = slots.getJSONObject(i);
            String type = o.getString("type");
            if ("period".equals(type)) {
                slot.setPeriod(o.optString("title"));
            } else if ("website".equals(type)) {
                slot.setWebsite(Callerid.Website.newBuilder().setTitle(o.optString("title")).setSubTitle(o.optString("sub_title"))
                        .setExternalLink(o.optString("external_link")));
            } else if ("address".equals(type)) {
                JSONObject loc = o.optJSONObject("loc");
                Callerid.Addr.Builder addr = Callerid.Addr.newBuilder().setAddress(o.optString("title"));
                if (loc != null) {
                    addr.setLoc(Callerid.Loc.newBuilder().setLat(loc.getDouble("latitude")).setLng(loc.getDouble("longitude")));
                }
                slot.setAddr(addr);
            } else if ("phone".equals(type)) {
                slot.addPhones(Callerid.PhoneNumber.newBuilder().setPhone(o.optString("phone")));
            } else {
                slot.addCoupons(Callerid.Coupon.newBuilder().setCouponType(type).setTitle(o.optString("title"))
                        .setSubTitle(o.optString("sub_title")).setContent(o.optString("content")).setIcon(o.optString("icon"))
                        .setInternalLink(o.optString("internal_link")).setExternalLink(o.optString("external_link")));
            }
        }
        d.setSlots(slot);
        if (s.has("survey")) {
            JSONObject sv = s.getJSONObject("survey");
            d.setSurvey(Callerid.Survey.newBuilder().setSystemName(sv.optString("system_name")).setSystemTag(sv.optString("system_tag")));
        }
        return d.build();
    }
}
