/*
 * Keeps a saved list of UDP server endpoints up to date, choosing one endpoint for each server
 * group in a JSON description. The constructor fills the list from a bundled asset when no saved
 * list file exists yet. After that, the timer calls execute, which runs update. update checks
 * preference setup, network permission, the network strategy and the time since the last check,
 * and then fetches the JSON over HTTP. Both sources go through parseJson, which expands address
 * and port ranges, picks a random endpoint per group, saves the list and stores its version
 * number. A remote copy is applied only when its version is higher than the stored one.
 */
package com.daltedex.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.ITimerObserver;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.phoneservice.net.UDPListItem;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.HttpChannel2;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UdpListUpdater implements ITimerObserver {
	private static final String TAG="UdpListUpdater";
	private static final String URL_KEY = "http://dialer.service.example/android/default/control/udp_list.json";
	
	private Context mContext;
	private static final String ASSERT_UDP_LIST="udp_list";
	public UdpListUpdater(Context context){
		this.mContext=context;
		readFromAssert();
	}
	
	/**
	 * Turns a port field into the ports it covers: "8000-8002" gives {8000, 8001, 8002}, and
	 * "9000" gives {9000}. A range with more or fewer than two parts, a negative start, an end
	 * above 65535 or a start greater than its end returns null.
	 */
	private static int[] analyPort(String port) {
		if (port.contains("-")) {
			String[] ports = port.split("-");
			if (ports.length == 2) {
				int bg = Integer.valueOf(ports[0]);
				int ed = Integer.valueOf(ports[1]);
				if (bg < 0 || ed > 65535 || bg > ed) {
					return null;
				}
				int[] ret = new int[ed - bg + 1];
				int cnt = 0;
				for (int i = bg; i <= ed; i++) {
					ret[cnt++] = i;
				}
				return ret;
			} else {
				return null;
			}
		}
		return new int[] { Integer.valueOf(port) };
	}

	private String[] analyIp(String ip) {
		// 127.0.0.2-5
		if (ip.contains("-") || ip.contains(",")) {
			// Everything after the last dot is the varying part, and the prefix keeps its trailing
			// dot so each value can be appended directly.
			String delStr = ip.substring(ip.lastIndexOf(".") + 1);
			String bgStr = ip.substring(0, ip.lastIndexOf(".") + 1);
			if (delStr.contains("-")) {
				String[] delArr = delStr.split("-");
				if (delArr.length == 2) {
					int bg = Integer.valueOf(delArr[0]);
					int ed = Integer.valueOf(delArr[1]);
					if (bg < 0 || ed > 255 || bg > ed) {
						return null;
					}
					String[] ret = new String[ed - bg + 1];
					int cnt = 0;
					for (int i = bg; i <= ed; i++) {
						ret[cnt++] = bgStr + i;
					}
					return ret;
				}
				return null;
			}
			if (delStr.contains(",")) {
				String[] ret = delStr.split(",");
				for (int i = 0; i < ret.length; i++) {
					ret[i] = bgStr + ret[i];
				}
				return ret;
			}
			return null;
		} else {
			return new String[] { ip };
		}
	}

	
	/**
	 * Returns true only when a list was built, saved and its version stored. A remote copy whose
	 * version is not above the stored one returns false without changing anything, while the
	 * bundled asset skips that check.
	 */
	private boolean parseJson(String content, boolean isLocalFile){
		try{
			JSONObject json = new JSONObject(content);
			final int contentVersion = json.getInt("version");
			
			if(!isLocalFile){
				
				final int localVersion=PrefUtil.getKeyInt("udp_list_version_version");
				
				TLog.v("UdpList", "netVersion:"+contentVersion+"   localVersion:"+localVersion);
				if(contentVersion<=localVersion){
					TLog.v("UdpList", "web not have new version");
					return false;
				}
			}
			else{
				TLog.v("UdpList", "解析本地assert文件");
			}
				
			
			JSONArray udpList=json.getJSONArray(ASSERT_UDP_LIST);
			Vector<UDPListItem> list=new Vector<UDPListItem>();
			for(int i=0;i<udpList.length();i++){
				JSONObject jsonItem = udpList.getJSONObject(i);
				JSONArray ipList = jsonItem.getJSONArray("ip_list");
				Vector<UDPListItem> roomList=new Vector<UDPListItem>();
				for(int j=0;j<ipList.length();j++){
					JSONObject ipItem = ipList.getJSONObject(j);
					String ip = ipItem.getString("ip");
					String port = ipItem.getString("port");
					
					// A null result from either analyzer makes the loops below throw
					// NullPointerException. That exception is caught, so nothing is saved and the
					// method returns false.
					String[] ipArr = analyIp(ip);
					int[] portArr = analyPort(port);
					for (String aIp : ipArr) {
						for (int aPort : portArr) {
							UDPListItem item = new UDPListItem(aIp, aPort);
							roomList.addElement(item);
						}
					}
				}
                // One endpoint is kept per group. nextInt(MAX_VALUE) is non-negative, so taking it
                // modulo the group size gives an index from 0 to size-1.
                UDPListItem randomList=roomList.elementAt((new Random()).nextInt(Integer.MAX_VALUE)%roomList.size());
                list.addElement(randomList);
			}
			UDPListItem.saveUDPList(list);
			// The version is stored only after the list is saved, so a failed parse leaves the old
			// version and a later fetch of the same version is tried again.
			PrefUtil.setKey("udp_list_version_version", contentVersion);
			TLog.v("UdpList", "local Version is :"+PrefUtil.getKeyInt("udp_list_version_version"));
			return true;
		}catch(JSONException e){
			e.printStackTrace();
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
		
		return false;
	}
	
    private boolean readFromRemote() {
        String response = HttpChannel2.get(URL_KEY);
        if (response == null) {
            Log.e(TAG, "response null");
            return false;
        } else {
            if (TLog.DBG) {
                TLog.e(TAG, "response:" + response);
            }
            return parseJson(response, false);
        }
    }
    

	 private void readFromAssert(){
		 // The asset seeds the list only once. When a saved list file already exists it is kept,
		 // even if the asset is newer.
		 boolean tempFileExsited=UDPListItem.isUdpListTempFileExisted();
		 if(!tempFileExsited){
			 InputStream is=null;
			 try {
				 is=mContext.getAssets().open("CTassets/base/udp_list");
				 String content=FileUtil.readFromStream(is, true);
				 parseJson(content, true);
			 } catch (IOException e) {
				e.printStackTrace();
			}
			 finally{
				 try {
					if(is!=null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
			 
		 }
		 else
		 {
			 TLog.i("UdpList", "assert file has readed");
		 }
	 }
	public void update() {
		if (TimerReceiver.DEBUG_MODE) {
			TLog.e(TAG, "start");
		}
		if (!PrefUtil.isInitialized()) {
			Log.e(TAG, "prefutil has not been initialized");
			return;
		}
		if (!NetworkAccessUtil.enableNetworkAccess()) {
			Log.e(TAG, "net access is not qualified");
			return;
		}
		// Strategy 0 allows a fetch only on Wi-Fi and 1 allows it on any network, while any other
		// value blocks every fetch.
		int strategy = PrefUtil.getKeyInt("UDPLIST_CHECK_STRATEGY");
		boolean canOnline = (strategy == 0 && NetUtil.isWifi(mContext))
				|| strategy == 1;
		if (!canOnline) {
			Log.e(TAG, "net strategy is not qualified");
			return;
		}
		long currenttime = System.currentTimeMillis();
		long lastCheckTime = PrefUtil
				.getKeyLong("LAST_SUCCESS_UPDATE_UDPLIST");
		long checkInterval = PrefUtil
				.getKeyLong("UDPLIST_CHECK_INTERVAL");

		long pastTime = currenttime - lastCheckTime;
		if (TimerReceiver.DEBUG_MODE) {
			TLog.e(TAG, "currenttime: " + new Date(currenttime));
			TLog.e(TAG, "lastCheckTime: " + new Date(lastCheckTime));
			TLog.e(TAG, "pastTime: " + pastTime + " " + pastTime / 3600000 + "h");
			TLog.e(TAG, "checkInterval: " + checkInterval + " " + checkInterval
					/ 3600000 + "h");
		}
		// For example, with an interval of 86400000 ms (24 h), a check 20 h after the last stored
		// time stops here.
		if (pastTime < checkInterval) {
			Log.e(TAG, "time is not qualified");
			return;
		}
		if (TimerReceiver.DEBUG_MODE) {
			TLog.e(TAG, "start send broadcast");
		}
		// The result of the fetch is not checked. The time is stored after every attempt, so a
		// failed fetch still waits a full interval before the next try.
		readFromRemote();
		PrefUtil.setKey("LAST_SUCCESS_UPDATE_UDPLIST",
				System.currentTimeMillis());
		if (TimerReceiver.DEBUG_MODE) {
			TLog.e(TAG, "all done");
		}
	}

	@Override
	public void execute() {
		update();		
	}
}
