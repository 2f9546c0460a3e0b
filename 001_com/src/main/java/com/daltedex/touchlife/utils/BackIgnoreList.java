/*
 * Decides whether a report string starts with any prefix listed in back_ignore.txt. The prefixes
 * are read into a static list, from internal storage when a non-empty copy exists and otherwise
 * from app assets. Later calls reuse that list.
 */
package com.daltedex.touchlife.utils;

import android.content.Context;

import com.daltedex.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class BackIgnoreList {
    /**
     * Shared cache filled by loadIgnoreList; as long as it stays empty, each call reads the file
     * again.
     */
    private static ArrayList ignoreList = new ArrayList(10);
    private static final String IGNORE_FILE_NAME = "back_ignore.txt";

    public static boolean isIgnored(Context context, String report) {
        ArrayList ignoreList = loadIgnoreList(context);
        for (Object str : ignoreList) {
            // Plain prefix match: a line abc ignores the reports abc and abcdef alike.
            if (report.startsWith((String) str)) {
                return true;
            }
        }
        return false;
    }

    private static ArrayList loadIgnoreList(Context context) {
        if (ignoreList != null && ignoreList.isEmpty()) {
            InputStream is = null;
            BufferedReader br = null;
            try {
                String filePath = "CTassets/yellowpage/webpages_online/" + IGNORE_FILE_NAME;
                // The internal copy and the bundled asset share the same relative path under their
                // roots.
                File file = new File(FileUtil.getInternalDir(context, null), filePath);
                if (file.exists() && file.length() > 0) {
                    is = new FileInputStream(file);
                }
                if (is == null) {
                    is = context.getAssets().open(filePath);
                }
                if (is != null) {
                    br = new BufferedReader(new InputStreamReader(is));
                    String p;
                    while ((p = br.readLine()) != null) {
                        // Blank lines are skipped because startsWith with an empty or space-only
                        // prefix could match, and an empty one would ignore every report.
                        if (p != null && !p.trim().isEmpty()) {
                            ignoreList.add(p);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) is.close();
                    if (br != null) br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return ignoreList;
    }
}
