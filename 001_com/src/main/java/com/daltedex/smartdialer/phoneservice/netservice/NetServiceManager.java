/*
 * Looks up caller information for phone numbers and queues survey-style requests for background
 * sending. queryCallerId is the main path. For slot 86 with the ENABLE_UDP preference on, it sends
 * each number over UDPChannel, builds an array aligned with the input, and records usage
 * properties per number. When any number fails, it repeats the whole batch through
 * queryHttpCallerId. The send methods only wrap a command and append it to the shared
 * PostProcessor, returning whether a queue existed.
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
import com.daltedex.phoneservice.netservice.ShopInfo;
import com.daltedex.phoneservice.netservice.cmd.ActivateCmd;
import com.daltedex.phoneservice.netservice.cmd.Cmd;
import com.daltedex.phoneservice.netservice.cmd.PhoneInfoCmd;
import com.daltedex.phoneservice.netservice.cmd.CancelSurveyCmd;
import com.daltedex.phoneservice.netservice.cmd.ReviewListCmd;
import com.daltedex.phoneservice.netservice.cmd.SurveyCmd;
import com.daltedex.phoneservice.netservice.PostProcessor;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.phoneservice.PhoneServiceManager;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.TelephonyHelper;
import com.daltedex.utils.CoreInitializer;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.utils.NetworkUtil;
import com.daltedex.utils.BackgroundTaskUtil;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 联网通讯类
 */
public final class NetServiceManager {
	public NetServiceManager()
	{
		if (DebugLog.enabled)
		{
			DebugLog.info("NetServiceManager", "constructor");
		}
	}

	/** Queues an activation command for the given version.
	 **/
	public static void sendActivation(final String version) {
		// Same queuing as PhoneServiceManager.activate, but without the initialization check.
		ActivateCmd e = new ActivateCmd(version);
		if (PostProcessor.getInstance() != null) {
			PostProcessor.getInstance().insertCmd(e);
		}
	}

	/** 通过HTTP查询电话号码的归属地
	 * @param slot 号码区域标识
	 * @param phoneNumbers 手机号码列表
	 * @return null，代表发生了错误，否则返回手机号码的归属地数组
	 */
	private static ShopInfo[] queryHttpCallerId(int slot, String[] phoneNumbers, boolean force)
	{
		Cmd cmd = new PhoneInfoCmd(slot, phoneNumbers, force);
		// When allowSend rejects the command, nothing is executed or recorded and null is
		// returned.
		boolean canContinue = cmd.allowSend(-1);
		HashMap<String, Object> properties = new HashMap<String, Object>();
		long beginTime = System.currentTimeMillis();
                if (canContinue) {
                    properties.put("tcp_start", true);
                    cmd.execute();
                    // The result is read only after execute has finished synchronously in this
                    // thread, and is cast to a list of ShopInfo.
                    ArrayList<ShopInfo> result = (ArrayList<ShopInfo>) cmd.getResult();
                    properties.put("normal", System.currentTimeMillis() - beginTime);
                    properties.put("network_type_end", NetworkUtil.getNetworkTypeName(CoreInitializer.getInstance().getContext()));
                    properties.put("network_available_end", NetworkUtil.isNetworkConnected(CoreInitializer.getInstance().getContext()));
                    properties.put("tcp_end", true);
                    // A usage record is written for both the filled and the empty outcome, tagged
                    // "normal" or "empty" in tcp_result.
                    if (null != result) {
                        ShopInfo array[] = result.toArray(new ShopInfo[result.size()]);
                        properties.put("tcp_result", "normal");
                        DebugLog.debug("Jorund", "return Http's CallerID");
                        UsageUtil.getIns().record("udp_callerid_usage", properties);
                        return array;
                    } else {
                        properties.put("tcp_result", "empty");
                        UsageUtil.getIns().record("udp_callerid_usage", properties);
                        return null;
                    }
                } else {
                    return null;
                }
        }

