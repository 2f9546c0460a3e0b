package com.daltedex.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * File and stream helpers. The internal dir is the app's private files dir; the SDK keeps its
 * data there under the same relative paths as in its assets (CTassets/...).
 */
public final class FileUtil {
    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * The internal root dir, or the sub dir under it (made if missing) when sub is not null.
     */
    public static File getInternalDir(Context context, String sub) {
        File root = context.getFilesDir();
        if (sub == null) {
            return root;
        }
        File dir = new File(root, sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Reads the whole stream as UTF-8 text, gunzipping it first when gzip is set.
     */
    public static String readFromStream(InputStream in, boolean gzip) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyFile(gzip ? new GZIPInputStream(in) : in, out);
        return out.toString("UTF-8");
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = to.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copyFile(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile " + from + ": " + e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Copies what the dir from holds into the dir to, keeping the tree and replacing files that
     * stand in both.
     */
    public static boolean copyFileDir(String from, String to) {
        File src = new File(from);
        if (!src.isDirectory()) {
            return false;
        }
        File dst = new File(to);
        dst.mkdirs();
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            File target = new File(dst, child.getName());
            boolean ok = child.isDirectory()
                    ? copyFileDir(child.getAbsolutePath(), target.getAbsolutePath())
                    : copyFile(child, target);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** Deletes the file or the dir with all it holds. */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * Copies the asset assetDir/fileName to destDir/fileName.
     */
    public static boolean copyAssetsData(AssetManager assets, String fileName, String assetDir, String destDir) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(assetDir + "/" + fileName);
            File dest = new File(destDir, fileName);
            dest.getParentFile().mkdirs();
            out = new FileOutputStream(dest);
            copyFile(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyAssetsData " + assetDir + "/" + fileName + ": " + e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static boolean copyAssetsDir(AssetManager assets, String assetDir, String destRoot) {
        return copyAssetsDir(assets, assetDir, destRoot, null);
    }

    /**
     * Copies the asset tree assetDir to destRoot/assetDir, leaving out the sub dirs named skip.
     */
    public static boolean copyAssetsDir(AssetManager assets, String assetDir, String destRoot, String skip) {
        try {
            String[] names = assets.list(assetDir);
            if (names == null || names.length == 0) {
                // a file, not a dir
                return copyAssetsData(assets, new File(assetDir).getName(),
                        new File(assetDir).getParent(), new File(destRoot, assetDir).getParent());
            }
            new File(destRoot, assetDir).mkdirs();
            for (String name : names) {
                if (name.equals(skip)) {
                    continue;
                }
                if (!copyAssetsDir(assets, assetDir + "/" + name, destRoot, skip)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyAssetsDir " + assetDir + ": " + e);
            return false;
        }
    }

    public static void saveSerializable(String path, Object object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(object);
        } catch (IOException e) {
            Log.e(TAG, "saveSerializable " + path + ": " + e);
        } finally {
            close(out);
        }
    }

    /** The object saved at path, or null when there is none or it cannot be read. */
    public static Object loadSerializable(String path) {
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(path);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "loadSerializable " + path + ": " + e);
            return null;
        } finally {
            close(in);
            close(fileIn);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }
}
