/*
 * Loads SMS screening resources and classifies incoming messages against them. init stores the
 * context and runs load, which reads the engine model, the service-center filter set, the
 * whitelist and an optional tag-to-service map on the calling thread, then starts a background
 * thread that prepares the optional analyzer and raises ypLoadFinish when it is done. The list
 * files are gzip-compressed text with one entry per line, taken from an internal directory when a
 * non-empty copy exists there and otherwise from bundled assets. parseSMS combines the whitelist,
 * the engine verdict, the service-center set and the analyzer output into one SmsInfo, so it needs
 * init to have filled the sets first.
 */
package com.daltedex.smartdialer.sms;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.FileInfo;
import com.daltedex.smartdialer.model.PhoneNumber;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.sms.analyzer.PiXSMSAnalyzer;
import com.daltedex.smartdialer_oem_module.sdk.element.SmsInfo;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.debug.TLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsManager {
	
	private static final String TAG = "SmsManager";

    private final static String MODEL_FILE_NAME = "model.img";
    private final static String MODEL_FILE_NAME_EX = "model_ex.img";

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile SmsManager sInstance 			= null;
	private static volatile boolean 		sInitialized 				= false;
	/**
	 * Lowered when the background loader starts and raised when it ends; callers poll it through
	 * isYpLoadFinish.
	 */
	private static volatile boolean 	ypLoadFinish = false;
	private Context				mContext;
	private HashSet<String> 	mFraudServiceCenters;
	private HashSet<String>		mWhiteListNumbers;

	private static final String SERVICE_CENTER_FILTER_NAME	= "service_center";
	private static final String WHITE_LIST_NAME				= "white_list";
	private static final String SERVICE_MAP_NAME          = "service_map";

	public static final String SMS_DIR_NAME					= "CTassets/sms";

	private HashMap<String, String> mServiceMap;


	public static boolean isInitialized() {
		return sInitialized;
	}

	public static SmsManager getInstance() {
		if (sInstance == null) {
			synchronized (SmsManager.class) {
				if (sInstance == null) {
					sInstance = new SmsManager();
				}
			}
		}
		return sInstance;
	}

	public static boolean isYpLoadFinish() {
		return ypLoadFinish;
	}

	/**
	 * The context must be stored before load, because every loader resolves its files through it;
	 * sInitialized is raised only if load returns without throwing.
	 */
	public void init(Context context) {
		mContext = context;
		load();
		sInitialized = true;
	}

	/**
	 * Dropping sInstance makes the next getInstance build a new, empty manager, which must be
	 * initialised again before parseSMS.
	 */
	public void deinit() {
		if(mFraudServiceCenters != null)
			mFraudServiceCenters.clear();
		if (mWhiteListNumbers != null) {
			mWhiteListNumbers.clear();
		}
		if (mServiceMap != null) {
			mServiceMap.clear();
		}
		mFraudServiceCenters = null;
		mWhiteListNumbers = null;
		sInstance = null;
		sInitialized = false;
	}

	public HashMap<String, String> getServiceMap() {
	    return mServiceMap;
    }

	/**
	 * The loaders run through getInstance on the current singleton, and the &= chain does not
	 * short-circuit, so all four run even after one fails.
	 */
	public void load() {
		boolean result = true;
		result &= getInstance().loadModel();
		result &= getInstance().loadFilter();
		result &= getInstance().loadWhiteList();
		result &= getInstance().loadService();
		// The thread is started before the result check, so the analyzer is still prepared when
		// load then throws.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ypLoadFinish = false;
				long start = System.currentTimeMillis();
				getInstance().loadModelYP();
				long end = System.currentTimeMillis();
				if(TLog.DBG) {
					TLog.e("time", "sms yp: " + (end - start));
				}
				ypLoadFinish = true;
			}
		}).start();
		if (!result) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * With the ENABLE_SERVICE_MAP flag off this reports success without touching mServiceMap,
	 * which stays null if it was never loaded.
	 */
	public boolean loadService() {
		if (!PrefUtil.getKeyBoolean("ENABLE_SERVICE_MAP")) {
			return true;
		} else {
			if (mServiceMap == null) {
				mServiceMap = new HashMap<>();
			} else {
				mServiceMap.clear();
			}

			boolean result = false;
			InputStream is = null;
			BufferedReader reader = null;
			try {

				File basePath = FileUtil.getInternalDir(mContext, SMS_DIR_NAME);
				File serviceFile = new File(basePath, SERVICE_MAP_NAME);
				// A zero-length internal file counts as missing, so the bundled asset is read
				// instead.
				if (serviceFile.exists() && serviceFile.length() > 0) {
					is = new FileInputStream(serviceFile);
				}
				if (is == null) {
					is = mContext.getAssets().open(SMS_DIR_NAME + "/" + SERVICE_MAP_NAME);
				}
                if(is != null) {
					is = new GZIPInputStream(is);
                	reader = new BufferedReader(new InputStreamReader (is));
                	String line = null;
                	while ((line = reader.readLine()) != null) {
                		// Each line must be a JSON object with "tag" and "service" strings; a
                		// repeated tag overwrites the earlier value.
                		JSONObject json = new JSONObject(line);
                		String tag = json.getString("tag");
                		String service = json.getString("service");
                		mServiceMap.put(tag, service);
                	}
                	result = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                // Malformed JSON escapes as an unchecked exception, which makes load throw instead
                // of only reporting false.
                throw new IllegalArgumentException();
            } finally {
				try {
					if(is != null)
						is.close();
					if(reader != null)
						reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (TLog.DBG) {
				TLog.e(TAG, "loadService " + result);
			}
			return result;
		}
    }

	/**
	 * Chooses model.img when the stored country ISO is "CN" and model_ex.img otherwise, copies it
	 * from assets into the internal directory on first use, then passes its descriptor and length
	 * to the engine.
	 */
	private boolean loadModel() {
		boolean result = false;
    	FileInputStream fis = null;
    	AssetFileDescriptor afd =null;
    	long length = 0;
    	try {
			String assetsName = MODEL_FILE_NAME;
            String countryISO = PrefUtil.getKeyString("COUNTRY_ISO");
            if (countryISO.equals("CN")) {
                assetsName = MODEL_FILE_NAME;
            } else {
                assetsName = MODEL_FILE_NAME_EX;
            }

            File basePath = FileUtil.getInternalDir(mContext, SMS_DIR_NAME);
            File modelFile = new File(basePath, assetsName);
            if (!modelFile.exists()) {
                // The copy outcome becomes the result, which stays in force when the engine is not
                // initialised or the file is empty.
                result = FileUtil.copyAssetsData(mContext.getAssets(), assetsName, SMS_DIR_NAME, basePath.getAbsolutePath());
            } else {
                result = true;
            }

			if (modelFile.exists() && modelFile.length() > 0) {
				fis = new FileInputStream(modelFile);
				length = modelFile.length();
			}

            if(fis != null && TEngine.isInitialized()) {
                // The engine receives the open descriptor, and fis is closed in the finally block
                // only after initSMSModel has returned.
                result = TEngine.getInst().initSMSModel(new FileInfo(fis.getFD(), length));
                if (!result) {
                    Log.e(TAG, "initSMSModel failed!!");
                }
            }
            
		} catch (IOException e) {
			e.printStackTrace();
		} finally  {
			try {
				if(fis != null)
					fis.close();
				if(afd != null)
					afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(TLog.DBG) {
			TLog.e(TAG, "load model " + result);
		}
		return result;

	}

	/**
	 * Each line is normalised through PhoneNumber before storing, so a lookup matches only when
	 * the number it is given is in the same normalised form.
	 */
	private boolean loadWhiteList() {
		if (mWhiteListNumbers == null) {
			mWhiteListNumbers = new HashSet<String>();
		} else {
			mWhiteListNumbers.clear();
		}

        boolean result = false;
        InputStream is = null;
        BufferedReader reader = null;
        try {

            File basePath = FileUtil.getInternalDir(mContext, SMS_DIR_NAME);
            File listFile = new File(basePath, WHITE_LIST_NAME);
            if (listFile.exists() && listFile.length() > 0) {
                is = new FileInputStream(listFile);
            }
            if (is == null) {
                is = mContext.getAssets().open(SMS_DIR_NAME + "/" + WHITE_LIST_NAME);
            }
        	if(is != null) {
				is = new GZIPInputStream(is);
            	reader = new BufferedReader(new InputStreamReader (is));
            	String line = null;
            	while ((line = reader.readLine()) != null) {
                    PhoneNumber phone = new PhoneNumber(line, true);
                    String normalizedNumber = phone.getNormalized();
            		mWhiteListNumbers.add(normalizedNumber);
            	}
            	result = true;
            }
    	} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(is != null)
					is.close();
				if(reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (TLog.DBG) {
			TLog.e(TAG, "loadWhiteList " + result);
		}
		return result;
    }
    
    /**
     * Lines are kept exactly as read, with no normalisation, and parseSMS compares them directly
     * with the message-center string.
     */
    private boolean loadFilter() {
    	if (mFraudServiceCenters == null) {
    		mFraudServiceCenters = new HashSet<String>();
    	} else {
    		mFraudServiceCenters.clear();
    	}
    	
    	boolean result = false;
		InputStream is = null;
		BufferedReader reader = null;
        try {
            File basePath = FileUtil.getInternalDir(mContext, SMS_DIR_NAME);
            File filterFile = new File(basePath, SERVICE_CENTER_FILTER_NAME);
            if (filterFile.exists() && filterFile.length() > 0) {
                is = new FileInputStream(filterFile);
            }

            if (is == null) {
                is = mContext.getAssets().open(SMS_DIR_NAME + "/" + SERVICE_CENTER_FILTER_NAME);
            }

        	if(is != null) {
				is = new GZIPInputStream(is);
            	reader = new BufferedReader(new InputStreamReader (is));
                String line = null;
            	while ((line = reader.readLine()) != null) {
            		mFraudServiceCenters.add(line);
            	}
            	result = true;
            }
    	} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(is != null)
					is.close();
				if(reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (TLog.DBG) {
			TLog.e(TAG, "loadFilter " + result);
		}
		return result;
    }

	/**
	 * Only fetches the analyzer singleton, so any setup that call performs runs on the background
	 * thread from load rather than inside parseSMS.
	 */
	private void loadModelYP(){
      boolean yp = PrefUtil.getKeyBoolean("ENABLE_SMS_YP");
      if(yp){
		  if(TLog.DBG) {
			  TLog.e(TAG, "loadModelYP");
		  }
		   PiXSMSAnalyzer.getSingleton();
	   }
	}

	/**
	 * Returns type 1 or 3 and a classify code from -1 to 9; sms_data is the raw analyzer JSON when
	 * it parsed, otherwise null.
	 */
	public SmsInfo parseSMS(String message, String sourceNumber, String messageCenter){
		int type = 0;
		int classify = -1;
		JSONObject sms_data = null;

        //white list
		boolean isWhite = mWhiteListNumbers.contains(sourceNumber);
		if(TLog.DBG) {
			TLog.e(TAG, "isWhiteList is " + isWhite);
		}
        if(isWhite) {
			type = 1;
        } else {
			int tengineResult = 0;
			if(TEngine.isInitialized()) {
				tengineResult = TEngine.getInst().shouldBlockSMS(message);
			}
			// Engine results 1 and 2 both mean block: a result of 2 gives type 3, while 0 or an
			// uninitialised engine gives type 1.
			switch (tengineResult) {
				case 1:
				case 2:
					type = 3;
					break;
				default: type = 1;
					break;
			}
			if (TLog.DBG){
				TLog.e(TAG, "tengine analyze result is %d", type);
			}
		}

        // A match here forces type 3 even for a whitelisted sender, because it is checked after
        // the whitelist.
        boolean fakeBaseStation = mFraudServiceCenters.contains(messageCenter);
        if(TLog.DBG) {
			TLog.e(TAG, "isPseudo %s", fakeBaseStation);
		}
        if (fakeBaseStation) {
            type = 3;
        }

        // The flag is read again on every message, so turning it on without a reload makes the
        // analyzer run here on first use.
        boolean yp = PrefUtil.getKeyBoolean("ENABLE_SMS_YP");
        if(yp){
           String result = PiXSMSAnalyzer.getSingleton().smsAnalyze(message, null);
		   if(TLog.DBG) {
			   TLog.e(TAG, "yp analyze result is %s", result);
		   }
		   try {
                // If the analyzer output is not JSON, sms_data stays null and classify stays -1; a
                // later failure, such as a missing "sms_data", keeps the parsed object but leaves
                // classify at its value so far.
                sms_data = new JSONObject(result);
                if (sms_data.has("sms_type")){
                    String type1 = sms_data.getString("sms_type");
                    if(type1.equals("NORMAL"))
                       classify = -1;
                    // A BALANCE message naming an UNKNOWN source gets classify 0 only from 10086,
                    // 10010 or 10000; the same message from 95588 gets -1, and any other name gets
                    // 0.
                    if (type1.equals("BALANCE")) {
                    	JSONObject sms = sms_data.getJSONObject("sms_data");
                    	String name = sms.getString("name");
                    	if(name.equals("UNKNOWN")){
                    		if(sourceNumber.equals("10086") || sourceNumber.equals("10010") || sourceNumber.equals("10000"))
								classify = 0;
                    		else
                    			classify = -1;
                    	}
                    	else
                    		classify = 0;
                    }
                    // Each remaining type string maps to a fixed code; the strings are mutually
                    // exclusive, so the order of these checks does not matter, and an unlisted
                    // type keeps -1.
                    if(type1.equals("EXPRESS"))
                       classify = 1;
                    if(type1.equals("GROUP"))
                       classify = 2;
                    if(type1.equals("TRAIN"))
                       classify = 3;
                    if(type1.equals("AIRPLANE"))
                       classify = 4;
                    if(type1.equals("CODE"))
                       classify = 5;
                    if(type1.equals("BANK"))
                       classify = 6;
                    if(type1.equals("FILM"))
                       classify = 7;
                    if(type1.equals("WEIZHANG"))
                       classify = 9;
                    if(type1.equals("GUAHAO"))
                       classify = 8;
                    
                }
            } catch (JSONException e) {
				e.printStackTrace();
		    }
		   
        }
		// The context set in init is handed on to each SmsInfo.
		return new SmsInfo(mContext, type, classify, sms_data);
    }
}
