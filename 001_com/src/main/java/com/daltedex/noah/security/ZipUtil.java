/*
 * Unpacks ZIP archives into folders and rejects any entry whose resolved path falls outside its
 * target folder. extract works in two phases: it writes each file entry into a staging folder, and
 * only if the whole archive unpacks does it rename the files into the final folder and drop the
 * staging folder. unzip writes straight into its destination, so an error part-way leaves the
 * files already written. Both rely on isInside for the path check.
 */
package com.daltedex.noah.security;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * 解压Zip文件
     *
     * @param zipFile    Zip文件
     * @param dstFolder  解压保存文件夹
     */
    public static boolean extract(File zipFile, File dstFolder, File finalFolder) {
        // A null finalFolder makes both the isInside check and the later rename resolve entry
        // names against the process working directory.
        if(dstFolder == null){
            return false;
        }
        // A plain file at the staging path is removed so the folder can be made. mkdir creates
        // only the last level, so its parent must already exist.
        if (dstFolder.exists() && dstFolder.isFile()) {
            FileUtil.delete(dstFolder);
        }
        if (!dstFolder.exists()) {
            dstFolder.mkdir();
        }
        ZipFile zip = null;
        boolean result = false;
        File[] files = null;
        File[] finalFiles = null;
        int count = 0;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<?> entries = zip.entries();
            // Sized by the entry count, which includes directories; only the first count slots,
            // one per file entry, are filled.
            files = new File[zip.size()];
            finalFiles = new File[zip.size()];
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                File file = new File(dstFolder, name);
                // Each name is checked against both folders before it is written. An entry such as
                // ../x aborts the whole extraction, and nothing is moved.
                if (!isInside(dstFolder, file) || !isInside(finalFolder, new File(finalFolder, name))) {
                    throw new ZipException("Invalid zip entry: " + name);
                }
                if (file.exists()) {
                    file.delete();
                }
                file = new File(dstFolder, name);
                File finalFile = new File(finalFolder, name);

                if (entry.isDirectory()) {
                    file.mkdir();
                } else {
                    createFolder(file.getParentFile());
                    file.createNewFile();
                    FileOutputStream output = null;
                    InputStream zi = null;
                    try {
                        output = new FileOutputStream(file);
                        zi = zip.getInputStream(entry);
                        copyFile(zi, output);

                        // Recorded only after the copy succeeds, so the move phase sees only
                        // complete files.
                        files[count] = file;
                        finalFiles[count] = finalFile;
                        count++;
                    } catch (IOException e) {
                        throw e;
                    } finally {
                        try {
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                        }
                        try {
                            if (zi != null) {
                                zi.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
            // Reached only when every entry was written. Any IOException, a rejected entry
            // included, leaves result false and the staged files in place.
            result = true;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
            }
        }
        if (result && files != null) {
            for (int i = 0; i < count; i++) {
                createFolder(finalFiles[i].getParentFile());
                // A failed rename clears result, but the loop still moves the remaining files, and
                // the staging folder goes to FileUtil.delete either way.
                result &= files[i].renameTo(finalFiles[i]);
            }
            FileUtil.delete(dstFolder);
        }
        return result;
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first. Appending
     * the separator keeps siblings out: with base /data/out, /data/out2/a fails the prefix
     * /data/out/, while /data/out/a passes. A null base stands for the working directory.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = (base == null ? new File("") : base).getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    /**
     * Recurses up to the nearest existing ancestor, then creates each missing level while
     * unwinding.
     */
    private static void createFolder(File parent) {
        if (!parent.exists()) {
            createFolder(parent.getParentFile());
        }
        parent.mkdir();
    }

    /**
     * Copies until read returns zero or end of stream. Neither stream is closed here, so the
     * caller owns both.
     */
    public static void copyFile(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int len = 0;
        while ((len = input.read(buffer)) > 0) {
            output.write(buffer, 0, len);
        }
        output.flush();
    }

    /**
     * 解压Zip文件
     *
     * @param sourceZipFilePath Zip文件路径
     * @param destDirectory     解压保存文件夹
     * @throws Exception
     */
    public static void unzip(String sourceZipFilePath, String destDirectory) throws Exception {
        File sourceZipFile = new File(sourceZipFilePath);
        File destDir = new File(destDirectory);
        if (!destDir.exists() || !destDir.isDirectory()) {
            destDir.mkdirs();
        }
        byte[] buffer = new byte[1024];
        ZipFile zipFile = new ZipFile(sourceZipFile);
        try {
            Enumeration<?> enu = zipFile.entries();
            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enu.nextElement();

                // For destDirectory out and entry a/b.txt, name is out/a/b.txt, and the cut below
                // yields the parent out/a. isInside canonicalizes the name before comparing.
                String name = destDirectory + File.separator + zipEntry.getName();
                if (!isInside(destDir, new File(name))) {
                    throw new ZipException("Invalid zip entry: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    new File(name).mkdirs();
                    continue;
                }
                int index = name.lastIndexOf(File.separator);
                String parent = "";
                if (index != -1) {
                    parent = name.substring(0, index);
                }
                File filePath = new File(parent);
                if (!filePath.exists() || !filePath.isDirectory()) {
                    filePath.mkdirs();
                }
                File fileName = new File(name);
                if (fileName.exists()) {
                    SecurityManager checker = new SecurityManager();
                    checker.checkDelete(name);
                    fileName.delete();
                }
                // Both streams close after each entry, even when the copy fails.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
                        BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry))) {
                    int read = 0;
                    while ((read = bis.read(buffer, 0, 1024)) != -1) {
                        bos.write(buffer, 0, read);
                    }
                    bos.flush();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
