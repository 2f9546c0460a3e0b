/*
 * Extracts every entry of a zip archive into a target directory and skips any entry whose name
 * resolves outside it. For each entry, an existing file at its path is deleted first. The entry
 * then becomes a directory, or a new file filled by FileUtil.copyFile from the entry's stream. The
 * result is false if any entry was skipped or if a zip or I/O error stopped the loop, and files
 * written before the error stay on disk. extractZipToDir differs from extractZip only in taking a
 * String path and not requiring it to exist.
 */
package com.daltedex.utils;

import com.daltedex.utils.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ZipCompressor {

    private static final String TAG = "ZipCompressor";

    private ZipCompressor() {
    }

    private static boolean extractZipToDir(File srcZipFile, String destDir) {
        if (destDir == null) {
            return false;
        }
        boolean result = true;
        FileOutputStream fos = null;
        InputStream is = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcZipFile);
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String fileName = entry.getName();
                // A skipped entry marks the result false, but the loop continues with the next
                // entry.
                if (!isInsideDir(new File(destDir), new File(destDir, fileName))) {
                    DebugLog.warn(TAG, "skip entry " + fileName + " outside " + destDir);
                    result = false;
                    continue;
                }
                File deleleFile = new File(destDir, fileName);
                // A failed delete, such as one on a non-empty directory, is only logged.
                if (deleleFile.exists() && !deleleFile.delete()) {
                    DebugLog.warn(TAG, "delete file " + deleleFile + " error.");
                }

                File destFile = new File(destDir, fileName);
                // A directory entry creates just that one level; a failure is only logged.
                if (entry.isDirectory()) {
                    if (!destFile.mkdir()) {
                        DebugLog.warn(TAG, "mkdir file " + destFile + " error.");
                    }
                    continue;
                }
                // Parents are created first because an archive need not list directory entries
                // before the files inside them.
                ensureDirectory(destFile.getParentFile());
                if (!destFile.createNewFile()) {
                    DebugLog.warn(TAG, "createNewFile " + destFile + " error.");
                }
                // The previous entry's streams are closed before new ones open, so at most one
                // pair is open at a time; the finally block closes the last pair.
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                fos = new FileOutputStream(destFile);
                is = zipFile.getInputStream(entry);
                FileUtil.copyFile(is, fos);
            }
        } catch (ZipException e) {
            // Any zip or I/O error ends the whole extraction, not just the current entry.
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }

                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean extractZip(File srcZipFile, File destDir) {
        // The target directory must already exist.
        if (destDir == null || !destDir.exists()) {
            return false;
        }
        boolean result = true;
        FileOutputStream fos = null;
        InputStream is = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcZipFile);
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String fileName = entry.getName();
                if (!isInsideDir(destDir, new File(destDir, fileName))) {
                    DebugLog.warn(TAG, "skip entry " + fileName + " outside " + destDir);
                    result = false;
                    continue;
                }
                File deleleFile = new File(destDir, fileName);
                if (deleleFile.exists() && !deleleFile.delete()) {
                    DebugLog.warn(TAG, "delete file " + deleleFile + " error");
                }
                File destFile = new File(destDir, fileName);
                if (entry.isDirectory()) {
                    if (!destFile.mkdir()) {
                        DebugLog.warn(TAG, "mkdir " + destFile + " error.");
                    }
                    continue;
                }
                ensureDirectory(destFile.getParentFile());
                if (!destFile.createNewFile()) {
                    DebugLog.warn(TAG, "createNewFile " + destFile + " error.");
                }
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                fos = new FileOutputStream(destFile);
                is = zipFile.getInputStream(entry);
                FileUtil.copyFile(is, fos);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** The 002 callers' name for extractZip. */
    public static boolean extract(File srcZipFile, File destDir) {
        return extractZip(srcZipFile, destDir);
    }

    /**
     * Canonical paths resolve "..", and the appended separator stops a sibling from passing. For
     * example, dir /data/out and entry "../out2/a" give /data/out2/a, which does not start with
     * "/data/out/" and is rejected.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * Recurses up to the first existing ancestor and then creates each level on the way back.
     * mkdir also returns false for a directory that already exists, and in that case the warning
     * is logged with no other effect.
     */
    private static void ensureDirectory(File dir) {
        if (!dir.exists()) {
            ensureDirectory(dir.getParentFile());
        }

        if (!dir.mkdir()) {
            DebugLog.warn(TAG, "mkdir " + dir + " error.");
        }
    }
}
