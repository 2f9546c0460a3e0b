/*
 * Runs registered data items through one background HandlerThread. The public register, unregister
 * and run methods only post messages, and WorkingHandler does the work on that thread in posting
 * order. For each item, processData checks its config (enable flag, update interval, Wi-Fi rule)
 * against the last-update time in Setting. It then POSTs the request block's body to the block's
 * URL, checks the reply header's token and request time, and collects the body entries whose
 * data_name matches. A result that passes the item's DataResult checks and differs from the stored
 * version is saved in AraratDatabase and triggers onUpdate. Failures go through
 * updateNextRequestTime, which rewinds the stored time so the retry comes sooner. initialize must
 * run before getInstance, Setting or NetworkUtil are used, since they reach the assist through the
 * singleton.
 */
package com.daltedex.noah.ararat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataChannel {
	private static final String TAG = "Ararat/DataChannel";

	private static DataChannel sInstance = null;
	private static AbsAraratAssist sAssist = null;
	/**
	 * Count of consecutive failed rounds, shared by every data item, which drives the back-off. It
	 * is reset to zero after a successful round or once the back-off reaches the update interval.
	 */
	private int failedResponseTimes = 0;

	/**
	 * sAssist is replaced on every call, even when the instance already exists, while mAssist
	 * keeps the assist given when the instance was created; the handler reads debug flags from
	 * sAssist and the token from mAssist.
	 */
	public static void initialize(AbsAraratAssist assist) {
		sAssist = assist;
		if (sInstance == null) {
			synchronized (DataChannel.class) {
				sInstance = new DataChannel(sAssist);
				// prepare queues UpdateConfData as the first message, so it is in the table before
				// any run message posted later.
				sInstance.prepare();
			}
		}
	}

	public static DataChannel getInstance() {
		return sInstance;
	}

	// Information for data management
	private AbsAraratAssist mAssist;
	/**
	 * Message codes dispatched by WorkingHandler.handleMessage.
	 */
	private final int WHAT_REGISTER = 1;
	private final int WHAT_RUN = 2;
	private final int WHAT_UNREGISTER = 3;
	private final int WHAT_DATA_RUN = 4;

	private HandlerThread mThread;
	private WorkingHandler mWorkingHandler;
	/**
	 * Maps dataname to AraratData. It is swapped for an edited clone rather than changed in place,
	 * so a loop over values() keeps the snapshot it started with.
	 */
	private Hashtable mRegisterTable;

	private DataChannel(AbsAraratAssist assist) {
		mAssist = assist;
		mThread = new HandlerThread("ararat");
		mThread.start();
		// getLooper waits until the started thread has its looper, so the handler always has a
		// live queue.
		mWorkingHandler = new WorkingHandler(mThread.getLooper());
		mRegisterTable = new Hashtable();
	}

	private void prepare() {
		register(new UpdateConfData());
	}
	
	public AbsAraratAssist getAssist(){
		return mAssist;
	}

	/**
	 * Returns at once; the table and database are updated later on the worker thread.
	 */
	public void register(AraratData data) {
		Message msg = mWorkingHandler.obtainMessage(WHAT_REGISTER, data);
		mWorkingHandler.sendMessage(msg);
	}

	public void runDataChannel() {
		Message msg = mWorkingHandler.obtainMessage(WHAT_RUN);
		mWorkingHandler.sendMessage(msg);
	}

	/**
	 * Processes a single item with the enable, interval and connection checks skipped; the item
	 * need not be registered.
	 */
	public void runDataChannel(AraratData data) {
		Message msg = mWorkingHandler.obtainMessage(WHAT_DATA_RUN, data);
		mWorkingHandler.sendMessage(msg);
	}

	public void unregister(String dataname) {
		Message msg = mWorkingHandler.obtainMessage(WHAT_UNREGISTER, dataname);
		mWorkingHandler.sendMessage(msg);
	}

	class WorkingHandler extends Handler {
		private final static String CONFIG = "config";
		private final static String ENABLE = "enable";
		private final static String UPDATE_INTERVAL = "update_interval";
		private final static String CONNECTION = "connection"; 
		private final static String WIFI = "Wifi"; 
		private final static String ANY = "Any"; 
		/**
		 * Seconds, used when the config has no update_interval.
		 */
		private final static long DEFAULT_INTERVAL = 3600;
		
		private final static String HEADER = "header";
		private final static String BODY = "body";
		private final static String DATANAME = "data_name";
		private final static String AUTH_TOKEN = "auth_token";
		private final static String REQ_TIME = "reqtime";
		private final static String RES_TIME = "restime";
		private final static String CONTENT = "content";
		
		private final String TEMP_FILE_PREFIX_NAME = "Noah_";

		WorkingHandler(Looper looper) {
			super(looper);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Exceptions from any step are printed here so the looper goes on handling later
			// messages.
			try {
				int what = msg.what;
				switch (what) {
				case WHAT_REGISTER:
					register((AraratData) msg.obj);
					break;
				case WHAT_RUN:
					runDataChannel();
					break;
				case WHAT_UNREGISTER:
					unregister((String) msg.obj);
					break;
				case WHAT_DATA_RUN:
					runDataChannel((AraratData) msg.obj);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("unchecked")
		private void register(AraratData data) {
			if (data != null
					&& !TextUtils.isEmpty(data.dataname)) {
				// Copy on write so iterating threads keep a stable table
				final Hashtable t = (Hashtable) mRegisterTable.clone(); 
				// A second item with the same dataname replaces the earlier one.
				t.put(data.dataname, data);
				mRegisterTable = t;
				
				AraratDatabase.getInstance().initData(data);
			}
		}

		private void unregister(String dataname) {
			if (!TextUtils.isEmpty(dataname)) {
				final Hashtable t = (Hashtable) mRegisterTable.clone(); 
				t.remove(dataname);
				mRegisterTable = t;
			}
		}

		private void runDataChannel() {
			// Each item has its own try, so one failing item does not stop the rest.
			for (AraratData data : (Collection<AraratData>) mRegisterTable
					.values()) {
				try {
					processData(data, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void runDataChannel(AraratData data) {
			try {
				processData(data, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Requires a "config" map holding an Integer "enable"; enable of zero or less blocks
		 * updates.
		 */
		private boolean canUpdate(AraratData data) {
			Map conf = (Map)data.conf.getConf().get(CONFIG);
			Integer enableVal = (Integer) conf.get(ENABLE);
			
			boolean enableUpdate = (enableVal > 0) ? true : false;
			if(!enableUpdate){
				return false;
			}
			
			// Check local date first and save the risk to visit server
			long curInterval = DEFAULT_INTERVAL;
			if(conf.containsKey(UPDATE_INTERVAL)){
				curInterval = (Integer) conf.get(UPDATE_INTERVAL);
			}
			
			Log.d(TAG, "----dddd-----" + curInterval);
			long lastUpdate = Setting.getInst().getLastUpdate(data.dataname);
			long currentValue = System.currentTimeMillis();
			if(sAssist.enableDebug()){
				Log.d(TAG, "last update: " + lastUpdate + ", current: " + currentValue + ", delta: " + (currentValue - lastUpdate));
			}
			// Math.abs also blocks when the stored time lies ahead of now.
			// An interval of 3600 means 3,600,000 ms.
			if(Math.abs(currentValue - lastUpdate) < curInterval * 1000){
				return false;
			}

			// Update if only without connection limits
			if(conf.containsKey(CONNECTION)){
				String cond = (String)conf.get(CONNECTION);
				// "Any", or any other value, falls through to true.
				if(cond.equals(WIFI)){
					return NetworkUtil.getNetworkStatus().wifiConnected;
				}
			}
						
			return true;
		}
		
		private void updateNextRequestTime(AraratData data){
			// Exponential back-off, capped at the configured update interval
			++failedResponseTimes;
			// Example: failures give 16, 32, 64 ... seconds; with interval 3600 the ninth failure
			// gives 4096, which is clamped to 3600 and the count restarts.
			int extraInterval = 8 * (int) Math.pow(2, failedResponseTimes);
			Map conf = (Map)data.conf.getConf().get(CONFIG);
			long curInterval = DEFAULT_INTERVAL;
			if(conf.containsKey(UPDATE_INTERVAL)){
				curInterval = (Integer) conf.get(UPDATE_INTERVAL);
			}
			if(extraInterval > curInterval){
				failedResponseTimes = 0;
				extraInterval = (int) curInterval;
			}
			
			Log.d(TAG, "retry in " + extraInterval + " seconds");
			// Update last so that canUpdate passes again once the delay has passed from now
			Setting.getInst().setLastUpdate(data.dataname, 
					System.currentTimeMillis() - (curInterval - extraInterval) * 1000);			
		}

		private void processData(AraratData data, boolean ignoreCondition) {
			// Returns before the try, so no callback and no matchPushData for such items.
			if (data.request == null) {
				// No request set, so no network connection
				return;
			}
						
			
			// Step 1. local check
			if(!ignoreCondition){
				if(!canUpdate(data)){
					data.onNoUpdate();
					return;				
				}
			} else{
				// A forced run stores 0 first; each path below then overwrites it with either now
				// or a back-off time.
				Setting.getInst().setLastUpdate(data.dataname, 0);
			}

			// Step 2. visit server
			DataRequest.RequestBlock block = data.request.getRequestBlock();
			String urlValue = block.url;
			String request = block.body;
			long sendTime = block.time;
			// Drops chunks from an earlier run so appendResult only collects this reply.
			data.result.clearResult();

			// isValid is false when the token is empty or a required assigned body value is null.
			if(!block.isValid){		
				if(sAssist.enableDebug()){
					Log.d(TAG, "block invalid");
					Log.d(TAG, "url: " + urlValue);
					Log.d(TAG, "request: " + request);
				}			
				
				data.onUpdateFailed();
				updateNextRequestTime(data);
				return;
			}
			
			HttpURLConnection conn = null;
			// Exceptions in this block are printed, call onUpdateFailed and back off.
			try {				
				// Assuming the url is valid
				if(sAssist.enableDebug()){
					Log.i(TAG, "url: " + urlValue);
					Log.i(TAG, "request: " + request);
				}
								
				URL url = new URL(urlValue);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);

				// Starts the query
				conn.connect();
				OutputStream os = conn.getOutputStream();
				// The body goes out as UTF-8 before getResponseCode, which completes the exchange.
				os.write(request.getBytes("utf-8"));
				os.flush();
				// check the response code
				int retCode = conn.getResponseCode();				
				
				if(sAssist.enableDebug()){
					Log.i(TAG, "retCode: " + retCode);
				}
				if (retCode != HttpURLConnection.HTTP_OK) {
					data.onUpdateFailed();
					updateNextRequestTime(data);
					return;
				}
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];				
				int bytesRead = -1;
				while ((bytesRead = is.read(buffer)) > 0) {
					baos.write(buffer, 0, bytesRead);
				}
				baos.flush();
				String response = baos.toString("utf-8");		
				// Json data
				// header
				// body
				if(sAssist.enableDebug()){
					Log.i(TAG, "response: " + response);
				}
				// The reply must be a JSON object with a "header" object and a "body" array; a
				// missing key throws into the catch below.
				JSONObject retJsonExternal = new JSONObject(response);
				
				// Step 1. Check inner token again
				JSONObject headerJson = retJsonExternal.getJSONObject(HEADER);
				if(!checkInnerHeader(headerJson, sendTime)){
					data.onUpdateFailed();
					updateNextRequestTime(data);
					return;					
				}

				// Token returns correctly
				// Step 2. Action, just get data by data name, and pass original data to client
				JSONArray bodyArray = retJsonExternal.getJSONArray(BODY);
				for(int i = 0; i < bodyArray.length(); ++i){
					JSONObject obj = bodyArray.getJSONObject(i);
					// Entries without both keys, or for another data name, are skipped; several
					// matches are appended in order.
					if(!obj.has(DATANAME) || !obj.has(CONTENT)){
						continue;
					} 
						
					String dataName = obj.getString(DATANAME);
					if(!data.dataname.equals(dataName)){
						continue;
					}						

					String content = obj.getString(CONTENT);
					if(sAssist.enableDebug()){
						Log.d(TAG, "append: " + content);
					}
					data.result.appendResult(content);					
				}
				// Written before the checks, so the file holds the latest reply even when it is
				// rejected below.
				saveTempDataFile(data.result.getCurrentResult(), data.dataname);
				
				// Step 3. Check 
				if(!data.result.checkFormat()){
					// Json format error
					Log.i(TAG, "check failed");
					updateNextRequestTime(data);
					return;
				}
				
				if(!data.result.checkData()){
					// Need do nothing. Original data is used
					Log.i(TAG, "check failed");
					updateNextRequestTime(data);
					return;
				}
				
				Log.i(TAG, "check pass");
				
				// Step 4. Persist data
				final String currentVersion = AraratDatabase.getInstance().getVersionValue(data.dataname);				
				// An identical stored version leaves the database untouched and reports
				// onNoUpdate.
				if(currentVersion != null && currentVersion.equals(data.result.getCurrentResult())){
					// No need to onUpdate data					
					data.onNoUpdate();
				} else{
					AraratDatabase.getInstance().setVersionValue(data.dataname, data.result.getCurrentResult());
					// Old versions are trimmed only after the new one has been stored.
					data.versionManager.clearBackup();
					// Step 5. Callback to client
					data.onUpdate();
				}
				// Update time
				Setting.getInst().setLastUpdate(data.dataname, System.currentTimeMillis());
				failedResponseTimes = 0;
			} catch (Exception e) {
				e.printStackTrace();
				data.onUpdateFailed();
				updateNextRequestTime(data);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}		
				
				// Runs on every path that reached the try, including the early returns inside it.
				data.matchPushData();				
			}
		}
		
		/**
		 * True only when auth_token equals the assist's non-null token and reqtime equals the time
		 * sent; a missing key or any exception gives false.
		 */
		private boolean checkInnerHeader(JSONObject checkTokenJsonObj, long sendTime){
			try{
				JSONObject headerJson = checkTokenJsonObj;
				String rawToken = mAssist.getToken();
				boolean bReturnToken = true;
				if(!headerJson.has(AUTH_TOKEN)){
					if(sAssist.enableDebug()){
						Log.d(TAG, "token doesn't match raw token: " + rawToken + ", ret token: " + headerJson.getString(AUTH_TOKEN));
					}
					return false;
				}
				
				bReturnToken &= (rawToken != null && rawToken.equals(headerJson.getString(AUTH_TOKEN)));

				if(headerJson.has(REQ_TIME)){
					bReturnToken &= sendTime == headerJson.getLong(REQ_TIME);
				} else{
					if(sAssist.enableDebug()){
						Log.d(TAG, "time doesn't match raw token: " + sendTime + ", ret token: " + headerJson.getLong(REQ_TIME));
					}
					return false;
				}
				return bReturnToken;
			} catch(Exception e){
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Overwrites the private file Noah_ plus dataName with a local-time stamp line and then
		 * the content, using the platform default charset; errors are only logged when debug is
		 * on.
		 */
		private void saveTempDataFile(String content, String dataName){
	    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			String dateString = df.format(System.currentTimeMillis());
			String writeContent = dateString+"\n"+content;
	    	FileOutputStream outStream = null;
			try {
				outStream = getAssist().getContext().openFileOutput(TEMP_FILE_PREFIX_NAME+dataName, Context.MODE_PRIVATE);
				outStream.write(writeContent.getBytes());
			} catch (FileNotFoundException e) {
				if(sAssist.enableDebug()){
					Log.d("devuser","File not found.");
				}
			} catch (IOException e2){
				if(sAssist.enableDebug()){
					Log.d("devuser","File write error.");
				}
			} catch (Exception e3){
				if(sAssist.enableDebug()){
					Log.d("devuser","Other thing error.");
				}
			} finally {
				try {
					if (outStream != null) {
						outStream.close();
					}
				} catch (IOException e) {	
					if(sAssist.enableDebug()){
						Log.d("devuser","Stream close error.");
					}
				}
			}
		}
	}
}
