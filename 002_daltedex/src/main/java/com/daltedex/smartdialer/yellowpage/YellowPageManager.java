/*
 * A singleton that loads yellow-page data sets into the native TEngine and chooses which of them
 * the engine searches. init builds the data directories under internal storage and creates the
 * YellowPageUpdate. It then calls initAllCities, which closes the sets already open, reads the
 * local list, opens each set by giving the engine a descriptor for every suffix file it can find,
 * and sets the default scope. openFile finds each file in an internal directory, in the SD-card
 * folder, or in the packaged assets. init must come before the other calls, because they use
 * mContext and mYellowPageUpdate.
 */
package com.daltedex.smartdialer.yellowpage;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.FileInfo;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.SDCardUtil;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class YellowPageManager {
    public static final String FILE_POSTFIX = ".tcy";

    /**
     * Order matters: openFile names indices 0, 1, 2, 15 and 16, and openInfo passes the engine a
     * FileInfo array in which slot i holds suffix i.
     */
    public static final String[] DATA_POSTFIX = {
            "_data.img", "_index.img", "_table.img", "_number.img",
            // Delta files
            "_deltadata.img", "_deltaindex.img", "_deltatable.img",
            "_deltanumber.img",
            "_logo.img",
            // Address
            "_address.img", "_deltaaddress.img",
            // Classification
            "_cla.img", "_deltacla.img",
            // Static classification
            "_staticcla.img", "_deltastaticcla.img",
            "_phonepad.img", "_phonenumber.img",
            // SMS Data.
            "_sms.img",
    };

    public static final int MAX_FILE_COUNT = DATA_POSTFIX.length;

    public static final String FILE_FOLDER = "yellowpage";

    /**
     * Matched with contains, so any id or filename that includes one of these strings counts as
     * regional data.
     */
    public static final String CHINA_ID = "china";
    public static final String TAIWAN_ID = "taiwan";
    public static final String HONGKONG_ID = "hongkong";

    /**
     * These paths are relative to the assets and are also appended to the internal root, so the
     * two layouts mirror each other; for example, a root R gives R/CTassets/base.
     */
    public static final String BASE_DIR = "CTassets/base";
    public static final String YELLOWPAGE_DIR = "CTassets/yellowpage";
    public static final String SMS_DIR = "CTassets/sms";
    public static final String CITY_DIR = "CTassets/city";

    private Context mContext = null;

    private String mRootPath;

    private String mBaseDataPath;

    private String mYPDataPath;

    private String mSmsDataPath;

    private String mCityDataPath;

    private YellowPageUpdate mYellowPageUpdate = null;

    /**
     * Replaced on each initAllCities; it may be null, and every loop over it checks for that.
     */
    private ArrayList<YellowPageInfo> mCities;

    /**
     * Assigned only when the list holds the matching id, and never cleared here, so they can
     * outlive a reload.
     */
    private YellowPageInfo mChinaInfo;
    private YellowPageInfo mTaiwanInfo;
    private YellowPageInfo mHongkongInfo;

    // Singleton Pattern

    private static volatile YellowPageManager sInstance;
    private static boolean sInitialized = false;

    /**
     * Double-checked locking on a volatile field; if construction fails, the instance stays null
     * and this method returns null.
     */
    public static YellowPageManager getInstance() {
        if (sInstance == null) {
            synchronized (YellowPageManager.class) {
                if (sInstance == null) {
                    try {
                        sInstance = new YellowPageManager();
                    } catch (Exception e) {
                        e.printStackTrace();
                        sInstance = null;
                    }
                }
            }
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public void init(Context context) {
        mContext = context;

        mRootPath = FileUtil.getInternalDir(mContext, null).getAbsolutePath();
        mBaseDataPath = mRootPath + "/" + BASE_DIR;
        mYPDataPath = mRootPath + "/" + YELLOWPAGE_DIR;
        mSmsDataPath = mRootPath + "/" + SMS_DIR;
        mCityDataPath = mRootPath + "/" + CITY_DIR;
        mYellowPageUpdate = new YellowPageUpdate(mContext);

        initAllCities();

        sInitialized = true;
    }

    /**
     * Closes every engine set and drops the singleton; the next getInstance makes a new object,
     * which needs init again.
     */
    public void deinit() {
        unInitYellowPageData();
        sInstance = null;

        sInitialized = false;
    }

    public YellowPageUpdate getYellowPageUpdate() {
        return mYellowPageUpdate;
    }

    public ArrayList<YellowPageInfo> getDownloadedCities() {
        return mCities;
    }

    /**
     * An empty id picks the set for COUNTRY_ISO (HK, TW, otherwise china). A named region is used
     * only if it is loaded. Any other id is looked up in mCities and scoped together with china;
     * for city x this gives [china.engineId, x.engineId].
     */
    public void setScope(String cityId) {

        String iso = PrefUtil.getKeyString("COUNTRY_ISO");
        // Data for the current region is not loaded yet, so no scope can be set.
        if (iso.equals("HK") && mHongkongInfo == null) {
            return;
        }

        if (iso.equals("TW") && mTaiwanInfo == null) {
            return;
        }

        // The china set is needed in every case, including the HK and TW defaults.
        if (mChinaInfo == null) {
            return;
        }

        if (cityId == null || TextUtils.isEmpty(cityId)) {
            if (iso.equals("HK")) {
                setScope(mHongkongInfo);
            } else if (iso.equals("TW")) {
                setScope(mTaiwanInfo);
            } else {
                setScope(mChinaInfo);
            }
        } else {
            if (cityId.equals(CHINA_ID)) {
                setScope(mChinaInfo);
            } else if (cityId.equals(HONGKONG_ID)) {
                if (mHongkongInfo != null) {
                    setScope(mHongkongInfo);
                }
            } else if (cityId.equals(TAIWAN_ID)) {
                if (mTaiwanInfo != null) {
                    setScope(mTaiwanInfo);
                }
            } else {
                if (mCities == null) {
                    // An id that is not found leaves the engine's earlier scope as it was.
                    return;
                }
                for (YellowPageInfo info : mCities) {
                    if (info.id != null && info.id.equals(cityId)) {
                        setScope(mChinaInfo, info);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Old engine handles are closed before the list is reread, and the new sets are opened before
     * the default scope is set, so the scope always refers to live engine ids.
     */
    public synchronized void initAllCities() {
        unInitYellowPageData();
        mCities = mYellowPageUpdate.readLocalCities();
        initYellowPageData();

        setScope("");
    }

    /**
     * For regional names, the city directory wins if the file is there. Otherwise SMS files go to
     * the sms directory, the data, index, table, phonepad and phonenumber files go to the base
     * directory, and the rest go to the yellowpage directory. Other ids use the SD-card folder,
     * except that data, index and table are sent to china's base files: x_index.img opens
     * china_index.img. Returns null if no file is found.
     */
    private Pair<FileInputStream, Long> openFile(String filename, boolean tryAssets) {
        FileInputStream fis = null;
        long length = 0;
        String dataFilePath = null;
        String assetFilePath = null;

        if (filename.contains(CHINA_ID) || filename.contains(HONGKONG_ID)
                || filename.contains(TAIWAN_ID)) {
            File file = new File(mCityDataPath, filename);
            if (file.exists()) {
                dataFilePath = mCityDataPath;
                assetFilePath = CITY_DIR;
            } else if (filename.endsWith("_sms.img")) {
                dataFilePath = mSmsDataPath;
                assetFilePath = SMS_DIR;
            } else if (filename.endsWith(DATA_POSTFIX[0]) || filename.endsWith(DATA_POSTFIX[1])
                    || filename.endsWith(DATA_POSTFIX[2]) || filename.endsWith(DATA_POSTFIX[15])
                    || filename.endsWith(DATA_POSTFIX[16])) {
                dataFilePath = mBaseDataPath;
                assetFilePath = BASE_DIR;
            } else {
                dataFilePath = mYPDataPath;
                assetFilePath = YELLOWPAGE_DIR;
            }
        } else {
            File cityDir = SDCardUtil.getCustomDir(YellowPageManager.FILE_FOLDER);
            dataFilePath = cityDir == null ? null : cityDir.getAbsolutePath();
            if (filename.endsWith(DATA_POSTFIX[0])) {
                dataFilePath = mBaseDataPath;
                assetFilePath = BASE_DIR;
                filename = CHINA_ID + DATA_POSTFIX[0];
            } else if (filename.endsWith(DATA_POSTFIX[1])) {
                dataFilePath = mBaseDataPath;
                assetFilePath = BASE_DIR;
                filename = CHINA_ID + DATA_POSTFIX[1];
            } else if (filename.endsWith(DATA_POSTFIX[2])) {
                dataFilePath = mBaseDataPath;
                assetFilePath = BASE_DIR;
                filename = CHINA_ID + DATA_POSTFIX[2];
            }
        }
        try {
            File f = new File(dataFilePath, filename);

            if (f.exists()) {
                fis = new FileInputStream(f);
                length = f.length();
            }
            if (fis == null && tryAssets) {
                if (TLog.DBG) {
                    TLog.e("open file", filename + " assets");
                }
                // The packaged copies use .imy, so china_sms.img is looked up as
                // CTassets/sms/china_sms.imy.
                filename = filename.replace(".img", ".imy");
                AssetFileDescriptor afd = mContext.getAssets().openFd(assetFilePath + "/" + filename);
                fis = afd.createInputStream();
                // The engine reads from the descriptor's position: move it to the asset's data.
                fis.getChannel().position(afd.getStartOffset());
                // The length comes from the asset's own entry, not from the whole file behind the
                // descriptor.
                length = afd.getLength();
            }
        } catch (FileNotFoundException e) {
            fis = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fis != null) {
            return new Pair<FileInputStream, Long>(fis, length);
        } else {
            return null;
        }
    }

    /**
     * Each file that is found becomes a FileInfo of its descriptor and length; files that are not
     * found leave null slots for the engine. After createYellowPage returns, every stream is
     * closed.
     */
    private void openInfo(YellowPageInfo info) {
        if (TLog.DBG) {
            Log.e("nick", "openInfo id: " + info.id);
        }
        @SuppressWarnings("unchecked")
        Pair<FileInputStream, Long>[] fiss = new Pair[DATA_POSTFIX.length];
        FileInfo[] files = new FileInfo[DATA_POSTFIX.length];

        for (int i = 0; i < DATA_POSTFIX.length; ++i) {
            String filename = info.id + DATA_POSTFIX[i];
            fiss[i] = openFile(filename, true);

            try {
                if (fiss[i] != null) {
                    if (fiss[i].second != 0) {
                        files[i] = new FileInfo(fiss[i].first.getFD(), fiss[i].second);
                    } else {
                        // A zero-length file closes every stream opened so far, this one included,
                        // and returns without calling the engine, so engineId keeps its earlier
                        // value.
                        Log.e("nick", "error: length=0 " + filename);
                        for (int j = 0; j <= i; ++j) {
                            if (fiss[j] != null) {
                                try {
                                    fiss[j].first.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        return; // Now info is invalid.
                    }
                }
            } catch (IOException e) {
                // If getFD fails, that slot stays null and loading goes on with the next suffix.
                e.printStackTrace();
            }
        }
        // This id is stored so that closeInfo and setScope can refer to the engine's copy of the
        // set.
        info.engineId = TEngine.getInst().createYellowPage(files, info.type);
        if (TLog.DBG) {
            Log.e("nick", "engine id: " + info.engineId);
        }
        for (int i = 0; i < DATA_POSTFIX.length; ++i) {
            if (fiss[i] != null) {
                try {
                    fiss[i].first.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void closeInfo(YellowPageInfo info) {
        if (TLog.DBG) {
            Log.e("nick", "closeInfo id: " + info.id);
        }
        TEngine.getInst().closeYellowPage(info.engineId);
    }

    private void initYellowPageData() {
        if (TLog.DBG) {
            Log.e("nick", "initYellowPageData");
        }
        if (mCities == null) {
            return;
        }
        for (YellowPageInfo info : mCities) {
            // While opening, it records the regional sets that the public setScope needs.
            if (info.id.equals(CHINA_ID)) {
                mChinaInfo = info;
            } else if (info.id.equals(HONGKONG_ID)) {
                mHongkongInfo = info;
            } else if (info.id.equals(TAIWAN_ID)) {
                mTaiwanInfo = info;
            }
            openInfo(info);
        }
    }

    /**
     * The engine ids go into the scope in argument order, so (china, city) sends two ids with
     * china first.
     */
    private void setScope(YellowPageInfo... info) {
        int[] scope = new int[info.length];
        for (int i = 0; i < scope.length; ++i) {
            if (TLog.DBG) {
                Log.e("nick", "setscope: " + info[i].engineId);
            }
            scope[i] = info[i].engineId;
        }

        TEngine.getInst().setYellowPageScope(scope);
    }

    /**
     * Closes the engine handle of each listed set, but keeps mCities, which still refers to these
     * closed infos until initAllCities replaces it.
     */
    private void unInitYellowPageData() {
        if (TLog.DBG) {
            Log.e("nick", "uninitYellowPageData");
        }
        if (mCities == null) {
            return;
        }
        for (YellowPageInfo info : mCities) {
            closeInfo(info);

            if (TLog.DBG) {
                TLog.e("nick", "closeYellowPageFile " + info.engineId);
            }
        }
    }

}
