/*
 * Writes log output to a file found through LogFileUtil using an appending buffered writer, and
 * switches to a new cache file once the current file grows past the configured size. getWriter
 * must run before checkRecover because checkRecover builds a File from the path getWriter stores;
 * with that path still null, new File throws NullPointerException. Each getWriter call resolves
 * the path again and opens a fresh writer.
 */
package com.daltedex.utils.debug.write;

import android.content.Context;
import android.util.Log;

import com.daltedex.utils.debug.LogFileUtil;
import com.daltedex.utils.debug.LogProcessor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class DefaultWriteStrategy implements IWriteStrategy {

    private final String TAG = LogProcessor.class.getSimpleName();
    public Context context;
    /**
     * Size limit in bytes compared with File.length(); with 0, any non-empty file triggers a
     * reset.
     */
    private long fileMaxSize = 0L;
    private Writer defaultWriter = null;
    private String logWriteFilePath = null;

    public DefaultWriteStrategy(Context context, long maxSize) {
        this.context = context.getApplicationContext();
        this.fileMaxSize = maxSize;
    }

    private void makeWriter() {
        try {
            // Opens in append mode with a 2048-char buffer; on IOException defaultWriter keeps
            // whatever value it held before.
            defaultWriter = new BufferedWriter(new FileWriter(logWriteFilePath, true), 2048);
            Log.i(TAG, "log forward to path with configer ： " + logWriteFilePath);
        } catch (IOException e) {
            Log.e(TAG, "IWriteStrategy not initalized :" + e.getMessage());
        }
    }

    @Override
    public Writer getWriter() {
        logWriteFilePath = LogFileUtil.getLogFile(context).getAbsolutePath();
        makeWriter();
        return defaultWriter;
    }

    @Override
    
    public void checkRecover() {
        File file = new File(logWriteFilePath);

        if (file != null && file.exists() && file.length() > fileMaxSize) {
            Log.i(TAG, "chache reset");
            if (defaultWriter != null) {
                try {
                    defaultWriter.close();
                } catch (Exception e) {
                    Log.e(TAG, "defaultWriter close error:" + e.getMessage());
                }
            }
            // makeWriter reopens the stored logWriteFilePath; the path is not fetched again from
            // LogFileUtil here.
            LogFileUtil.createNewCacheFile(context);
            makeWriter();
            Log.i(TAG, "chache reset finish");
        }
    }
}
