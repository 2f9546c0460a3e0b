package stubserver;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;

/**
 * Stand-in endpoints beside the phone service: the UDP server list the updater fetches (naming this
 * server's UDP responder), the usage time calibration (the Date header), and the wallet screens'
 * signed account info (the task-bonus minutes of the token's account). The apps' keys and secrets
 * come from the data file.
 */
class HostApi {
    private final StubServer server;
    private final PhoneServiceApi phone;
    private final JSONObject apps;

    HostApi(StubServer server, PhoneServiceApi phone, JSONObject data) throws Exception {
        this.server = server;
        this.phone = phone;
        this.apps = data.getJSONObject("apps");
        server.on("/android/default/control/udp_list.json", this::udpList);
        server.on("/statistic/usage/timecalibration", this::timeCalibration);
        server.on("/statistic/usage/timecalibration/", this::timeCalibration);
        server.on("/account/info", this::accountInfo);
    }

    private Reply udpList(Call c) throws Exception {
        JSONArray list = new JSONArray().put(new JSONObject().put("ip_list", new JSONArray()
                .put(new JSONObject().put("ip", "127.0.0.1").put("port", String.valueOf(server.port())))));
        return Reply.json(new JSONObject().put("version", list.toString().hashCode() & 0x7fffffff).put("udp_list", list));
    }

    private Reply timeCalibration(Call c) {
        return new Reply();
    }

    /** Signed as NetUrls.appendSignParams does: APP_SECRET + "&POST&" + path + params + login secret. */
    private Reply accountInfo(Call c) throws Exception {
        String token = c.param("_token");
        String appSecret = apps.optString(String.valueOf(c.param("_appkey")), null);
        String loginSecret = token == null ? null : phone.secrets.get(token);
        if (appSecret == null || loginSecret == null) {
            return Reply.json(new JSONObject().put("result_code", 4104));
        }
        TreeMap<String, String> signed = new TreeMap<String, String>();
        for (Map.Entry<String, java.util.List<String>> e : c.query.entrySet()) {
            if (!"_sign".equals(e.getKey())) {
                signed.put(e.getKey(), e.getValue().get(0));
            }
        }
        if (!PhoneServiceApi.sign(appSecret + "&" + c.method + "&" + c.path, signed, loginSecret).equals(c.param("_sign"))) {
            return Reply.json(new JSONObject().put("result_code", 4104));
        }
        JSONObject result = new JSONObject().put("saved", 0).put("coins", 0).put("bytes", 0).put("cards", 0)
                .put("minutes", phone.minutes.getOrDefault(token, 0));
        return Reply.json(new JSONObject().put("result_code", 2000).put("result", result));
    }
}
