/*
 * Loads a JSON object from an app asset or from a file on disk. Both paths read the whole source
 * into a byte buffer through FileUtil.copyFile, decode it with the platform default charset and
 * hand the text to JSONObject. A missing source, an I/O error or invalid JSON all yield null
 * rather than an exception. The private getters read optional keys from a parsed object,
 * substituting -1, false or null when the object or key is absent.
 */
package com.daltedex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFileUtil {

    /**
     * Opens path/name from the APK assets; for example, path "config" with name "a.json" reads
     * config/a.json. Returns null if opening or copying throws, and the finally block closes both
     * streams whichever way the try exits.
     */
    private static String readAssetText(Context context, String path, String name) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;

        try {
            inputStream = context.getAssets().open(path + "/" + name);
            if (inputStream != null) {
                outputStream = new ByteArrayOutputStream();
                FileUtil.copyFile(inputStream, outputStream);
                return new String(outputStream.toByteArray());
            }
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    /**
     * A file that does not exist leaves inputStream null and returns null without throwing; the
     * finally block closes whatever was opened.
     */
    private static String readFileText(File file) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            if (file.exists()) {
                inputStream = new FileInputStream(file);
            }
            if (inputStream == null) {
                return null;
            }
            outputStream = new ByteArrayOutputStream();
            FileUtil.copyFile(inputStream, outputStream);
            return new String(outputStream.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A null result from readFileText short-circuits before parsing. A JSONException from text
     * that is not a JSON object is printed and also mapped to null.
     */
    public static JSONObject readJsonFile(File file) {
        try {
            String fileText = readFileText(file);
            if (fileText == null) {
                return null;
            }
            return new JSONObject(fileText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same contract as readJsonFile, except that the text comes from assets.
     */
    public static JSONObject readJsonAsset(Context context, String path, String name) {
        try {
            String fileText = readAssetText(context, path, name);
            if (fileText == null) {
                return null;
            }
            return new JSONObject(fileText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * has() guards against the exception getString throws for a missing key. A present key holding
     * a number or boolean is returned in its string form.
     */
    private static String getStringOrNull(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.has(key) ? jsonObject.getString(key) : null;
    }

    /**
     * -1 stands for both a null object and a missing key, so a stored -1 looks the same to
     * callers. A value that cannot be coerced to a number still throws JSONException.
     */
    private static int getIntOrDefault(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null) {
            return -1;
        }
        return jsonObject.has(key) ? jsonObject.getInt(key) : -1;
    }

    private static long getLongOrDefault(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null) {
            return -1;
        }
        return jsonObject.has(key) ? jsonObject.getLong(key) : -1;
    }

    /**
     * Returns false for a null object or a missing key. getBoolean also accepts the strings "true"
     * and "false" in any case and throws for other values.
     */
    private static boolean getBooleanOrDefault(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null) {
            return false;
        }
        return jsonObject.has(key) ? jsonObject.getBoolean(key) : false;
    }
}
