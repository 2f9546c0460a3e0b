/*
 * Performs the network side of caller-ID lookup, rating queries and caller marking. queryCallerId
 * sends each number over UDP when the country code is 86 and the ENABLE_UDP preference is on. Any
 * UDP failure sends the whole batch through the HTTP command in queryTcpCallerId, and other
 * country codes go there directly. Each attempt is logged as usage statistics. Marking calls do
 * not send anything themselves: they build an HTTP command and queue it on the PostProcesser
 * singleton. The class keeps no state of its own, so each call builds its own command.
 */
package com.daltedex.smartdialer.phoneservice.netservice;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.phoneservice.net.UDPCallerIdResult;
import com.daltedex.phoneservice.net.UDPChannel;
import com.daltedex.phoneservice.netservice.CallerIdDetailEntity;
import com.daltedex.phoneservice.netservice.CommentEntity;
import com.daltedex.phoneservice.netservice.CommonActivateHelper;
import com.daltedex.phoneservice.netservice.PostProcesser;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdBase;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdCallerId;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdCancelSurvey;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdGrade;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdUploadSurvey;
import com.daltedex.phoneservice.tracking.Tracking;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.phoneservice.PhoneService;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.TelephonyUtil;
import com.daltedex.utils.Venus;
import com.daltedex.utils.debug.TLog;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetServiceManager {
	private final static String TAG = "NetServiceManager";
	
    public NetServiceManager() {
        if (TLog.DBG)
            TLog.i(TAG, "constructor");

    }

    /**
     * Only the "new" type is skipped once activated. Any other type is always passed on, so it can
     * run activation again.
     */
    public void activate(String actType) {
        if ("new".equals(actType) && CommonActivateHelper.isActivate()) {
            TLog.i(TAG, "has activate");
            return;
        }
        CommonActivateHelper.activate(actType);
    }
    
    public CallerIdDetailEntity[] queryTcpCallerId(int countryCode, String[] numbers, boolean hasLoc) {
        HttpCmdBase cmd = new HttpCmdCallerId(countryCode, numbers, hasLoc);

        // When the command does not allow sending, the method returns null and records no usage
        // entry.
        boolean allowSend = cmd.allowSend(-1);

        Map<String, Object> global = new HashMap<String, Object>();
        // The "normal" entry holds the milliseconds spent in execute plus reading the result.
        long cur = System.currentTimeMillis();
        if (allowSend) {
            global.put("tcp_start", true);
            cmd.execute();
            // The command's result must be an ArrayList for this cast to succeed.
            final ArrayList<CallerIdDetailEntity> res = (ArrayList<CallerIdDetailEntity>) cmd.getResult();
            long duration = System.currentTimeMillis() - cur;
            global.put("normal", duration);
            global.put("network_type_end", NetUtil.getNetName(Venus.getInstance().getContext()));
            global.put("network_available_end", NetUtil.isNetworkAvailable(Venus.getInstance().getContext()));
            global.put("tcp_end", true);
            // A null result is logged as "empty" and returns null. A non-null list becomes an
            // array in the same order.
            if (res != null) {
                CallerIdDetailEntity[] ret = res.toArray(new CallerIdDetailEntity[res.size()]);
                global.put("tcp_result", "normal");
                TLog.v("Hanhui", "return Http's CallerID");
                UsageUtil.getIns().record("udp_callerid_usage", global);
                return res.toArray(new CallerIdDetailEntity[res.size()]);
            } else {
                global.put("tcp_result", "empty");
                UsageUtil.getIns().record("udp_callerid_usage", global);
                return null;
            }
        }


        return null;
    }

    /**
     * Picks the path. For example, countryCode 86 with ENABLE_UDP true takes UDP, while
     * countryCode 1, or 86 with the flag off, goes straight to queryTcpCallerId.
     */
    public CallerIdDetailEntity[] queryCallerId(int countryCode, String[] numbers, boolean hasLoc) {
        /**
         * UDP for China is enabled based on flag
         */
        if (countryCode == 86 && PrefUtil.getKeyBoolean("ENABLE_UDP")) {
        	// With network access disabled this returns null at once, without trying HTTP.
        	if(!NetworkAccessUtil.enableNetworkAccess()){
        		Log.e("nick", "network access is false");
                return null;
            }
            // An empty cookie is taken to mean no activation yet, so activation is started before
            // any packet is sent.
            if (TextUtils.isEmpty(PrefUtil.getKeyString("phone_service_cookie"))) {
                Log.e("NetServiceManager", "has not activated, then activated first");
                CommonActivateHelper.activate("new");
            }

            // get location information
            int cid = 0;
            int lac = 0;
            int baseId = 0;

            try {
                TelephonyManager tm = (TelephonyManager) PhoneService.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                CellLocation cl = tm.getCellLocation();
                if (cl instanceof GsmCellLocation) {
                    GsmCellLocation gcl = (GsmCellLocation) cl;
                    cid = gcl.getCid();
                    lac = gcl.getLac();
                }

                if (cl instanceof CdmaCellLocation) {
                    CdmaCellLocation ccl = (CdmaCellLocation) cl;
                    baseId = ccl.getBaseStationId();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            boolean udpError = false;
            long cur = System.currentTimeMillis();
            // Holds one slot per number in input order, with null for an answer that came back
            // empty. For example, with numbers {a, b}, a normal reply for a and an empty one for b
            // give [entityA, null], so indexes match the input.
            final ArrayList<CallerIdDetailEntity> udpRes = new ArrayList<CallerIdDetailEntity>();
            // Numbers are sent one at a time, and each gets its own usage map.
            for (String num : numbers) {
                Exception exception = null;
                long curTime = System.currentTimeMillis();
                UDPCallerIdResult udpResult = null;
                Map<String, Object> global = new HashMap<String, Object>();
                global.put("location", String.format("cid:%d, lac:%d, baseId:%d", cid, lac, baseId));
                global.put("network_operator_slot1", TelephonyUtil.getNetworkOperator(Venus.getInstance().getContext()));
                global.put("udp_start", true);
                try {
                    udpResult = UDPChannel.udpSender(num, hasLoc);
                    long duration = System.currentTimeMillis() - curTime;
                    global.put("udp_ip", udpResult != null ? udpResult.ipAddress : "");
                    global.put("udp_duration", duration);
                    global.put("callerid_number", num);
                    global.put("network_type_end", NetUtil.getNetName(Venus.getInstance().getContext()));
                    global.put("network_available_end", NetUtil.isNetworkAvailable(Venus.getInstance().getContext()));
                    global.put("udp_end", true);
                    global.put("udp_version", PrefUtil.getKeyInt("udp_list_version_version"));
                    // Four outcomes. A null result or an incomplete body (no entity and isEmpty
                    // false) marks an error and stops the loop. An entity fills the slot. An empty
                    // answer adds a null slot.
                    if (udpResult == null) {
                        TLog.e("Hanhui", "UDP Error");
                        udpError = true;
                        global.put("udp_result", "noResult");
                        break;
                    } else if (udpResult.ypResult != null) {
                        udpRes.add(udpResult.ypResult);
                        global.put("udp_result", "normal");
                    } else if (!udpResult.isEmpty) {
                        // UDP error
                        TLog.e("Hanhui", "UDP body is not compltete");
                        udpError = true;
                        break;
                    } else {
                        udpRes.add(null);
                        global.put("udp_result", "empty");
                    }
                } catch (SocketException e) {
                    exception = e;
                    udpError = true;
                } catch (SocketTimeoutException e) {
                    exception = e;
                    udpError = true;
                } catch (IOException e) {
                    exception = e;
                    e.printStackTrace();
                    TLog.e("Hanhui", "UDP Error");
                    udpError = true;
                }

                // After an exception, the UDP fields are overwritten with failure values, and a
                // duration of -1 marks that no reply arrived.
                if (exception != null) {
                    global.put("udp_ip", "");
                    global.put("udp_duration", -1);
                    global.put("udp_result", "noResult");
                    global.put("udp_end", true);
                    global.put("udp_exception", exception.toString());
                    global.put("udp_version", PrefUtil.getKeyInt("udp_list_version_version"));
                }
                UsageUtil.getIns().record("phone_service_usage", "phone_service_usage", global);
            }
            // A single failure discards all UDP results and queries every number again over HTTP.
            if (!udpError) {
                CallerIdDetailEntity[] udpRet = udpRes.toArray(new CallerIdDetailEntity[udpRes.size()]);
                TLog.v("Hanhui", "return UDP's CallerID  time:" + (System.currentTimeMillis() - cur) + "ms");
                return udpRet;
            } else {
                return queryTcpCallerId(countryCode, numbers, hasLoc);
            }
        } else {
            return queryTcpCallerId(countryCode, numbers, hasLoc);
        }

    }

    public List<CommentEntity> queryGrade(String url, JSONObject jsonObj) {
        HttpCmdBase cmd = new HttpCmdGrade(url, jsonObj);
        // When sending is not allowed, execute is skipped but getResult is still returned,
        // whatever the unexecuted command holds.
        boolean allowSend = cmd.allowSend(-1);
        if (allowSend) {
            cmd.execute();
        }
        return ((List<CommentEntity>) cmd.getResult());
    }

    public boolean markCallerName(String number, String name) {
        // The name goes in the third constructor argument and classify is null. markCallerClassify
        // uses the reverse slots.
        HttpCmdBase cmd = new HttpCmdUploadSurvey(number, false, name, null, false, null, null);

        // Returns false when no PostProcesser instance exists. True means only that the command
        // was queued.
        if (PostProcesser.getInst() != null) {
            PostProcesser.getInst().appendCmd(cmd, false);
            return true;
        }

        return false;

    }

    public boolean markCallerClassify(String number, String classify) {
        HttpCmdBase cmd = new HttpCmdUploadSurvey(number, false, null, classify, false, null, null);

        if (PostProcesser.getInst() != null) {
            PostProcesser.getInst().appendCmd(cmd, false);
            return true;
        }

        return false;
    }

    public boolean unMarkCaller(String number) {
        // The same queuing pattern as the marking calls, with a cancel command built from just the
        // number.
        HttpCmdBase cmd = new HttpCmdCancelSurvey(number);

        if (PostProcesser.getInst() != null) {
            PostProcesser.getInst().appendCmd(cmd, false);

            return true;
        }

        return false;
    }

    public boolean ugcSurveyResult(String number, String markName, String classify, boolean ugcIsMapped) {
        // The true second argument and the later slots for markName and classify distinguish
        // survey uploads from the plain marks built above.
        HttpCmdBase cmd = new HttpCmdUploadSurvey(number, true, null, null, ugcIsMapped, markName, classify);
        if (PostProcesser.getInst() != null) {
            PostProcesser.getInst().appendCmd(cmd, false);

            return true;
        }

        return false;
    }

    public void trackUserBehavior(Tracking trackingObj, int nLogType) {
    }
}
