/*
 * Fetches the yellow page package list from the server and turns each JSON entry into a
 * YellowPagePackage. getYellowPagePackageList returns null when network access is disabled or the
 * HTTP response is null. The URL path includes the stored sdk_data_version_code and switches to
 * the test list when ENABLE_DEBUG_SERVER is set.
 */
package com.daltedex.smartdialer.update;

import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.yellowpage.YellowPagePackage;
import com.daltedex.utils.HttpChannel2;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PackageListGetter {
    
    private static final String TAG = "PackageListGetter";
    
    /**
     * Private so the static-only class cannot be instantiated.
     */
    private PackageListGetter() {
        
    }
    
    public static YellowPagePackage[] getYellowPagePackageList() {
        if (!NetworkAccessUtil.enableNetworkAccess()) {
            return null;
        }
        int verisonCode = PrefUtil.getKeyInt("sdk_data_version_code");
        String root = "http://oem.cdn.data-service.example/data/android/default";
        String urlString = null;
        if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER")) {
            urlString = root + "/yellowpage/v" + verisonCode + "/default" + "/" + "test/packagelist";
        } else {
            urlString = root + "/yellowpage/v" + verisonCode + "/default" + "/" + "simplest/packagelist";
        }
        
        if (TLog.DBG) TLog.e(TAG, "url: " + urlString);
        String jsonArrayStr = HttpChannel2.get(urlString);
        if (jsonArrayStr == null) {
            Log.e("ContactService", "response null");
            return null; 
        }
        YellowPagePackage[] pkgs = null;
        
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            int len = jsonArray.length();
            // The array is sized from the JSON array, so an empty list returns a zero-length array
            // rather than null.
            pkgs = new YellowPagePackage[len];
            for (int i = 0; i < len; i++) {
                // Each entry must have all eight keys; getInt and getString throw on a missing
                // one, and the catches below swallow the exception.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int mainSize = jsonObject.getInt("main_size");
                int updateSize = jsonObject.getInt("update_size");
                String mainUrl = jsonObject.getString("main_url");
                String updateUrl = jsonObject.getString("update_url");
                String cityId = jsonObject.getString("city_id");
                String cityName = jsonObject.getString("city_name");
                String mainVersion = jsonObject.getString("main_version");
                String updateVersion = jsonObject.getString("update_version");
                YellowPagePackage pkg = new YellowPagePackage(cityId, cityName, mainVersion,
                                                mainUrl, mainSize,
                                                updateVersion, updateUrl, updateSize);
                pkgs[i] = pkg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // After a parse error, the result is either null (the body was not a JSON array) or the
        // array with every slot from the failing entry onward left null. Callers can therefore
        // receive either form.
        return pkgs;
    }
}
