/*
 * Keeps upload data that could not be sent in the same per-package cache file that GetInfoFromFile
 * later reads. saveExec merges a failed batch into whatever is already cached, key by key, while
 * saveFailureData replaces the file with the batch alone. Both expect every value of the incoming
 * object to be a JSONArray, and both write the text through UrlBase64Coder.compressDes; saveExec
 * reads earlier contents back through uncompressDes.
 */
package com.jalsavan.analytics.dao;

import android.content.Context;

import com.jalsavan.analytics.common.CommonUtil;
import com.jalsavan.analytics.common.UrlBase64Coder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveInfoExec {
		/**
		 * 合并原来的缓存文件和这次上送不成功的数据
		 * @param context
		 * @param obj
		 */
        public static void saveExec(Context context, JSONObject obj) {
            try {
                FileOutputStream of;
                //如果缓存文件不存在则创建一个
                File file = new File(context.getFilesDir() + "/hmt_agent_cached_" + context.getPackageName());
                if(file.exists()){
                    CommonUtil.printLog("path", file.getAbsolutePath());
                }else {
                    file.createNewFile();
                    CommonUtil.printLog("path", "No path");
                }
                FileInputStream oi2 = new FileInputStream(context.getFilesDir() + "/hmt_agent_cached_" + context.getPackageName());
                // 读文件
                StringBuffer buffer = new StringBuffer();
                byte[] byte_read = new byte[4096];//缓冲区
                while (true) {
                    int bytes_read = oi2.read(byte_read);
                    if (bytes_read == -1)
                        break;
                    buffer.append(new String(byte_read, 0, bytes_read));
                }
                oi2.close();
                // A non-empty buffer means earlier data is cached, so it is decoded and merged
                // into; an empty one leaves nothing to merge with.
                if (buffer.length() != 0) {
                    JSONObject jsonobject = new JSONObject(UrlBase64Coder.uncompressDes(buffer.toString()));
                    Iterator itr = null;
                    itr = obj.keys();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        // If a value is not an array, the JSONException is caught below before any
                        // write, so the cache file keeps its earlier contents.
                        JSONArray vObj = obj.getJSONArray(key);
                        if (jsonobject.has(key)) {
                            //将上送失败后缓存的文件中的相同keyJSONObject取出来，再put相同
                            JSONArray vj = jsonobject.getJSONArray(key);
                            CommonUtil.printLog("SaveInfo", vObj+"");
                            // Every element of the new array is appended to the cached
                            // one. For example, cached [a] plus new [b, c] becomes [a, b, c].
                            for (int i = 0; i < vObj.length(); i++) {
                                vj.put(vObj.get(i));
                            }
                        } else {
                            // Keys not cached yet are added with their new array as is; for
                            // example, cached {"a":[1]} plus new {"b":[2]} gives
                            // {"a":[1],"b":[2]}.
                            jsonobject.put(key, obj.getJSONArray(key));
                            CommonUtil.printLog("SaveInfo", "jsonobject"+jsonobject);
                        }
                    }

                    // Opening with append set to false truncates the file, so the whole merged
                    // object replaces the old contents rather than being added after them.
                    of=new FileOutputStream(context.getFilesDir() + "/hmt_agent_cached_" + context.getPackageName(),false);
                    of.write(UrlBase64Coder.compressDes(jsonobject.toString()).getBytes());
                    of.flush();
                    of.close();

                }else{
                    //在无缓存文件的情况下面，只是将此次获得的数据转存到缓存文件里面
                    Iterator itr = null;
                    itr = obj.keys();
                    // Copying each key into a fresh object writes the same arrays as obj, and a
                    // non-array value throws before anything is written.
                    JSONObject js = new JSONObject();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        js.put(key, obj.getJSONArray(key));
                    }
                    of=new FileOutputStream(context.getFilesDir() + "/hmt_agent_cached_" + context.getPackageName(),false);
                    of.write(UrlBase64Coder.compressDes(js.toString()).getBytes());
                    of.flush();
                    of.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * 直接将发送失败的数据保存到文件里面
         * @param context
         * @param obj
         */
        public static void saveFailureData(Context context,JSONObject obj){
            // Unlike saveExec, this drops any cached data: the file is truncated and holds only
            // obj afterwards. Only IOException is caught here.
            FileOutputStream of;
            try {
                File file = new File(context.getFilesDir() + "/hmt_agent_cached_" + context.getPackageName());
                if(!file.exists()){
                    file.createNewFile();
                }
                of=new FileOutputStream(context.getFilesDir() + "/hmt_agent_cached_" + context.getPackageName(),false);
                of.write(UrlBase64Coder.compressDes(obj.toString()).getBytes());
                of.flush();
                of.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
}
