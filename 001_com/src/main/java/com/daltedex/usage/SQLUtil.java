package com.daltedex.usage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SQLUtil {
	private static SQLiteDatabase sqLiteDatabase = null;
	private static final String TABLE_NAME = "noah_06";
	private static final int ZERO = 0;
	private static final String CREATTABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "("
			+ "id integer primary key autoincrement,"
			+ "column0 integer "
			+ ","
			+ "column1 VARCHAR(40),"
			+ "column2 VARCHAR(40),"
			+ "column3 VARCHAR(40) ,"
			+ "column4 VARCHAR(40),"
			+ "column5 VARCHAR(40))";

	private static String encode(String str) {
		return UsageRecorder.getProcessor().encodeprepare(str);
	}
	
	private static String decode(String str) {
		byte encode[] = Base64.decode(str, 8);
		return UsageRecorder.getProcessor().decodeprepare(encode);
	}
	
	public static void SQLUtilinit(Context context){
		String dir = context.getFilesDir().getPath();
		try{
			// Errors are only printed; if opening fails the handle is not replaced.
			sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dir + "/rainbow.db", null);
			sqLiteDatabase.execSQL(CREATTABLE);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void SQLUtilUninit(){
		if(sqLiteDatabase!=null&&sqLiteDatabase.isOpen())
			sqLiteDatabase.close();
	}
	
	public static void InsertData(Double lat, Double lng, String city, String address, 
			Float accuracy, boolean hastimecal) {
		long now = System.currentTimeMillis();
		long correctTime = 0;
		try{
			if(Settings.getInst().getHasTimeCalibration("correct") == 1)
				correctTime = now + Settings.getInst().getCorrectTime("correcttime");
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			// -1 marks a row without calibrated time, whether the caller asks for none or no
			// offset was applied above.
			if(!hastimecal){
				correctTime = -1;
			}
			else{
				if(correctTime == 0){
					correctTime = -1;
				}
			}
			
			// The id column receives the insert time, so a second insert in the same millisecond
			// fails on the primary key and the catch drops that row. Values go in column order:
			// time, corrected time, then encoded latitude, longitude, city, address, accuracy.
			sqLiteDatabase.execSQL(
						"insert into "+TABLE_NAME+" values(?,?,?,?,?,?,?)",
						new Object[] { now, correctTime, encode(Double.toString(lat)),encode(Double.toString(lng)), encode(city), encode(address),
								encode(Float.toString(accuracy)) });
			if (UsageRecorder.isDebugMode()) {
				Log.i("message", "insert success!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void Close() {
		try {
			if(sqLiteDatabase!=null&&sqLiteDatabase.isOpen())
				sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void Delete() {
		try {
			sqLiteDatabase.execSQL("delete from " + TABLE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each row's id string to a map of its decoded fields. Returns null when the query yields
	 * no rows. A decode or parse error stops the scan and returns the rows read so far.
	 */
	private static Map Query_helper(String str) {
		Map m = new HashMap();
		Cursor cursor = null;
		try {
			Map sm = null;
			cursor = sqLiteDatabase.rawQuery(str, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Cursor 初始位置为：第一条记录之前，
					// move* 的返回值可用于表达 查找操作是否成功，通过此返回值才能安全的访问结果集
					do {
						// Column 0 is the id, holding the insert time in milliseconds.
						long n_id = cursor.getLong(0);
						long n_corect = cursor.getLong(ZERO + 1);

						Double dlat = Double.parseDouble(decode(cursor
								.getString(ZERO + 2)));
						Double dlng = Double.parseDouble(decode(cursor
								.getString(ZERO + 3)));
						String dcty = decode(cursor.getString(ZERO + 4));
						String dadr = decode(cursor.getString(ZERO + 5));
						Float dacc = Float.parseFloat(decode(cursor
								.getString(ZERO + 6)));
						sm = new HashMap();
						sm.put("time", n_id);
						sm.put("startcorrecttime", n_corect);
						sm.put("latitude", dlat);
						sm.put("longitude", dlng);
						sm.put("address", dadr);
						sm.put("city", dcty);
						sm.put("accuracy", dacc);

						m.put(Long.toString(n_id), sm);
					} while (cursor.moveToNext());
					// 使用 Cursor 用完后，不要忘记它 close 掉。
					cursor.close();
				} else
					return null;

			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return m;
	}

	public static Map Query_All() {
		return Query_helper("select * from " + TABLE_NAME);
	}

	public static Map Query_One() {
		Map m = null;
		Map r = null;
		m = Query_helper("select * from " + TABLE_NAME +" limit 1");
		if (m == null) {
			return null;
		}
		// With limit 1 the map holds at most one entry, so the loop yields that row.
		Iterator it = m.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			r = ((Map)m.get(key));
		}
		return r;
	}
}
