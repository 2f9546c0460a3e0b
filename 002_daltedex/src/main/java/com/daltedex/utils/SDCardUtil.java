/*
 * Resolves directories on external storage and in the app's private files area, creating them on
 * demand. It returns null when storage is not mounted, the name is empty or creation fails.
 */
package com.daltedex.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public final class SDCardUtil {
	private static final int UNIT = 1024;

	private SDCardUtil() {
	}

	public static File getRootDir() {
		if (isExternalStorageWritable()) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public static long getFreeSize() {
		if (isExternalStorageWritable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// The result is in kilobytes: a 4096-byte block size with 1000 free blocks gives
			// 4096000 / 1024 = 4000.
			return blockSize * availableBlocks / UNIT;
		}

		return 0;
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Places dirname under DalteDex/ on external storage. An existing directory is returned as is,
	 * and a new one only if mkdirs succeeds.
	 */
	public static File getCustomDir(String dirname) {
		if (TextUtils.isEmpty(dirname)) {
			return null;
		}
		if (isExternalStorageWritable()) {
			File rootdir = Environment.getExternalStorageDirectory();
			File customdir = new File(rootdir, ("DalteDex/" + dirname));
			if (!customdir.exists()) {
				boolean result = customdir.mkdirs();
				return (result ? customdir : null);
			}
			return customdir;
		}
		return null;
	}

	/**
	 * Works like getCustomDir but under the app's internal files directory, with no mount check.
	 */
	public static File getFilesDir(Context ctx, String dirname) {
		if (TextUtils.isEmpty(dirname)) {
			return null;
		}
		File rootdir = ctx.getFilesDir();
		File customdir = new File(rootdir, dirname);
		if (!customdir.exists()) {
			boolean result = customdir.mkdirs();
			return (result ? customdir : null);
		}
		return customdir;
	}
}
