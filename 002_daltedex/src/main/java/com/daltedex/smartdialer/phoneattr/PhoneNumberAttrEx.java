/*
 * Holds an extended label table that maps a seven-character number prefix to inclusive ranges of
 * four-digit suffixes, each with a label. The constructor starts loadFile on a new thread, which
 * reads a gzipped text file from internal storage, or from assets when that file is missing or
 * empty. getPhoneAttributeEx and each per-line insert lock on the instance, so a lookup made
 * during loading sees only the lines added so far. Within a prefix, ranges keep file order and the
 * first one containing the suffix wins.
 */
package com.daltedex.smartdialer.phoneattr;

import android.content.Context;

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
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class PhoneNumberAttrEx {
    public static final String PHONENUMBERATTREX = "PhoneNumberAttrEx";

    /**
     * Bounds are inclusive and compared against the last four digits of a normalized number.
     */
    public class Range {
        public int start;
        public int end;
        public String value;

        public Range(int s, int e, String v) {
            start = s;
            end = e;
            value = v;
        }
    }

    /**
     * Guarded by this object's lock.
     */
    public HashMap<String, List<Range>> map;
    public Context mContext;

    public PhoneNumberAttrEx(Context ctx) {
        mContext = ctx;
        map = new HashMap<String, List<Range>>();

        // The constructor returns before loading ends; no handle to the thread is kept, and the
        // result of loadFile is only logged.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadFile();
            }
        });
        thread.start();
    }

    public boolean loadFile() {
        boolean success = false;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            File internalFolder = FileUtil.getInternalDir(mContext, AttrManager.DALTEDEX_PHONEATTR_DIR_NAME);
            File imgFile = new File(internalFolder, PhoneNumberAttrEx.PHONENUMBERATTREX);
            if (imgFile.exists() && imgFile.length() > 0) {
                is = new FileInputStream(imgFile);
            }
            if (is == null) {
                is = mContext.getAssets()
                        .open(AttrManager.DALTEDEX_PHONEATTR_DIR_NAME + "/" + PhoneNumberAttrEx.PHONENUMBERATTREX);
            }

            if (is != null) {
                // Gzipped lines: "<prefix> <start> <end> <value>", '*' stands for a space in value
                is = new GZIPInputStream(is);
                reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    String[] splits = line.split(" ");
                    // Lines without exactly four fields are skipped; because fields are split on
                    // spaces, a space inside a value is written as '*'.
                    if (splits.length != 4)
                        continue;

                    String key = splits[0];
                    String start = splits[1];
                    String end = splits[2];
                    String value = splits[3];
                    // The lock is taken per line, not for the whole file, so lookups can run
                    // between inserts.
                    synchronized (this) {
                        if (map.containsKey(key)) {
                            map.get(key).add(new Range(Integer.parseInt(start), Integer.parseInt(end),
                                    value.replace("*", " ")));
                        } else {
                            List<Range> list = new LinkedList<Range>();
                            list.add(new Range(Integer.parseInt(start), Integer.parseInt(end), value.replace("*", " ")));
                            map.put(key, list);
                        }
                    }
                }
                success = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the gzip stream also closes the file or asset stream it wraps.
                if (null != is) {
                    is.close();
                }
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (TLog.DBG) {
            TLog.e("nick", "load attr ex " + success);
        }
        return success;
    }

    public synchronized String getPhoneAttributeEx(String normalizedNumber) {
        // Only 14-character input is looked up; e.g. "+8613812345678" gives the prefix "1381234"
        // and the suffix "5678", read as 5678. Any other length, or an empty map, returns null.
        if (!map.isEmpty() && normalizedNumber.length() == 14) {
            String prefix = normalizedNumber.substring(3, 10);
            String suffix = normalizedNumber.substring(10, 14);
            if (TLog.DBG) {
                TLog.e("nick", "prefix:" + prefix + " suffix:" + suffix);
            }

            if (map.containsKey(prefix)) {
                List<Range> ranges = map.get(prefix);
                int i = Integer.parseInt(suffix);
                for (Range range : ranges) {
                    if (i <= range.end && i >= range.start) {
                        return range.value;
                    }
                }
            }
        }
        return null;
    }
}