	/**
	 * Returns one entry per input number, in input order. UDP is used only when slot is 86, the
	 * ENABLE_UDP preference is set and background network access is allowed. Otherwise HTTP serves
	 * the whole batch.
	 */
	public ShopInfo[] queryCallerId(int slot, String[] phoneNumbers, boolean force) {
		/**
		 * slot为86且UDP开关打开时走UDP协议，否则走HTTP协议
		 */
		if (slot == 86 && PrefUtil.readBoolean("ENABLE_UDP")) {
			// 不允许联网时不查询
			if (!BackgroundTaskUtil.isNetworkAccessAllowed()) {
				Log.e("Perrin", "network access is false");
				return null;
			}

			// 没有激活的时候，先发送激活请求
			if (TextUtils.isEmpty(PrefUtil.readString("phone_service_cookie"))) {
				Log.e("NetServiceManager", "has not activated, then activated first");
				// The activation is only queued, not awaited, so the UDP lookup below continues in
				// this same call.
				ActivateCmd cmd = new ActivateCmd("new");
				if (PostProcessor.getInstance() != null) {
					PostProcessor.getInstance().insertCmd(cmd);
				}
			}

			//保存UDP的结果
			ArrayList<ShopInfo> shopInfo = new ArrayList<ShopInfo>();

			// These stay 0 when the cell location is neither GSM nor CDMA, or when reading it
			// throws SecurityException. They are used only in the logged "location" property.
			int cid = 0, lac = 0, baseid = 0;
			try {
				TelephonyManager mTelephonyManager = (TelephonyManager) PhoneServiceManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				CellLocation cellLocation = mTelephonyManager.getCellLocation();
				if (cellLocation instanceof GsmCellLocation) {
					cid = ((GsmCellLocation) cellLocation).getCid();
					lac = ((GsmCellLocation) cellLocation).getLac();
				}
				if (cellLocation instanceof CdmaCellLocation) {
					baseid = ((CdmaCellLocation) cellLocation).getBaseStationId();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}

			//任何一个号码出错时改走HTTP
			boolean haveError = false;

			String[] numbers = phoneNumbers;
			long sumTime = System.currentTimeMillis();
			// Each number gets its own timing and property map, recorded under
			// "udp_callerid_usage" at the end of the iteration.
			for (String s : numbers) {
				long beginTime = System.currentTimeMillis();
				HashMap<String, Object> properties = new HashMap<>();
				properties.put("location", String.format("cid:%d, lac:%d, baseId:%d", cid, lac, baseid));
				properties.put("network_operator_slot1", TelephonyHelper.getNetworkOperator2(CoreInitializer.getInstance().getContext()));
				properties.put("udp_start", true);
				Exception e = null;
				try {
					UDPCallerIdResult result = UDPChannel.udpSender(s, force);
					long endTime = System.currentTimeMillis();
					properties.put("udp_ip", result != null ? result.ipAddress : "");
					properties.put("udp_duration", endTime - beginTime);
					properties.put("callerid_number", s);
					properties.put("network_type_end", NetworkUtil.getNetworkTypeName(CoreInitializer.getInstance().getContext()));
					properties.put("network_available_end", NetworkUtil.isNetworkConnected(CoreInitializer.getInstance().getContext()));
					properties.put("udp_end", true);
					properties.put("udp_version", PrefUtil.readInt("udp_list_version_version"));
					// Empty results add a null entry so positions still match the input. For
					// example, numbers {a, b} where a returns ypResult and b is empty give {info,
					// null}. A result with neither field set stops the loop and forces HTTP.
					if (result != null) {
						// 如果请求结果不为空，就成功了，不为空添加，为空则添加null
						if (result.ypResult != null) {
							shopInfo.add(result.ypResult);
							properties.put("udp_result", "normal");
						} else if (result.isEmpty) {
							shopInfo.add(null);
							properties.put("udp_result", "empty");
						} else {
							DebugLog.error("Jorund", "UDP body is not compltete");
							haveError = true;
							break;
						}
					} else {
						DebugLog.error("Jorund", "UDP Error");
						properties.put("udp_result", "noResult");
						haveError = true;
						break;
					}
				} catch (SocketException se) {
					e = se;
					haveError = true;
				} catch (SocketTimeoutException ste) {
					e = ste;
					haveError = true;
				} catch (IOException ioe) {
					e = ioe;
					ioe.printStackTrace();
					DebugLog.error("Jorund", "UDP Error");
					haveError = true;
				}

				// After an exception, the fields set inside the try block are overwritten or
				// filled with failure values, so the record shows duration -1 and "noResult".
				if (e != null) {
					properties.put("udp_ip", "");
					properties.put("udp_duration", -1);
					properties.put("udp_result", "noResult");
					properties.put("udp_end", true);
					properties.put("udp_exception", e.toString());
					properties.put("udp_version", PrefUtil.readInt("udp_list_version_version"));
				}
				UsageUtil.getIns().record("phone_service_usage", "udp_callerid_usage", properties);
			}


			// 如果任何一个号码有错误，走Http
			if (!haveError) {
				ShopInfo array[] = shopInfo.toArray(new ShopInfo[shopInfo.size()]);
				long totleTime = System.currentTimeMillis() - sumTime;
				DebugLog.debug("Jorund", "return UDP's CallerID  time:" + totleTime + "ms");
				return array;
			} else {
				return queryHttpCallerId(slot, phoneNumbers, force);
			}
		}
		// Reached for any slot other than 86 or when the UDP preference is off.
		return queryHttpCallerId(slot, phoneNumbers, force);
	}


	/**
	 * specific JSON query as network service.
	 */
	public static List queryWithJson(String sceneID, JSONObject jsonData) {
		Cmd cmd = new ReviewListCmd(sceneID, jsonData);
		boolean canContinue = cmd.allowSend(-1);
		if (canContinue) {
			cmd.execute();
		}
		// The result is read even when allowSend rejected the command and execute never ran.
		return (List) cmd.getResult();
	}


	/**
	 * Queues a user action for sending through the phone service.
	 */
	public static boolean sendRequest(String sceneID, String newResult) {
		// newResult goes in the third constructor argument here. sendAlternateRequest differs only
		// in passing it as the fourth.
		SurveyCmd cmd = new SurveyCmd(sceneID, false, newResult, null, false, null, null);

		if (PostProcessor.getInstance() != null) {
			PostProcessor.getInstance().appendCmd(cmd);
			// true means only that the command was appended to the queue, not that it was sent.
			return true;
		} else
			return false;
	}


	public static boolean sendAlternateRequest(String sceneID, String newResult) {
		SurveyCmd cmd = new SurveyCmd(sceneID, false, null, newResult, false, null, null);

		if (PostProcessor.getInstance() != null) {
			PostProcessor.getInstance().appendCmd(cmd);
			return true;
		} else
			return false;
	}

	public static boolean sendQuery(String sceneID) {
		CancelSurveyCmd cmd = new CancelSurveyCmd(sceneID);

		if (PostProcessor.getInstance() != null) {
			PostProcessor.getInstance().appendCmd(cmd);
			return true;
		} else
			return false;
	}

	/**
	 * @param sceneID     predefined scene id
	 * @param packageName package name
	 * @param callPlace   callPlace
	 * @param isContact   isContact
	 * @return true if the request was queued
	 */
	public static boolean sendRequestWithFlag(String sceneID, String packageName, String callPlace, boolean isContact) {
		// Only this variant passes true as the second argument, together with isContact,
		// packageName and callPlace.
		SurveyCmd cmd = new SurveyCmd(sceneID, true, null, null, isContact, packageName, callPlace);
		if (PostProcessor.getInstance() != null) {
			PostProcessor.getInstance().appendCmd(cmd);
			return true;
		} else {
			return false;
		}
	}

	private static void reserved() {
	}
}
