/*
 * Loads SMS filtering data and uses it to classify a message as normal or spam, with an optional
 * category. init stores the context and calls load, which runs four loaders on the singleton: the
 * engine model, the service-center set, the white-list set and the optional service map. load then
 * starts a background thread that prepares the optional analyzer and sets the loaded flag when it
 * finishes. classify reads whiteList and serviceCenters, so init must have completed first.
 * release empties those sets and drops the singleton.
 */
package com.daltedex.smartdialer.sms;

import android.content.Context;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.FileInfo;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.model.PhoneNumberInfo;
import com.daltedex.smartdialer.sms.analyzer.PiXSMSAnalyzer;
import com.daltedex.smartdialer_oem_module.sdk.element.SmsInfo;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.utils.FileUtil2;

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

    /**
     * Set only after load returns normally, so if load throws, isInitialized stays false.
     */
    private static boolean initialized = false;
    /**
     * Volatile because the background thread in load writes it and other threads read it through
     * isLoaded.
     */
    private static volatile boolean loaded = false;
    private Context context;

    private static final String MODEL_FILE = "model.img";
    private static final String MODEL_EX_FILE = "model_ex.img";
    private static final String SERVICE_CENTER_FILE = "service_center";
    private static final String WHITE_LIST_FILE = "white_list";
    private static final String SERVICE_MAP_FILE = "service_map";
    public static final String SMS_ASSET_DIR = "CTassets/sms";

    /**
     * Raw collections: whiteList holds one normalized number per line, serviceCenters holds raw
     * lines, and serviceMap maps a tag to a service name.
     */
    private HashSet whiteList;
    private HashSet serviceCenters;
    private HashMap serviceMap;

    public static boolean isInitialized() {
        return initialized;
    }

    private static volatile SmsManager instance;

    /**
     * Double-checked locking. The field is volatile so other threads never see a partly built
     * instance.
     */
    public static SmsManager getInstance() {
        if (null == instance) {
            synchronized (SmsManager.class) {
                if (null == instance) {
                    instance = new SmsManager();
                }
            }
        }
        return instance;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * The context must be set before load, because each loader uses it to reach the internal
     * directory and the bundled assets.
     */
    public final void init(Context context) {
        this.context = context;
        load();
        initialized = true;
    }

    /**
     * After this, whiteList and serviceCenters are null, so classify cannot run on this object
     * until init is called again. getInstance will also build a new manager with no context.
     */
    public final void release() {
        if (null != serviceCenters) {
            serviceCenters.clear();
        }

        if (null != whiteList) {
            whiteList.clear();
        }

        if (null != serviceMap) {
            serviceMap.clear();
        }

        serviceCenters = null;
        whiteList = null;
        instance = null;
        initialized = false;
    }

    public final HashMap getServiceMap() {
        return serviceMap;
    }

    public final void load() {
        boolean result = true;
        // Uses the non-short-circuit & so every loader runs even after an earlier one fails. The
        // combined result is true only if all four return true.
        result = result & getInstance().loadModel();
        result = result & getInstance().loadServiceCenters();
        result = result & getInstance().loadWhiteList();
        result = result & getInstance().loadServiceMap();

        // The thread is started before the failure check below, so the analyzer still loads even
        // when load then throws.
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // Reset at the start so isLoaded reports false while a reload is in progress.
                loaded = false;
                long start = System.currentTimeMillis();
                loadModelYP();
                long end = System.currentTimeMillis();
                if (DebugLog.enabled) {
                    DebugLog.error("time", "sms yp: " + (end - start));
                }
                loaded = true;
            }
        });
        thread.start();

        // Thrown without a message when any loader returns false. Because it propagates out of
        // init, initialized is not set.
        if (!result) {
            throw new IllegalArgumentException();
        }
    }

    private boolean loadServiceMap() {
        // When disabled, the loader returns true so load does not fail, and serviceMap is left
        // untouched (null if it was never loaded).
        final boolean enable = PrefUtil.readBoolean("ENABLE_SERVICE_MAP");
        if (!enable) {
            return true;
        }

        if (null == serviceMap) {
            serviceMap = new HashMap();
        } else {
            serviceMap.clear();
        }

        boolean result = false;
        InputStream in = null;
        BufferedReader br = null;
        JSONObject object = null;
        try {
            // Prefer a non-empty copy in the internal dir, fall back to the bundled asset.
            File urlDir = FileUtil2.getInternalDir(context, SMS_ASSET_DIR);
            File f = new File(urlDir, SERVICE_MAP_FILE);
            if (f.exists() && f.length() > 0) {
                in = new FileInputStream(f);
            }

            if (null == in) {
                in = context.getAssets().open(SMS_ASSET_DIR + "/" + SERVICE_MAP_FILE);
            }

            if (null != in) {
                in = new GZIPInputStream(in);
                br = new BufferedReader(new InputStreamReader(in));
                String line;
                String tag;
                String service;
                // Each line must be a JSON object with "tag" and "service". For example,
                // {"tag":"a","service":"b"} puts a→b, and a later line with the same tag
                // overwrites the earlier one.
                while (null != (line = br.readLine())) {
                    object = new JSONObject(line);
                    tag = object.getString("tag");
                    service = object.getString("service");
                    serviceMap.put(tag, service);
                }
                // Still true when the stream has no lines, which leaves an empty map.
                result = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // Malformed JSON, including a blank line, escapes as IllegalArgumentException rather
            // than a false result. The finally block still closes the streams.
            throw new IllegalArgumentException();
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != br) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (com.daltedex.utils.debug.DebugLog.enabled) {
            DebugLog.error(TAG, "loadService " + result);
        }
        return result;
    }

    private boolean loadModel() {
        boolean result = false;
        FileInputStream in = null;
        long length = 0;
        try {
            String file = MODEL_FILE;
            // "CN" selects model.img; any other country selects model_ex.img.
            String countryIso = PrefUtil.readString("COUNTRY_ISO");
            if (!countryIso.equals("CN")) {
                file = MODEL_EX_FILE;
            }

            File dict_file;
            File urlDir = FileUtil2.getInternalDir(context, SMS_ASSET_DIR);
            final File modelPathList = new File(urlDir, file);
            // The asset is copied only when the file is absent. A file that exists but is empty is
            // not recopied, and the length check below then skips it.
            if (!modelPathList.exists()) {
                // If TEngine is not initialized, this copy result becomes the method's result. The
                // result is then true after a successful copy and false when the file already
                // existed.
                result = FileUtil2.copyAsset(context.getAssets(), file, SMS_ASSET_DIR, urlDir.getAbsolutePath());
            }

            dict_file = modelPathList;
            if (dict_file.exists() && dict_file.length() > 0) {
                in = new FileInputStream(dict_file);
                length = dict_file.length();
            }

            if (null != in) {
                if (TEngine.isInitialized()) {
                    // The engine receives the open descriptor and the byte length. The stream is
                    // closed in finally only after initSMSModel returns.
                    result = TEngine.getInstance().initSMSModel(new FileInfo(in.getFD(), length));
                    if (!result) {
                        Log.e(TAG, "initSMSModel failed!!");
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (com.daltedex.utils.debug.DebugLog.enabled) {
            DebugLog.error(TAG, "load model " + result);
        }
        return result;
    }

    /**
     * Reads the gzip white list line by line. A file or asset that cannot be opened or read
     * returns false with an empty set.
     */
    private boolean loadWhiteList() {
        if (null == whiteList) {
            whiteList = new HashSet();
        } else {
            whiteList.clear();
        }

        boolean result = false;
        InputStream in = null;
        BufferedReader br = null;
        try {
            File urlDir = FileUtil2.getInternalDir(context, SMS_ASSET_DIR);
            File f = new File(urlDir, WHITE_LIST_FILE);
            if (f.exists() && f.length() > 0) {
                in = new FileInputStream(f);
            }

            if (null == in) {
                in = context.getAssets().open(SMS_ASSET_DIR + "/" + WHITE_LIST_FILE);
            }

            if (null != in) {
                in = new GZIPInputStream(in);
                br = new BufferedReader(new InputStreamReader(in));
                String line;
                while (null != (line = br.readLine())) {
                    // getAreaCode() gives the number in FORMAT_PLAIN, so the set holds each
                    // line's normalized number, as classify looks it up.
                    PhoneNumberInfo info = new PhoneNumberInfo(line, true);
                    whiteList.add(info.getAreaCode());
                }
                result = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != br) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (com.daltedex.utils.debug.DebugLog.enabled) {
            DebugLog.error(TAG, "loadWhiteList " + result);
        }
        return result;
    }

    /**
     * Collects each gzip line as-is into serviceCenters, so classify's service argument must match
     * a line exactly.
     */
    private boolean loadServiceCenters() {
        if (null == serviceCenters) {
            serviceCenters = new HashSet();
        } else {
            serviceCenters.clear();
        }

        boolean result = false;
        InputStream in = null;
        BufferedReader br = null;
        try {
            File urlDir = FileUtil2.getInternalDir(context, SMS_ASSET_DIR);
            File f = new File(urlDir, SERVICE_CENTER_FILE);
            if (f.exists() && f.length() > 0) {
                in = new FileInputStream(f);
            }

            if (null == in) {
                in = context.getAssets().open(SMS_ASSET_DIR + "/" + SERVICE_CENTER_FILE);
            }
            if (null != in) {
                in = new GZIPInputStream(in);
                br = new BufferedReader(new InputStreamReader(in));
                String line;
                while (null != (line = br.readLine())) {
                    serviceCenters.add(line);
                }
                result = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != br) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (com.daltedex.utils.debug.DebugLog.enabled) {
            DebugLog.error(TAG, "loadFilter " + result);
        }
        return result;
    }

    /**
     * Runs on the background thread started by load. getSingleton is called only so the analyzer
     * gets built, and its return value is discarded.
     */
    private static void loadModelYP() {
        final boolean enable = PrefUtil.readBoolean("ENABLE_SMS_YP");
        if (!enable) {
            return;
        }

        if (com.daltedex.utils.debug.DebugLog.enabled) {
            DebugLog.error(TAG, "loadModelYP");
        }
        PiXSMSAnalyzer.getSingleton();
    }

    /**
     * result is 1 for normal and 3 for spam. type is -1 when the analyzer is off or finds no
     * category. data is the analyzer's JSON, or null.
     */
    public final SmsInfo classify(String content, String number, String service) {
        int type = -1;
        int result = 0;
        JSONObject data = null;

        // The number must match the normalized form stored by loadWhiteList exactly. A null number
        // is simply not found.
        final boolean isWhiteList = whiteList.contains(number);
        if (com.daltedex.utils.debug.DebugLog.enabled) {
            DebugLog.error(TAG, "isWhiteList is " + isWhiteList);
        }
        if (isWhiteList) {
            result = 1;
        } else {
            int labelValue = 0;
            // With the engine not initialized, labelValue stays 0, which gives result 1.
            if (TEngine.isInitialized()) {
                labelValue = TEngine.getInstance().shouldBlockSMS(content);
            }
            // Engine labels 1 and 2 both map to spam; every other label counts as normal. For
            // example, 2 gives 3 and 0 gives 1.
            switch (labelValue) {
                case 1:
                case 2:
                    result = 3;
                    break;
                default:
                    result = 1;
            }
            if (com.daltedex.utils.debug.DebugLog.enabled) {
                DebugLog.errorFormat(TAG, "tengine analyze result is %d", result);
            }
        }

        // Messages sent through a listed service center are treated as spam.
        boolean isP = serviceCenters.contains(service);
        if (com.daltedex.utils.debug.DebugLog.enabled) {
            DebugLog.errorFormat(TAG, "isPseudo %s", isP);
        }
        // This runs after the white-list check, so a whitelisted number sent through a listed
        // service center still ends as 3.
        if (isP) {
            result = 3;
        }

        // The preference is read on every call, so this step follows its current value rather than
        // the value load saw.
        final boolean enableYP = PrefUtil.readBoolean("ENABLE_SMS_YP");
        if (enableYP) {
            String json = PiXSMSAnalyzer.getSingleton().smsAnalyze(content, null);
            if (com.daltedex.utils.debug.DebugLog.enabled) {
                DebugLog.errorFormat(TAG, "yp analyze result is %s", json);
            }

            try {
                data = new JSONObject(json);
                // Maps the analyzer's sms_type to a category code; for example, "EXPRESS" becomes
                // 1. GUAHAO maps to 8 and WEIZHANG to 9, and any unlisted sms_type keeps -1.
                if (data.has("sms_type")) {
                    String sms_type = data.getString("sms_type");
                    if (sms_type.equals("NORMAL")) {
                        type = -1;
                    } else if (sms_type.equals("BALANCE")) {
                        JSONObject sms_data = data.getJSONObject("sms_data");
                        String name = sms_data.getString("name");
                        // An unnamed balance message counts only from the three listed numbers.
                        // For example, "10010" gives 0 and "12345" gives -1.
                        if (name.equals("UNKNOWN")) {
                            if (number.equals("10086") || number.equals("10010")
                                    || number.equals("10000")) {
                                type = 0;
                            } else {
                                type = -1;
                            }
                        } else {
                            type = 0;
                        }
                    } else if (sms_type.equals("EXPRESS")) {
                        type = 1;
                    } else if (sms_type.equals("GROUP")) {
                        type = 2;
                    } else if (sms_type.equals("TRAIN")) {
                        type = 3;
                    } else if (sms_type.equals("AIRPLANE")) {
                        type = 4;
                    } else if (sms_type.equals("CODE")) {
                        type = 5;
                    } else if (sms_type.equals("BANK")) {
                        type = 6;
                    } else if (sms_type.equals("FILM")) {
                        type = 7;
                    } else if (sms_type.equals("WEIZHANG")) {
                        type = 9;
                    } else if (sms_type.equals("GUAHAO")) {
                        type = 8;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The analyzer's raw JSON is passed through unchanged alongside the two codes.
        return new SmsInfo(context, result, type, data);

    }


}
