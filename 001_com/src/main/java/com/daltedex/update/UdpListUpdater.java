package com.daltedex.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.TimerCallback;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.phoneservice.net.UDPListItem;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.BackgroundTaskUtil;
import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.HttpChannel2;
import com.daltedex.utils.NetworkUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UdpListUpdater implements TimerCallback {
    private final static String TAG = "UdpListUpdater";

    private final static String UDP_LIST_KEY = "udp_list";
    private final static String UDP_LIST_URL = "http://updates.example/android/default/control/udp_list.json";

    private Context context;

    public UdpListUpdater(Context context) {
        // fill in udp list with assert file
        this.context = context;
        if (!UDPListItem.isUdpListTempFileExisted()) {
            InputStream stream = null;
            try {
                stream = context.getAssets().open("CTassets/base/udp_list");
                String udpListFileContent = FileUtil2.readStream(stream, true);
                applyUdpListJson(udpListFileContent, true);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            DebugLog.info("UdpDebug", "assert file has readed");
        }
    }

    private static int[] parsePortRange(String portStr) {
        if (portStr.contains("-")) {
            String[] parts = portStr.split("-");
            if (parts.length == 2) {
                int start = Integer.valueOf(parts[0]);
                int end = Integer.valueOf(parts[1]);
                int[] ports = new int[end - start + 1];
                int si = 0;
                for (int p = start; p <= end; ++p) {
                    ports[si++] = p;
                }
                return ports;
            } else {
                return null;
            }
        } else {
            int p = Integer.valueOf(portStr);
            return new int[]{p};
        }
    }

    private static String[] expandIpRange(String ipStr) {
        if (ipStr.contains("-") || ipStr.contains(",")) {
            String suffix = ipStr.substring(ipStr.lastIndexOf(".") + 1);
            String prefix = ipStr.substring(0, ipStr.lastIndexOf(".") + 1);
            if (suffix.contains("-")) {
                String[] suffixParts = suffix.split("-");
                if (suffixParts.length == 2) {
                    int start = Integer.valueOf(suffixParts[0]);
                    int end = Integer.valueOf(suffixParts[1]);
                    String[] ips = new String[end - start + 1];
                    int si = 0;
                    for (int n = start; n <= end; ++n) {
                        ips[si++] = prefix + n;
                    }
                    return ips;
                } else {
                    return null;
                }
            } else if (suffix.contains(",")) {
                String[] ips = suffix.split(",");
                for (int i = 0; i < ips.length; ++i) {
                    ips[i] = prefix + ips[i];
                }
                return ips;
            } else {
                return null;
            }
        } else {
            return new String[]{ipStr};
        }
    }

    private boolean applyUdpListJson(String jsonStr, boolean fromLocal) {
        try {
            JSONObject udpListJson = new JSONObject(jsonStr);
            int netVersion = udpListJson.getInt("version");
            if (!fromLocal) {
                int localVersion = PrefUtil.readInt("udp_list_version_version");
                DebugLog.verbose("UdpDebug", "netVersion:" + netVersion + "   localVersion:" + localVersion);
                if (netVersion <= localVersion) {
                    DebugLog.verbose("UdpDebug", "web not have new version");
                    return false;
                }
            } else {
                DebugLog.verbose("UdpDebug", "解析本地assert文件");
            }

            JSONArray udpList = udpListJson.getJSONArray(UDP_LIST_KEY);
            Vector<UDPListItem> usefulPairs = new Vector<UDPListItem>();
            for (int i = 0; i < udpList.length(); ++i) {
                JSONObject server = udpList.getJSONObject(i);
                JSONArray ipList = server.getJSONArray("ip_list");
                Vector<UDPListItem> pairs = new Vector<UDPListItem>();
                for (int j = 0; j < ipList.length(); ++j) {
                    JSONObject ip = ipList.getJSONObject(j);
                    String ipStr = ip.getString("ip");
                    String portStr = ip.getString("port");
                    String[] ips = expandIpRange(ipStr);
                    int[] ports = parsePortRange(portStr);
                    for (String ii : ips) {
                        for (int pp : ports) {
                            UDPListItem pair = new UDPListItem(ii, pp);
                            pairs.addElement(pair);
                        }
                    }
                }
                int randomIndex = ((new Random()).nextInt(Integer.MAX_VALUE)) % pairs.size();
                usefulPairs.addElement(pairs.elementAt(randomIndex));
            }

            UDPListItem.saveUDPList(usefulPairs);
            // 存储新的 udp list version
            PrefUtil.putInt("udp_list_version_version", netVersion);
            DebugLog.verbose("UdpDebug", "local Version is :" + PrefUtil.readInt("udp_list_version_version"));

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean fetchUdpList() {
        String jsonStr = HttpChannel2.getText(UDP_LIST_URL, null, false);
        if (jsonStr == null) {
            Log.e(TAG, "response null");
            return false;
        } else if (DebugLog.enabled) {
            DebugLog.e(TAG, "response:" + jsonStr);
        }
        return applyUdpListJson(jsonStr, false);
    }

    private void loadAssetUdpList() {
        if (!UDPListItem.isUdpListTempFileExisted()) {
            InputStream stream = null;
            try {
                stream = context.getAssets().open("CTassets/base/udp_list");
                String udpListFileContent = FileUtil2.readStream(stream, true);
                this.applyUdpListJson(udpListFileContent, true);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            DebugLog.info("UdpDebug", "assert file has readed");
        }
    }

    private void runPeriodicCheck() {
        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.e(TAG, "start");
        }

        if (!PrefUtil.isReady()) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }

        if (!BackgroundTaskUtil.isBackgroundTaskAllowed()) {
            Log.e(TAG, "net access is not qualified");
            return;
        }

        int network_pref = PrefUtil.readInt("UDPLIST_CHECK_STRATEGY");
        boolean canRun = (network_pref == 0 && NetworkUtil.isWifi(context)) || network_pref == 1;
        if (!canRun) {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }

        long currenttime = System.currentTimeMillis();
        long lastCheckTime = PrefUtil.readLong("LAST_SUCCESS_UPDATE_UDPLIST");
        long checkInterval = PrefUtil.readLong("UDPLIST_CHECK_INTERVAL");

        long pastTime = currenttime - lastCheckTime;

        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.e(TAG, "currenttime: " + new Date(currenttime));
            DebugLog.e(TAG, "lastCheckTime: " + new Date(lastCheckTime));
            DebugLog.e(TAG, "pastTime: " + pastTime + " " + pastTime / 1000 / 3600 + "h");
            DebugLog.e(TAG, "checkInterval: " + checkInterval + " " + checkInterval / 1000 / 3600 +
                    "h");
        }

        if (pastTime < checkInterval) {
            Log.e(TAG, "time is not qualified");
            return;
        }

        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.e(TAG, "start send broadcast");
        }

        fetchUdpList();

        PrefUtil.putLong("LAST_SUCCESS_UPDATE_UDPLIST", System.currentTimeMillis());
        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.e(TAG, "all done");
        }
    }

    @Override
    public final void onAlarm() {
        runPeriodicCheck();
    }
}
