/*
 * Reads the per-package cache file that SaveInfoExec writes, on its own thread, passes the stored
 * text through UrlBase64Coder.uncompressDes, and hands the result to a new UploadService thread;
 * if the file does not exist, nothing happens.
 */
package com.jalsavan.analytics.dao;

import android.content.Context;

import com.jalsavan.analytics.common.UrlBase64Coder;
import com.jalsavan.analytics.util.UploadService;

import java.io.File;
import java.io.FileInputStream;

public class GetInfoFromFile extends Thread {

	/**
	 * Static, so every instance shares whichever context the most recent constructor call stored.
	 */
	public static Context context;

	public GetInfoFromFile(Context context) {
		GetInfoFromFile.context = context;
	}

	@Override
	public void run() {
		try {
			// This path must match the one SaveInfoExec writes to, or cached data is never found.
			File of = new File(context.getFilesDir() + "/hmt_agent_cached_" + context.getPackageName());
			if (!of.exists()) {
				return;
			}
			FileInputStream input = new FileInputStream(of);
			StringBuffer buffer = new StringBuffer();
			byte[] byte_read = new byte[4096]; // 缓冲区
			while (true) {
				int bytes_read = input.read(byte_read);
				if (bytes_read == -1)
					break;
				buffer.append(new String(byte_read, 0, bytes_read));
			}
			input.close();
			UploadService up = new UploadService(context, UrlBase64Coder.uncompressDes(buffer.toString()));
			up.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
