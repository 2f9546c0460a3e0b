/*
 * Holds a table of attribute strings keyed by a 7-character number prefix, where each entry is a
 * list of inclusive 4-digit suffix ranges. The constructor starts a thread that fills the table
 * from a gzip-compressed text file, preferring a non-empty copy in internal storage over the
 * bundled asset. getAttribute reads the table under the same lock, so a lookup made during loading
 * sees only the lines read so far.
 */
package com.daltedex.smartdialer.phoneattr;

import android.content.Context;

import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class PhoneAttrExCache {

    public static final String EX_FILE_NAME = "PhoneNumberAttrEx";

    // key: prefix, value: list of {start, end, attribute}
    public HashMap entriesByPrefix;

    public Context context;

    public PhoneAttrExCache(final Context context) {
        this.context = context;

        entriesByPrefix = new HashMap();

        // Loading runs on a plain thread so construction returns at once; the result of
        // loadEntries is only logged.
        Thread t = new Thread(new Runnable() {
            public final void run() {
                PhoneAttrExCache.this.loadEntries();
            }
        });

        t.start();
    }

    public final boolean loadEntries() {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        boolean result = false;

        try {
            File attrExDir = FileUtil2.getInternalDir(context, AttrManager.attrDirName);
            File attrExFile = new File(attrExDir, EX_FILE_NAME);
            if (attrExFile.exists() && attrExFile.length() > 0) {
                inputStream = new FileInputStream(attrExFile);
            }

            if (inputStream == null) {
                inputStream = context.getAssets().open(AttrManager.attrDirName + "/" + EX_FILE_NAME);
            }

            if (inputStream != null) {
                // Both the internal file and the bundled asset are gzip-compressed text with one
                // entry per line.
                inputStream = new GZIPInputStream(inputStream);

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    // Each line needs exactly four space-separated fields (prefix, start, end,
                    // attribute), and other lines are skipped. A '*' in the attribute stands for a
                    // space, so '1380013 0000 4999 A*B' adds the range 0 to 4999 with text 'A B'
                    // under '1380013'.
                    String[] arr = line.split(" ");
                    if (arr.length != 4) {
                        continue;
                    }

                    String prefix = arr[0];
                    String start = arr[1];
                    String end = arr[2];
                    String attribute = arr[3];

                    // The lock is taken per line, so getAttribute can run between lines instead of
                    // waiting for the whole file.
                    synchronized (this) {
                        if (entriesByPrefix.containsKey(prefix)) {
                            Object listObj = entriesByPrefix.get(prefix);
                            List list = (List) listObj;
                            list.add(new AttrRange(Integer.parseInt(start), Integer.parseInt(end), attribute.replace("*", " ")));
                        } else {
                            List list = new LinkedList();
                            list.add(new AttrRange(Integer.parseInt(start), Integer.parseInt(end), attribute.replace("*", " ")));
                            entriesByPrefix.put(prefix, list);
                        }
                    }
                }

                // True only after the whole file was read; an IO failure keeps the lines already
                // added and returns false.
                result = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (DebugLog.enabled) {
            DebugLog.error("AttrDebug", "load attr ex " + result);
        }

        return result;
    }

    /**
     * Only 14-character inputs are looked up: characters 3 to 9 form the key and the last four
     * form the suffix, so '+8613800138000' gives key '1380013' and suffix 8000. Ranges are
     * inclusive, and the first match in file order wins; with no match the result is null.
     */
    public final synchronized String getAttribute(final String number) {
        String result = null;
        if (!entriesByPrefix.isEmpty() && number.length() == 14) {
            String prefix = number.substring(3, 10);
            String suffix = number.substring(10, 14);

            if (DebugLog.enabled) {
                DebugLog.error("AttrDebug", "prefix:" + prefix + " suffix:" + suffix);
            }

            if (entriesByPrefix.containsKey(prefix)) {
                Object listObj = entriesByPrefix.get(prefix);
                List list = (List) listObj;
                int number4 = Integer.parseInt(suffix);

                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    AttrRange range = (AttrRange) iterator.next();
                    if (number4 <= range.end && number4 >= range.start) {
                        result = range.attribute;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * One inclusive suffix range together with its display text.
     */
    public final class AttrRange {

        public AttrRange(final int start, final int end, final String attribute) {
            this.start = start;
            this.end = end;
            this.attribute = attribute;
        }

        public int start;
        public int end;
        public String attribute;
    }
}
