/*
 * Wraps one process-wide SharedPreferences handle: init opens a named private preference file into
 * a static field, reset clears it, and every read, write and removal goes through that field. Each
 * accessor checks the field first. When it is null, the accessor logs and returns a fixed fallback
 * (-1, false, "" or null) or skips the write, so init must run before values are trusted. The
 * read* methods supply a per-key default from DefaultValues, putAllIfAbsent seeds keys missing
 * from the file, and getAuthToken pulls one field out of a stored cookie string. Writes use apply,
 * which updates the in-memory copy at once and saves to disk in the background.
 */
package com.daltedex.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public final class PrefUtil {
	
	
	private static final String TAG = "PrefUtil";
	
    /**
     * Every method shares this field; it is null until init gets a non-null context, and again
     * after reset.
     */
    private static SharedPreferences prefs = null;

    private PrefUtil() {
        // Prevent initialization
    }

    /**
     * Callers can use this to tell a genuinely stored -1 or false apart from the fallback returned
     * before init.
     */
    public static boolean isReady() {
        if( prefs != null ) {
            return true;
        }
        return false;
    }
    

    /**
     * Class Initialization
     *
     * @param c
     * @param prefName
     */
    public static void init(Context c, String prefName, int mode) {

       // A null context leaves prefs as it was, so an earlier handle, or null, stays in effect.
       if (c == null){
    	   
    	   Log.e( TAG, "context is null" );
    	   
    	   return;
    	   
       }
       
       // Calling init again with another name redirects all later reads and writes to that file.
       // getSharedPreferences hands back the same instance for the same name within a process.
       prefs = c.getSharedPreferences( prefName, Context.MODE_PRIVATE );
       
       
    }

    /**
     * 获取当前pref
     */
    public static SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Reset
     */
    public static void reset() {
        // After this, reads return their fallbacks and writes are dropped until init runs again.
        prefs = null;
    }


    /**
     * Writes a default only for keys the file lacks: with a map of A=5 and a stored A=3, A stays
     * 3. Values that are not Integer, Boolean, Long or String, such as a Float, are skipped, and
     * each written entry gets its own apply.
     */
    public static void putAllIfAbsent(Map<String, Object> defaults) {
    	
        if( defaults == null ) {
        	Log.e(TAG, "map null");
        	return;
        }

        for( Map.Entry<String, Object> entry : defaults.entrySet() ) {
        	
        	
            String strKey = entry.getKey();
            Object defValue = entry.getValue();

            boolean bExist = false;

            // If prefs is null, bExist stays false, so every entry reaches a put*2 call, which
            // then logs or does nothing.
            if(prefs != null){
            	
            	bExist = prefs.contains(strKey);
            }
            else{
            	Log.e(TAG, "sPref null");
            }

            if( !bExist ) {
            	
                // The boxed type picks the setter. A map value of 5 (Integer) is stored as an int,
                // and a later getLong on that key throws ClassCastException, so 5L is needed for a
                // long.
                if( defValue instanceof Integer ) {
                    putInt2(strKey, (Integer) defValue);
                    
                } else if( defValue instanceof Boolean ) {
                	
                    putBoolean2(strKey, (Boolean) defValue);
                    
                } else if( defValue instanceof Long ) {
                    putLong2(strKey, (Long) defValue);
                    
                } else if( defValue instanceof String ) {
                    
                    putString2(strKey, (String) defValue);
                }
            }
        }
        
        
    }

    /**
     * The default comes from DefaultValues, or -1 when it has none; with no stored value and a
     * registered default of 3, the result is 3. The cast to Integer throws ClassCastException if
     * the registered default is another type.
     */
    public static int readInt(String key) {

    	 if(prefs == null){
         	
         	Log.e(TAG, "sPref null");
         	return -1;
         }
	    Object defaultObject = DefaultValues.get(key);
	    int defaultValue = -1;
	    if (defaultObject != null) {
	        defaultValue = (Integer)defaultObject;
	    }
	    return getInt(key, defaultValue);
    }

    public static boolean readBoolean(String key) {
        
    	 if(prefs == null){
         	Log.e(TAG, "sPref null");
         	return false;
         }
	    
    	Object defaultObject = DefaultValues.get(key);
	    boolean defaultValue = false;
	    if (defaultObject != null) {
	        defaultValue = (Boolean)defaultObject;
	    }
	    return getBoolean(key, defaultValue);
    }

    /**
     * Unlike getString, which gives "" when prefs is null, this returns null in that case, and
     * that null is what getAuthToken's check catches.
     */
    public static String readString(String key) {
       	
    	 if(prefs == null){
        	
        	Log.e(TAG, "sPref null");
        	return null;
        }
    	
	    Object defaultObject = DefaultValues.get(key);
	    String defaultValue = "";
	    
	    if (defaultObject != null) {
	        defaultValue = (String)defaultObject;
	    }

	    return getString(key, defaultValue);
    }

    /**
     * The cast to Long means a default registered as Integer throws ClassCastException. With no
     * stored value and no default, the result is -1.
     */
    public static long readLong(String key) {
        
    	if(prefs == null){
        	Log.e(TAG, "sPref null");
        	return -1;
        }
	    Object defaultObject = DefaultValues.get(key);
	    long defaultValue = -1;
	    if (defaultObject != null) {
	        defaultValue = (Long)defaultObject;
	    }
	    return getLong(key, defaultValue);

    }

    /**
     * With prefs null, the fallback is -1 rather than defValue, so getInt(k, 0) before init
     * returns -1.
     */
    public static int getInt(String key, int defValue){
    	
    	if(prefs != null){
    		
    		return prefs.getInt(key, defValue);
    	}
    	else{
    		
    		Log.e( TAG, "sPref null" );
    		
    		return -1;
    		
    	}
    	
    }
    
    public static boolean getBoolean(String key, boolean defValue){
    	
    	if(prefs != null){
    	
    		return prefs.getBoolean(key, defValue);
    	}
    	else{
    		
    		Log.e( TAG, "sPref null" );
    		
    		return false;
    	}
    	
    }
    
    /**
     * Before init this returns "" whatever defValue is.
     */
    public static String getString(String key, String defValue){
    	
    	if(prefs != null){
    	 
    		return prefs.getString(key, defValue);
    	}    
     	else{
     		
     		Log.e( TAG, "sPref null" );
     		
     		return "";
     	} 	
    	
    }
    
    public static long getLong(String key, long defValue){
    	
    	if(prefs != null){
    	 
    		return prefs.getLong(key, defValue);
    	}    
     	else{
     		
     		Log.e( TAG, "sPref null" );
     		
     		return -1;
     	}    	
    }
    
    /**
     * apply returns without waiting for disk, and a value written here is visible to reads at
     * once.
     */
    public static void putInt2(String key, int value){
    	
    	 if( prefs != null ) {
    		
    		SharedPreferences.Editor edit;
			(edit = prefs.edit()).putInt(key, value);
			
			edit.apply();
    		
    	 }
    	 else {

    		 Log.e(TAG, "sPref null" );
    	 }
    	 
    }
    
    public static void putBoolean2(String key, boolean value){
	
		 if( prefs != null ) {
			
			SharedPreferences.Editor edit;
			(edit = prefs.edit()).putBoolean(key, value);
			
			edit.apply();
			
		 }
		 else {

			 Log.e(TAG, "sPref null" );
		 }
	
	}
	
	public static void putString2(String key, String value){
		
		 if( prefs != null ) {
			
			SharedPreferences.Editor edit;
			(edit = prefs.edit()).putString(key, value);
			
			edit.apply();
			
		 }
		 else {

			 Log.e(TAG, "sPref null" );
		 }
	}

	/**
	 * When prefs is null, the value is dropped with no log line, unlike the other setters.
	 */
	public static void putLong2(String key, long value){
		
		 if( prefs != null ) {
			
			SharedPreferences.Editor edit;
			(edit = prefs.edit()).putLong(key, value);
			
			edit.apply();		
		 }
		 
	}
	
	/**
	 * Removing a key makes the read* methods fall back to its DefaultValues entry again.
	 */
	public static void remove2(String key){
		
		
		 if( prefs != null ) {
			
			SharedPreferences.Editor edit;
			(edit = prefs.edit()).remove(key);
			
			edit.apply();
			
		 }
		 else {
			 
			 Log.e(TAG, "sPref null" );
		 }
		
	}
	
	
	private static boolean contains(String key){
		
		if( prefs != null ) {
		
			return prefs.contains(key);
			
		}
		else{
			
			Log.e(TAG, "sPref null");
			return false;
		}
		
		
	}

    /**
     * 账户验证
     */

    public static String getAuthToken() {
        // readString gives null only when prefs is unset. A missing key yields its default or "",
        // which the indexOf check below turns into "".
        String cookie = PrefUtil.readString(PrefKeys.phone_service_cookie);
        if (cookie == null) {
            return "";
        }

        String prefix = "auth_token=";
        int start = cookie.indexOf(prefix);
        if (start < 0) {
            return "";
        }

        // For "uid=7; auth_token=abc; path=/", start moves past the 11-character prefix to "abc"
        // and end stops at the next ";", so the result is "abc". With no later ";", the token runs
        // to the end of the string.
        start = start + prefix.length();
        int end = cookie.indexOf(";", start);
        if (end < 0) {
            end = cookie.length();
        }

        return cookie.substring(start, end);
    }

}
