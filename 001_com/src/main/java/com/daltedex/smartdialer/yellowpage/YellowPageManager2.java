/*
 * Builds and checks the city yellow-page data that the dialer keeps on the device. The constructor
 * makes sure a bundled base package sits in app-private storage. loadLocalEntries parses that
 * package and any `.tcy` files on the SD card into YellowPageEntry objects. loadPackageList gets
 * the server's list of city packages, reading or writing a serialized cache file chosen by the
 * stored country code. hasUpdate matches that list against the entries held by the
 * YellowPageManager singleton and uses findUpdate's version rules to decide. The Context stored at
 * construction is the only instance state, and both loaders use it to find their private folders.
 */
package com.daltedex.smartdialer.yellowpage;

import android.content.Context;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.update.PackageListGetter;
import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.SdCardUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class YellowPageManager2
{
    /**
     * Used to resolve the private `CTassets/...` folders and, in the constructor, to reach the
     * app's assets.
     */
    private Context context;

    private static final String ID_KEY           = "id";
    private static final String NAME_KEY         = "name";
    private static final String NAME_LOCALE_KEY  = "name_locale";
    private static final String TYPE_KEY         = "type";
    private static final String BASE_VERSION_KEY = "base_version";
    private static final String CUR_VERSION_KEY  = "cur_version";
    private static final String COMPATIBLE_KEY   = "compatible";
    /**
     * Must equal an entry's `compatible` string exactly for that entry to count as compatible; a
     * value such as "4.5.1" gives false.
     */
    private static final String CLIENT_VERSION   = "4.5.0";

    /**
     * One cache file per region, so a list saved under one country code is never read back under
     * another.
     */
    private static final String HK_PACKAGE_LIST_FILE = "package_list_hk.cache";
    private static final String TW_PACKAGE_LIST_FILE = "package_list_tw.cache";
    private static final String PACKAGE_LIST_FILE    = "package_list.cache";

    public YellowPageManager2(Context context)
    {
        this.context = context;

        String assertFileName = "china.tcy";

        // copy china asset from asset folder to the private folder if not exist
        Context assertContext = context;
        String assetPath = "CTassets/base";
        File folder = FileUtil2.getInternalDir(assertContext, assetPath);
        File file = new File(folder, assertFileName);
        // The asset is copied only when the file is missing, and a copy that already exists is
        // left as is.
        if (!file.exists()) {
            FileUtil2.copyAsset(assertContext.getAssets(), assertFileName, 
                                assetPath, folder.getAbsolutePath());
        }
    }

    /**
     * Holds only a download URL; a null url means the city matched a local entry but no newer
     * package applies.
     */
    public static final class UpdateInfo
    {
        private String url = null;
    }

    // may throw ANR
    public final boolean hasUpdate(String cityId)
    {
        CityPackageInfo[] packageList;
        if ((packageList = loadPackageList(false)) == null || packageList.length == 0)
            return false; 

        ArrayList localEntries;
        if ((localEntries = YellowPageManager.getInstance().getEntries()) == null || localEntries.size() <= 0)
            return false;

        // The loop goes on past a matching city that has no update, so every list item that
        // repeats the same id gets its own check.
        for (CityPackageInfo city : packageList) {
            if (city.cityId.equals(cityId)) {
                final UpdateInfo result = findUpdate(city, localEntries);
                if (result == null || result.url == null)
                    continue;

                return true; 
            }
        }

        return false;
    }

    /**
     * Returns null when city is null or no local entry has its id. A matching entry always yields
     * an UpdateInfo. Example: local base 3, cur 5; list main 4 gives mainUrl; main 3 with update 6
     * gives updateUrl; main 3 with update 5, or an empty URL, gives a null url.
     */
    private static UpdateInfo findUpdate(CityPackageInfo city, ArrayList localEntries)
    {
        if (city == null) 
            return null;
        
        // The cast is unchecked, so an element that is not a YellowPageEntry throws
        // ClassCastException here.
        for (YellowPageEntry entry : (ArrayList<YellowPageEntry>)localEntries) {
            if (entry.id.equals(city.cityId)) {
                if (city.mainVersion > entry.baseVersion && city.mainUrl.length() > 0) {
                    final UpdateInfo info = new UpdateInfo();
                    info.url = city.mainUrl;
                    return info;
                } else if (city.mainVersion == entry.baseVersion && city.updateVersion > entry.curVersion && city.updateUrl.length() > 0) {
                    final UpdateInfo info = new UpdateInfo();
                    info.url = city.updateUrl;
                    return info;
                }
                final UpdateInfo info = new UpdateInfo();
                info.url = null;
                return info;
            }
        }

        return null;
    }

    /**
     * The order of sources is: the network first if forceNet, then the cache file, then the
     * network again only when the list is still empty and forceNet is false. Only a result fetched
     * from the network is written back to the cache.
     */
    public final CityPackageInfo []loadPackageList(boolean forceNet)
    {
        CityPackageInfo []packageList = null;

        boolean needSave = false;

        if (forceNet) {
            if (DebugLog.enabled)
                DebugLog.error("nick", "pkglist force net");
            packageList = PackageListGetter.getPackageList();
            needSave = true;
        }

        File folder = FileUtil2.getInternalDir(context, "CTassets/yellowpage");

        // load from data/data private, should not throw anr exception
        String fileName = PACKAGE_LIST_FILE;
        // Only "HK" and "TW" pick a regional file; any other value, or null, uses the default
        // cache name.
        String countryIso = PrefUtil.readString("COUNTRY_ISO");
        if (countryIso != null && countryIso.equals("HK")) {
            fileName = HK_PACKAGE_LIST_FILE;
        } else if (countryIso != null && countryIso.equals("TW")) {
            fileName = TW_PACKAGE_LIST_FILE;
        }
        File file = new File(folder, fileName);
        // A successful forced fetch skips the cache. If the forced fetch returned null, the cache
        // is read and needSave becomes false.
        if (packageList == null && file.exists()) {
            if (DebugLog.enabled)
                DebugLog.error("nick", "pkglist data/data");
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                packageList = (CityPackageInfo[]) ois.readObject();
                // Cleared so a list just read from the cache is not rewritten to the same file.
                needSave = false;
            } catch (FileNotFoundException e) {
                if (DebugLog.enabled) {
                    e.printStackTrace();
                }
            } catch (StreamCorruptedException e) {
                if (DebugLog.enabled) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if (DebugLog.enabled) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                if (DebugLog.enabled) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    if (DebugLog.enabled) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A null or zero-length list from the cache starts a network fetch. With forceNet there is
        // no second fetch, so the caller may get null or an empty cached array.
        if (packageList == null || packageList.length == 0) {
            if (!forceNet) {
                if (DebugLog.enabled) {
                    DebugLog.error("nick", "pkglist still net");
                }
                packageList = PackageListGetter.getPackageList();
                needSave = true;
            }
        }

        // A zero-length array from the network is non-null, so it is saved too.
        if (packageList != null && needSave) {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(fos);

                oos.writeObject(packageList);
                oos.flush();
            } catch (IOException e) {
                if (DebugLog.enabled) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (oos != null) {
                        oos.close();
                    }
                } catch (IOException e) {
                    if (DebugLog.enabled) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return packageList;
    }

    /**
     * Reads the whole file into a String using the platform default charset and parses it as one
     * JSON object. Returns null for a missing or empty file and for any I/O or JSON error,
     * including a missing required key.
     */
    private static YellowPageEntry parseEntry(File file)
    {
        if (DebugLog.enabled)
            DebugLog.errorFormat("nick", "parseFile filename:%s", file.getName());

        String name;

        YellowPageEntry result = null;
        InputStream is = null;
        ByteArrayOutputStream outStream = null;
        try {
            // In this case `is` stays null, nothing is parsed, and the method returns null after
            // logging.
            if (file.exists() && file.length() > 0) {
                is = new FileInputStream(file);
            } else {
                Log.e("nick", "file.exists(): " + file.exists());
                Log.e("nick", "file.length(): " + file.length());
            }
            if (is != null) {
                outStream = new ByteArrayOutputStream();
                FileUtil2.copyStream(is, outStream);

                String json = new String(outStream.toByteArray());
                JSONObject reader = new JSONObject(json);

                String id = reader.getString(ID_KEY);
                name = reader.getString(NAME_KEY);
                // A "zh-CN" name wins whatever the device locale is; only without it is the device
                // language code tried. Example: {"zh-CN":"A","en":"B"} on an English device gives
                // "A".
                if (reader.has(NAME_LOCALE_KEY)) {
                    final JSONObject langs = reader.getJSONObject(NAME_LOCALE_KEY);
                    String localeStr = null;
                    final Locale local = Locale.getDefault();
                    if (langs.has("zh-CN")) {
                        localeStr = langs.getString("zh-CN");
                    } else if (langs.has(local.getLanguage())) {
                        localeStr = langs.getString(local.getLanguage());
                    }
                    if (localeStr != null) {
                        name = localeStr;
                    }
                }

                // getInt throws JSONException if the key is absent or not numeric, which makes the
                // result null.
                int type = reader.getInt(TYPE_KEY);
                int baseVersion = reader.getInt(BASE_VERSION_KEY);
                int curVersion = reader.getInt(CUR_VERSION_KEY);
                String clientVersion = (reader.getString(COMPATIBLE_KEY));
                boolean isCompatible = (clientVersion.equals(CLIENT_VERSION));

                result = new YellowPageEntry(id, name, type, baseVersion, curVersion, isCompatible);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Collects at most one `china.tcy`, preferring the copy under `city` over the one under
     * `base`, then every `.tcy` file from the SD card folder. Files that fail to parse are
     * dropped, so when none parse the result is an empty list.
     */
    public final ArrayList loadLocalEntries()
    {
        ArrayList files = new ArrayList();
        ArrayList entryList = null;

        File folder = FileUtil2.getInternalDir(context, "CTassets/city");
        File folder2 = FileUtil2.getInternalDir(context, "CTassets/base");
        File file = new File(folder, "china.tcy");
        File file2 = new File(folder2, "china.tcy");

        if (file.exists()) {
            files.add(file);
        } else if (file2.exists()) {
            files.add(file2);
        }

        // When this returns null, only the internal `china.tcy` file, if any, is parsed.
        folder = SdCardUtil.getOrCreateDir("yellowpage");
        if (folder != null) {
            File[] files_array = folder.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".tcy");
                }

            });

            if (files_array != null && files_array.length > 0) {
                for (File f : files_array) {
                    files.add(f);
                }
            }
        }

        if (files != null) {
            entryList = new ArrayList(files.size()); 
            // `china.tcy` comes first, followed by the SD card files in whatever order listFiles
            // returned them.
            for (File f : (ArrayList<File>)files) {
                YellowPageEntry entry = parseEntry(f);
                if (entry != null)
                    entryList.add(entry);
            }
        }

        return entryList;
    }
}
