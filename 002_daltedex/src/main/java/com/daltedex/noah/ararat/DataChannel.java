/*
 * Runs background refreshes for registered data items. The public methods post messages to a
 * handler on a dedicated thread. That handler keeps a name-keyed table of items and, for each
 * item, checks its stored config to decide whether a refresh is due, POSTs the item's request
 * body, validates the JSON reply's header and content, and stores a changed result as the new
 * version. The assist passed to initialize supplies the context, the token and the debug flag.
 * Setting keeps per-item last-update times that drive both the interval check and the failure
 * back-off. getInstance returns null until initialize has run.
 */
package com.daltedex.noah.ararat;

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

	// single instance
	private static AbsAraratAssist sAssist;
	private static DataChannel sInstance;
	
	/**
	 * Each call replaces the static assist that the handler reads for debug flags. Only the first
	 * call, made while no instance exists, builds the channel; later calls keep the existing
	 * instance and its own mAssist.
	 */
	public static void initialize(AbsAraratAssist assist) {
		sAssist = assist;
		if (sInstance == null) {
			synchronized (DataChannel.class) {
				// prepare queues the registration of an UpdateConfData item. The handler takes
				// messages in order, so this item reaches the table before any run message posted
				// later is handled.
				sInstance = new DataChannel(sAssist);
				sInstance.prepare();
			}
		}
	}

	public static DataChannel getInstance() {
		return sInstance;
	}

	private static final String TAG = "Ararat/DataChannel";
	
	/**
	 * Consecutive failure count shared by all items and changed only on the handler thread. It
	 * picks the back-off step in updateNextRequestTime and returns to 0 after a successful check
	 * or once the step would exceed the interval.
	 */
	private int failedResponseTimes = 0;

	private AbsAraratAssist mAssist;
	/**
	 * Each change swaps in a modified copy instead of editing the table in place, so a values()
	 * view already taken by a running pass is never altered under it.
	 */
	private Hashtable<String, AraratData> mRegisterTable;

	// handler thread
	private HandlerThread mThread;

	private DataChannel(AbsAraratAssist assist) {
		mAssist = assist;
		
		// run in separate thread
		mThread = new HandlerThread("ararat");
		// The thread must be started before getLooper can return the looper the handler binds to.
		// All queued work then runs one message at a time on this thread.
		mThread.start();
		mWorkingHandler = new WorkingHandler(mThread.getLooper());
		
		mRegisterTable = new Hashtable<String, AraratData>();
	}

	private void prepare() {
		register(new UpdateConfData());
	}

	public AbsAraratAssist getAssist() {
		return mAssist;
	}

	//--------------------------------------------
	// topic: message contructor/sender
	// usage: constructor a message and send it to 
	// mWorkingHandler, and mWorkingHandler do the 
	// actual work
	//--------------------------------------------
	private final int WHAT_REGISTER = 1;
	/**
	 * Message codes sent by the posting methods below; handleMessage maps each code to one private
	 * method of WorkingHandler.
	 */
	private final int WHAT_RUN = 2;
	private final int WHAT_UNREGISTER = 3;
	private final int WHAT_DATA_RUN = 4;

	/**
	 * Returns at once; the table update and the database setup happen later on the handler thread,
	 * where a null item or one with an empty name is dropped.
	 */
	public void register(AraratData data) {
		Message msg = mWorkingHandler.obtainMessage(WHAT_REGISTER, data);
		mWorkingHandler.sendMessage(msg);
	}

	/**
	 * Queues a pass over every registered item; only items whose interval and network rules allow
	 * it are fetched.
	 */
	public void runDataChannel() {
		Message msg = mWorkingHandler.obtainMessage(WHAT_RUN);
		mWorkingHandler.sendMessage(msg);
	}
	
	/**
	 * Queues a forced refresh of this one item, skipping the interval and network checks; the item
	 * does not have to be in the table.
	 */
	public void runDataChannel(AraratData data) {
		Message msg = mWorkingHandler.obtainMessage(WHAT_DATA_RUN, data);
		mWorkingHandler.sendMessage(msg);
	}

	public void unregister(String dataname) {
		Message msg = mWorkingHandler.obtainMessage(WHAT_UNREGISTER, dataname);
		mWorkingHandler.sendMessage(msg);
	}

	//--------------------------------------------
	// topic: Handler implementation
	// usage: here is the actual working thread
	//--------------------------------------------
	private WorkingHandler mWorkingHandler;

	/**
	 * Does the real work for each queued message on the looper thread, so table changes, interval
	 * checks and network requests never overlap one another.
	 */
	class WorkingHandler extends Handler {
		private static final String CONFIG = "config";
		private static final String ENABLE = "enable";
		private static final String UPDATE_INTERVAL = "update_interval";
		private static final String CONNECTION = "connection";
		private static final String ANY = "Any";
		private static final String WIFI = "Wifi";
		
		/**
		 * Default refresh interval in seconds, used when the item config has no update_interval;
		 * it is multiplied by 1000 wherever it is compared with millisecond times.
		 */
		private static final long DEFAULT_INTERVAL = 3600;

		WorkingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				int what = msg.what;
				// The register, run and unregister calls here resolve to the handler's own private
				// methods of the same names, not the outer posting ones, so they do the work
				// instead of queuing the message again.
				if (what == WHAT_REGISTER) {
					AraratData data;
					data = (AraratData) msg.obj;
					register(data);
				} else if (what == WHAT_RUN) {
					runDataChannel();
				} else if (what == WHAT_UNREGISTER) {
					String dataname = (String) msg.obj;
					unregister(dataname);
				} else if (what == WHAT_DATA_RUN) {
					AraratData data;
					data = (AraratData) msg.obj;
					runDataChannel(data);
				}
			} catch (Exception e) {
				// Any exception, such as a wrong obj type for the code, is only printed, so the
				// looper goes on handling later messages.
				e.printStackTrace();
			}
		}

		private void register(AraratData data) {
			if (data == null || TextUtils.isEmpty(data.dataname)) {
				return;
			}
			// copy on write
			Hashtable<String, AraratData> table = (Hashtable<String, AraratData>) mRegisterTable.clone();
			table.put(data.dataname, data);
			// Publishes the copy; registering the same name again replaces the earlier item. The
			// database call that follows sets up the item's stored version data.
			mRegisterTable = table;
			
			// init version data
			AraratDatabase.getInstance().initData(data);
		}

		private void unregister(String dataname) {
			if (!TextUtils.isEmpty(dataname)) {
				// copy on write
				Hashtable<String, AraratData> table = (Hashtable<String, AraratData>) mRegisterTable.clone();
				table.remove(dataname);
				mRegisterTable = table;
			}
		}

		private void runDataChannel() {
			// Each item's exception is caught on its own, so one bad item does not end the pass
			// for the rest.
			Collection<AraratData> collection = mRegisterTable.values();
			for (AraratData data : collection) {
				try {
					processData(data, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private void runDataChannel(AraratData data) {
			try {
				// Passing true makes processData skip canUpdate and reset the stored last-update
				// time to 0.
				processData(data, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//-----------------------------------------------
		// topic: calculate whether or not need update
		// usage: read from server setting and local setting,
		// then calculate whether or not need update
		//-----------------------------------------------
		private boolean canUpdate(AraratData data) {
			// The config map is read fresh on each check, so newly stored config applies at the
			// next check; enable and update_interval must be Integer values or the casts throw.
			Map<String, Object> config = (Map<String, Object>) data.conf.getConf().get(CONFIG);
			boolean enable = ((Integer) config.get(ENABLE)) > 0;
			if (!enable) {
				return false;
			}
			long interval = DEFAULT_INTERVAL;
			if (config.containsKey(UPDATE_INTERVAL)) {
				interval = (Integer) config.get(UPDATE_INTERVAL);
			}
			
			Log.d(TAG, "----dddd-----" + interval);
			// A stored time of 0, the default when nothing has been saved, makes the delta far
			// larger than any interval, so the time check passes.
			long lastTime = Setting.getInst().getLastUpdate(data.dataname);
			long current = System.currentTimeMillis();
			if (sAssist.enableDebug()) {
				Log.d(TAG, "last update: " + lastTime + ", current: " + current + ", delta: " + (current - lastTime));
			}
			// abs() also treats a stored time in the future as too
			// recent.
			if (Math.abs(current - lastTime) < interval * 1000) {
				return false;
			}
			
			// Only the value Wifi restricts the network; any other value, or no connection key,
			// lets the refresh go ahead whatever the network state.
			if (config.containsKey(CONNECTION)) {
				String connection = (String) config.get(CONNECTION);
				if (connection.equals(WIFI)) {
					return NetworkUtil.getNetworkStatus().wifiConnected;
				}
			}

			return true;
		}
		
		private void updateNextRequestTime(AraratData data) {
			// exponential back-off, capped at the configured update interval
			++failedResponseTimes;
			// The delay in seconds is 8 times 2 to the power n for n consecutive failures, giving
			// 16, 32, 64 up to 2048. At n=9 the 4096 s step exceeds the default 3600, so the delay
			// becomes 3600 and the count restarts at 0.
			int interval = (int) Math.pow(2, failedResponseTimes) * 8;
			Map<String, Object> config = (Map<String, Object>) data.conf.getConf().get(CONFIG);
			long defaultInterval = DEFAULT_INTERVAL;
			if (config.containsKey(UPDATE_INTERVAL)) {
				defaultInterval = (Integer) config.get(UPDATE_INTERVAL);
			}
			if (interval > defaultInterval) {
				failedResponseTimes = 0;
				interval = (int) defaultInterval;
			}
			// Example: a 16 s delay with interval 3600 stores now minus 3584 s, so canUpdate's
			// delta reaches 3600 s sixteen seconds from now.
			Log.d(TAG, "retry in " + interval + " seconds");
			// Stores a time that makes canUpdate pass again once the delay has passed from now.
			Setting.getInst().setLastUpdate(data.dataname,
					System.currentTimeMillis() - (defaultInterval - interval) * 1000);
		
		}

		//-----------------------------------------------
		// topic: net data process main func
		// usage: every thing happens here
		//-----------------------------------------------
		private void processData(AraratData data, boolean forceUpdate) {
			// An item without a request never fetches and gets no callback.
			if (data.request == null) {
				return;
			}
			if (!forceUpdate) {
				if (!canUpdate(data)) {
					data.onNoUpdate();
					return;
				}
			} else {
				// force to update
				Setting.getInst().setLastUpdate(data.dataname, 0);
			}
			// get request url
			DataRequest.RequestBlock block = data.request.getRequestBlock();
			// Building the block stamps it with the current time, and the reply header must echo
			// that time back as reqtime.
			String urlString = block.url;
			String body = block.body;
			long time = block.time;

			// Fragments from the previous run are dropped before any exit path, so a failed run
			// leaves the result empty.
			data.result.clearResult();
			HttpURLConnection conn = null;
			// A block marked invalid, because of an empty token or a missing assigned body value,
			// fails without any network call. This return comes before the try, so the finally
			// block and matchPushData do not run for it.
			if (block.isValid == false) {
				if (sAssist.enableDebug()) {
					Log.d(TAG, "block invalid");
					Log.d(TAG, "url: " + urlString);
					Log.d(TAG, "request: " + body);
				}
				data.onUpdateFailed();
				updateNextRequestTime(data);
				return;
			}
			try {
				if (sAssist.enableDebug()) {
					Log.i(TAG, "url: " + urlString);
					Log.i(TAG, "request: " + body);
				}

				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				// Timeouts are 10 s for reads and 15 s for connecting; exceeding either throws
				// into the catch below and counts as a failure.
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.connect();
				OutputStream os = conn.getOutputStream();

				os.write(body.getBytes("utf-8"));
				os.flush();

				// getResponseCode waits for the server's reply after the body has been written and
				// flushed.
				int retCode = conn.getResponseCode();
				if (sAssist.enableDebug()) {
					Log.i(TAG, "retCode: " + retCode);
				}

				// Only status 200 is parsed; any other status fails the run and backs off.
				if (retCode == 200) {

					InputStream is = conn.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// Read the entity's content incrementally
					byte[] buffer = new byte[4096];
					int length = 0;
					while ((length = is.read(buffer)) > 0) {
						baos.write(buffer, 0, length);
					}
					baos.flush();

					// Convert raw bytes to a string
					String responseBody = baos.toString("utf-8");
					if (sAssist.enableDebug()) {
						Log.i(TAG, "response: " + responseBody);
					}

					// The reply must be a JSON object holding a header object and a body array; a
					// missing key throws and takes the failure path.
					JSONObject json = new JSONObject(responseBody);

					// check header
					JSONObject innerHeader = json.getJSONObject("header");
					// Failing the header check counts as a failure: the token must equal the
					// current assist token, and reqtime must equal this block's time.
					if (!checkInnerHeader(innerHeader, time)) {
						data.onUpdateFailed();
						updateNextRequestTime(data);
						return;
					}

					// append result
					JSONArray innerBody = json.getJSONArray("body");
					// Entries lacking data_name or content, or naming another item, are skipped.
					// Several content strings for this item are appended in reply order.
					for (int i = 0; i < innerBody.length(); ++i) {
						JSONObject obj = innerBody.getJSONObject(i);
						if (obj.has("data_name") && obj.has("content")) {
							String dataname = obj.getString("data_name");
							if (data.dataname.equals(dataname)) {
								String content = obj.getString("content");
								if (sAssist.enableDebug()) {
									Log.d(TAG, "append: " + content);
								}
								data.result.appendResult(content);
							}
						}
					}
					
					// save a copy of the received result to a file
					saveTempDataFile(data.result.getCurrentResult(), data.dataname);

					// check format
					if (data.result.checkFormat() && data.result.checkData()) {
						// Both subclass checks must pass before anything is stored. If either
						// fails, the run backs off but calls no item callback.
						Log.i(TAG, "check pass");
						String curVersion = AraratDatabase.getInstance().getVersionValue(data.dataname);
						// A result equal to the stored version fires onNoUpdate. A new result is
						// stored, clearBackup runs and then onUpdate fires.
						if (curVersion != null && curVersion.equals(data.result.getCurrentResult())) {
							data.onNoUpdate();
						} else {
							AraratDatabase.getInstance().setVersionValue(data.dataname, data.result.getCurrentResult());
							data.versionManager.clearBackup();
							data.onUpdate();
						}
						// update last update time
						Setting.getInst().setLastUpdate(data.dataname, System.currentTimeMillis());
						failedResponseTimes = 0;
					} else {
						Log.i(TAG, "check failed");
						updateNextRequestTime(data);
					}
				} else {
					data.onUpdateFailed();
					updateNextRequestTime(data);
				}

			} catch (Exception e) {
				// Network or JSON errors report failure and back off.
				e.printStackTrace();
				data.onUpdateFailed();
				updateNextRequestTime(data);
				return;
			} finally {
				// Runs after every exit from the try, including the header-failure return and the
				// catch's return, so the connection is released and matchPushData is called on all
				// those paths.
				if (conn != null) {
					conn.disconnect();
				}
				
				data.matchPushData();
			}
		}

		/**
		 * Returns true only when the header holds an auth_token equal to the assist's non-null
		 * token and a reqtime equal to the request time; a missing key or any exception gives
		 * false.
		 */
		private boolean checkInnerHeader(JSONObject header, long rawReqtime) {
			try {
				boolean ret = true;
				// check token
				String token = mAssist.getToken();
				if (!header.has(AUTH_TOKEN)) {
					if (sAssist.enableDebug()) {
						Log.d(TAG, "token doesn't match raw token: " + token + ", ret token: " + header.getString(AUTH_TOKEN));
					}
					return false;
				}
				ret &= token != null && token.equals(header.getString(AUTH_TOKEN));

				// check time
				if (header.has(REQ_TIME)) {
					ret &= (rawReqtime == header.getLong(REQ_TIME));
				} else {
					if (sAssist.enableDebug()) {
						Log.d(TAG, "time doesn't match raw token: " + rawReqtime + ", ret token: " + header.getLong(REQ_TIME));
					}
					return false;
				}
				return ret;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		private static final String HEADER = "header";
		private static final String BODY = "body";
		private static final String DATANAME = "data_name";
		private static final String AUTH_TOKEN = "auth_token";
		private static final String REQ_TIME = "reqtime";
		private static final String RES_TIME = "restime";
		private static final String CONTENT = "content";
		
		private final String TEMP_FILE_PREFIX_NAME = "Noah_"; 
		/**
		 * Writes a timestamp line followed by the result to a private app file named from the
		 * prefix and the data name; mode 0 is MODE_PRIVATE, which replaces the previous copy.
		 * Errors are only logged, so the update goes on.
		 */
		private void saveTempDataFile(String data, String dataName) {
			FileOutputStream fos = null;
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				String time = format.format(System.currentTimeMillis());
				String araratData = time + "\n" + data;
				fos = getAssist().getContext().
						openFileOutput(TEMP_FILE_PREFIX_NAME + dataName, 0);
				byte[] buf = araratData.getBytes();
				fos.write(buf);
			} catch(FileNotFoundException e) {
				if (sAssist.enableDebug()) {
					Log.d("devuser", "File not found.");
				}
			} catch(IOException e) {
				if (sAssist.enableDebug()) {
					Log.d("devuser", "File write error.");
				}
			} catch(Exception e) {
				if (sAssist.enableDebug()) {
					Log.d("devuser", "Other thing error.");
				}
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					if (sAssist.enableDebug()) {
						Log.d("devuser", "Stream close error.");
					}
				}
			}
		}
	}
}
