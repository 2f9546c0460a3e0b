/*
 * Manages yellow-page city data: the constructor seeds a base china.tcy from the app assets, and
 * getYellowPagePackages supplies the remote package list from the network or from a serialized
 * cache in internal storage. hasYPDataUpdate compares that list with the cities YellowPageManager
 * reports as downloaded, using getCorrectUpdateUrl, to decide whether a newer full or incremental
 * package exists for one city. readLocalCities gathers .tcy files from internal storage and the SD
 * card, and parseFile turns each JSON file into a YellowPageInfo.
 */
package com.daltedex.smartdialer.yellowpage;

import android.content.Context;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.update.PackageListGetter;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.SDCardUtil;
import com.daltedex.utils.debug.TLog;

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

public class YellowPageUpdate {
	private static final String YP_ID = "id";
	private static final String YP_NAME = "name";

	private static final String YP_NAME_LOCALE = "name_locale";

	private static final String YP_TYPE = "type";
	private static final String YP_BASE_VERSION = "base_version";
	private static final String YP_CUREENT_VERSION = "cur_version";
	private static final String YP_COMPATIBLE = "compatible";
	
	/**
	 * A city file's compatible value must equal this exact string for its YellowPageInfo to be
	 * flagged compatible.
	 */
	private static final String YP_TARGET_VERSION = "4.5.0";
	private static final String PACKAGE_LIST_HK = "package_list_hk.cache";
	private static final String PACKAGE_LIST_TW = "package_list_tw.cache";
	private static final String PACKAGE_LIST = "package_list.cache";

	private Context mContext;
	public YellowPageUpdate(Context context){
		mContext = context;
		String chinaTcyName = "china.tcy";
		File dir = FileUtil.getInternalDir(context, "CTassets/base");
		File chinaTcy = new File(dir, chinaTcyName);
		// The asset is copied only when the file is missing, so an existing base china.tcy is
		// never overwritten here.
		if(!chinaTcy.exists()){
			FileUtil.copyAssetsData(context.getAssets(), chinaTcyName, "CTassets/base", dir.getAbsolutePath());
		}
		
	}
	
	/**
	 * Gives false when the package list is null or empty, when no cities are downloaded, or when
	 * the city is not in both lists.
	 */
	public boolean hasYPDataUpdate(String cityId){
		YellowPagePackage[] yellowPageList = getYellowPagePackages(false);
		if(yellowPageList != null && yellowPageList.length != 0){
			ArrayList<YellowPageInfo> localCityList = YellowPageManager.getInstance().getDownloadedCities();
			if(localCityList != null && localCityList.size() > 0){
				UpdateStatus updateStatus;
				for(YellowPagePackage item : yellowPageList){
					if(item.cityId.equals(cityId)){
						updateStatus = getCorrectUpdateUrl(item,localCityList);
						if(updateStatus != null 
								&& updateStatus.meUrl != null){
							return true;
						}
					}
				}
			} 
		} 
		return false;
	}
	
	public static class UpdateStatus{
		private String meUrl = null;
	}
	
	/**
	 * A newer main version wins first. Example: local base 3, cur 5. Remote main 4 returns
	 * mainUrl. Remote main 3 with update 6 returns updateUrl. Remote main 3 with update 5 returns
	 * a status whose URL is null. An empty URL string also counts as no update. Returns null when
	 * the city is not downloaded.
	 */
	private UpdateStatus getCorrectUpdateUrl(YellowPagePackage remoteItem, ArrayList<YellowPageInfo> localCityInfoList){
		if(remoteItem == null){
			return null;
		}
		for(YellowPageInfo localItem : localCityInfoList){
			if(localItem.id.equals(remoteItem.cityId)){
				if(remoteItem.mainVersion > localItem.baseVersion && remoteItem.mainUrl.length() > 0){
					UpdateStatus ret = new UpdateStatus();
					ret.meUrl = remoteItem.mainUrl;
					return ret;
				}
				if(remoteItem.mainVersion == localItem.baseVersion && remoteItem.updateVersion > localItem.curVersion
						&& remoteItem.updateUrl.length() > 0){
					UpdateStatus ret = new UpdateStatus();
					ret.meUrl = remoteItem.updateUrl;
					return ret;
				}
				UpdateStatus ret = new UpdateStatus();
				ret.meUrl = null;
				return ret;
			}
		}
		return null;
	}
	/**
	 * With forceCheckRemote the network result is used and cached, but if it is null the cache
	 * file is read instead and not rewritten. Without it, the cache is tried first and the network
	 * is consulted only when the cache is absent, unreadable or empty. Returns null if both
	 * sources fail.
	 */
	public YellowPagePackage[] getYellowPagePackages(boolean forceCheckRemote){
		YellowPagePackage[] pkgs = null;
		boolean getFromNet = false;
		
		if(forceCheckRemote){
			if(TLog.DBG)TLog.e("nick","pkglist force net");
			pkgs = PackageListGetter.getYellowPagePackageList();
			getFromNet = true;
		}
		
		File dir = FileUtil.getInternalDir(mContext, "CTassets/yellowpage");
		
		String pkglist = null;
		// Each country ISO keeps its own cache file: HK and TW get dedicated names, and every
		// other value, including null, shares the default one.
		String iso = PrefUtil.getKeyString("COUNTRY_ISO");
		if(iso != null && iso.equals("HK")){
			pkglist = PACKAGE_LIST_HK;
		}else if(iso != null && iso.equals("TW")){
			pkglist = PACKAGE_LIST_TW;
		}else{
			pkglist = PACKAGE_LIST;
		}
		
		File file = new File(dir, pkglist);
		if(pkgs == null && file.exists()){
			if(TLog.DBG)TLog.e("nick","pkglist data/data");
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try{
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				// Any read or cast failure below leaves pkgs null, which lets the network fallback
				// further down run when forceCheckRemote is false.
				pkgs = (YellowPagePackage[])ois.readObject();
				getFromNet = false;
			}catch (FileNotFoundException e) {
				if(TLog.DBG) e.printStackTrace();
			}catch (StreamCorruptedException e) {
				if(TLog.DBG) e.printStackTrace();
			}catch (IOException e) {
				if(TLog.DBG) e.printStackTrace();
			}catch (ClassNotFoundException e) {
				if(TLog.DBG) e.printStackTrace();
			}finally{
				try {
					if(fis != null){
						fis.close();
					}
					if(ois != null){
						ois.close();
					}
				} catch (IOException e) {
					if(TLog.DBG) e.printStackTrace();
				}
			}
		}
		
		// An empty cached array is treated like a missing cache and triggers a network fetch.
		if((pkgs == null || pkgs.length == 0) && !forceCheckRemote){
			if(TLog.DBG)TLog.e("nick","pkglist still net");
			pkgs = PackageListGetter.getYellowPagePackageList();
			getFromNet = true;
		}
		
		// cache the list fetched from the network
		if(pkgs != null && getFromNet){
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try{
				if(!file.exists()){
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);
				// FileOutputStream truncates the file, so the whole array replaces the previous
				// cache contents.
				oos.writeObject(pkgs);
				oos.flush();
			}catch (IOException e) {
				if(TLog.DBG) e.printStackTrace();
			}finally{
				try {
					if(fos != null){
						fos.close();
					}
					if(oos != null){
						oos.close();
					}
				} catch (IOException e) {
					if(TLog.DBG) e.printStackTrace();
				}
			}
		}
		
		return pkgs;
	}
	
