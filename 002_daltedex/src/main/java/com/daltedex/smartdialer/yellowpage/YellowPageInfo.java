/*
 * Describes one downloaded yellow-page data set: its id, name, type and versions, the engine
 * handle that YellowPageManager assigns when it opens the set, and the set's size on disk. getSize
 * returns 0 until countSize has run; countSize adds up the files whose names are the id followed
 * by each of YellowPageManager's data suffixes.
 */
package com.daltedex.smartdialer.yellowpage;

import android.text.TextUtils;

import com.daltedex.utils.SDCardUtil;

import java.io.File;

public class YellowPageInfo {

    public final String id;

    public final String name;

    public final int type;

    public final int baseVersion;

    public final int curVersion;

    /**
     * Set by YellowPageManager.openInfo from the engine's createYellowPage result, and read when
     * closing or scoping the set; it stays 0 until then.
     */
    public int engineId;
    /**
     * Size in kilobytes, written only by countSize.
     */
    private int mainSize;

    private boolean isCompatible;

    public YellowPageInfo(String id, String name, int type, int baseVersion,
            int curVersion, boolean isCompatible) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.baseVersion = baseVersion;
        this.curVersion = curVersion;
        this.isCompatible = isCompatible;
    }

    public boolean isCompatible() {
        return isCompatible;
    }

    public void setCompatible(boolean isCompatible) {
        this.isCompatible = isCompatible;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null && o instanceof YellowPageInfo) {
            YellowPageInfo info = (YellowPageInfo) o;
            // Equality uses only the id, so two infos with the same id but different versions are
            // equal.
            ret = this.id.equals(info.id);
        }

        return ret;
    }

    public void countSize(String chinaDataPath) {
        // A running total in bytes; the final shift cuts it to whole kilobytes, so 5000 bytes
        // gives 4.
        int size = 0;
        for (int i = 0; i < YellowPageManager.MAX_FILE_COUNT; ++i) {
            String filename = this.id + YellowPageManager.DATA_POSTFIX[i];
            File f = null;
            // Region ids are matched as substrings and read from chinaDataPath; an empty path
            // returns at once and leaves mainSize at its old value.
            if (id.contains(YellowPageManager.CHINA_ID) || id.contains(YellowPageManager.TAIWAN_ID)
                    || id.contains(YellowPageManager.HONGKONG_ID)) {
                if (TextUtils.isEmpty(chinaDataPath)) {
                    return;
                }
                File chinaFolder = new File(chinaDataPath);
                f = new File(chinaFolder, filename);
                if (f.exists()) {
                    size += f.length();
                }
            } else {
                File folder = SDCardUtil.getCustomDir(YellowPageManager.FILE_FOLDER);
                // If there is no SD-card folder, the suffix is skipped and the loop goes on with
                // the next one.
                if (folder == null) {
                    continue;
                }
                f = new File(folder, filename);
                if (f.exists()) {
                    size += f.length();
                }
            }
        }
        // Bytes to kilobytes.
        mainSize = size >> 10;
    }

    public int getSize() {
        return mainSize;
    }
}
