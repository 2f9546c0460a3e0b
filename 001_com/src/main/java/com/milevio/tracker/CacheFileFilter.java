/*
 * Lists prefixed cache files modified within the last two days, and deletes each prefixed entry
 * that fails the check while the listing runs.
 */
package com.milevio.tracker;

import com.q.report.CommonUtil2;
import com.q.report.QLog;

import java.io.File;
import java.io.FileFilter;

final class CacheFileFilter implements FileFilter {
    // Accepts cache files younger than two days; older ones are deleted.
    @Override
    public final boolean accept(final File pathname) {
        boolean accept = false;
        // Entries without the prefix are rejected but never deleted.
        if (pathname.getName().startsWith("Qcache")) {
            final long currentTimeSeconds = CommonUtil2.currentTimeSeconds();
            // lastModified is in milliseconds, so it is divided by 1000 to match the seconds
            // clock; Math.abs also accepts times up to 172800 seconds ahead of now.
            accept = (pathname.isFile() && pathname.getName().startsWith("Qcache") && Math.abs(currentTimeSeconds - pathname.lastModified() / 1000L) <= 172800L);
            if (!accept && null != pathname) {
                QLog.logDebug("overdue qtfile:" + pathname.getName() + " now:" + currentTimeSeconds);
                pathname.delete();
            }
        }
        return accept;
    }
}