	/**
	 * Returns null when the file is missing or empty, or when the JSON lacks a required key or
	 * holds the wrong type for it, because getString and getInt throw JSONException. The bytes are
	 * decoded with the platform default charset.
	 */
	private YellowPageInfo parseFile(File f){
		if(TLog.DBG)TLog.e("nick","parseFile filename:%s", f.getName());
		YellowPageInfo ret = null;
		InputStream fis = null;
		ByteArrayOutputStream baos = null;
		try {
			if(f.exists() && f.length() > 0){
				fis = new FileInputStream(f);
			}
			else{
				Log.e("nick", "file.exists(): " + f.exists());
				Log.e("nick", "file.length(): " + f.length());
			}
			if(fis != null){
				baos = new ByteArrayOutputStream();
				FileUtil.copyFile(fis, baos);
				String jsonString = new String(baos.toByteArray()); 
				JSONObject yp = new JSONObject(jsonString);

				String id = yp.getString(YP_ID);
				String name = yp.getString(YP_NAME);
				
				// det name_locale
				if(yp.has(YP_NAME_LOCALE)){
					// The display name is chosen in this order: the "zh-CN" entry, then the entry
					// for the device language code such as "en", then the plain name.
					JSONObject locale = yp.getJSONObject(YP_NAME_LOCALE);
					Locale defaultLocale = Locale.getDefault();
					String key = "zh-CN";
					String localeName = null;
					if(locale.has(key)){
						localeName = locale.getString(key);
					}
					else{
						key = defaultLocale.getLanguage();
						if(locale.has(key)){
							localeName = locale.getString(key);
						}
					}

					if(localeName != null){
						name = localeName;
					}
				}
				
				int type = yp.getInt(YP_TYPE);
				int baseVersion = yp.getInt(YP_BASE_VERSION);
				int curVersion = yp.getInt(YP_CUREENT_VERSION);
				String compatible = yp.getString(YP_COMPATIBLE);

				// The stored compatible value is reduced to a boolean by exact comparison with
				// YP_TARGET_VERSION.
				ret = new YellowPageInfo(id, name,type, baseVersion, curVersion, compatible.equals(YP_TARGET_VERSION));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(baos != null){
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	/**
	 * china.tcy comes first in the result, taken from the update directory when present and
	 * otherwise from the preinstalled base copy. SD card files follow, and files that fail to
	 * parse are dropped.
	 */
	public ArrayList<YellowPageInfo> readLocalCities(){
		ArrayList<File> citiesFD = new ArrayList<File>();
		ArrayList<YellowPageInfo> cities = new ArrayList<YellowPageInfo>();

		//读取升级内部城市包
		File updateCityDir = FileUtil.getInternalDir(mContext, "CTassets/city");
		File preinstallCityDir = FileUtil.getInternalDir(mContext, "CTassets/base");
		File updateChinaTcy = new File(updateCityDir, "china.tcy");
		File preinstallChinaTcy = new File(preinstallCityDir, "china.tcy");
		
		if(updateChinaTcy.exists()){
			citiesFD.add(updateChinaTcy);
		}else if(preinstallChinaTcy.exists()){
			citiesFD.add(preinstallChinaTcy);
		}
		
		//读取SDCard中的城市文件
		File cityDir = SDCardUtil.getCustomDir("yellowpage");
		// When no SD card directory is available, only internal files are read.
		if(cityDir != null){
			File[] cityFiles = cityDir.listFiles(new FileFilter() {	
				@Override
				public boolean accept(File pathname) {
					return (pathname.getName().endsWith(".tcy"));
				}
			});
			// listFiles returns null when the directory cannot be listed, so that case adds
			// nothing.
			if(cityFiles != null && cityFiles.length>0){
				for(File f : cityFiles){
					citiesFD.add(f);
				}
			}
		}
		//添加到列表中
		cities = new ArrayList<YellowPageInfo>(citiesFD.size());
		for (File fd : citiesFD){
			YellowPageInfo info = parseFile(fd);
			if (info != null)
				cities.add(info);
		}
		
		return cities;
	}
}
