package com.daltedex.utils;

import android.text.TextUtils;
import android.util.Log;

import com.daltedex.phoneservice.net.SSLSocketFactoryEx;
import com.daltedex.phoneservice.netservice.PostProcesser;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdActivate;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public final class HttpChannel2
{
    private static final String TAG = "HttpChannel";
    private static final int MAX_ATTEMPTS = 10;

    public static String get(String url) {
        return getText(url, null, false);
    }

    public static String postJson(String url, JSONObject param) {
        String charsetName = null;
        String content = param.toString();

        return post(url, content, null, charsetName);
    }

    private static String postBody(String url, String param) {
        return post(url,param,null,null);
    }

    private static String postJson(String url, JSONObject param, String responseCharset, String postCharset) {
        String urlStr = param.toString();
        return post(url, urlStr, null, null);
    }

    private static String get(String url, String charset) {
        return getText(url, charset, false);
    }

    public static String getText(String url, String charset, boolean addEnter) {
        url = ProxyUtil.appendClientId(url);

        if(DebugLog.DBG) {
            DebugLog.error("HttpChannel", "url is " + url);
        }
        //存放HTTP参数
        HttpParams httpParams = new BasicHttpParams();
        //设置路由
        httpParams.setParameter("http.route.default-proxy", ConnRouteParams.NO_HOST);

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // 设置字符集
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        //设置连接超时和Socket超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);

        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);

        SSLSocketFactory sf = null;

        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            sf = new SSLSocketFactoryEx(trustStore);

            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            if (DebugLog.DBG){
                Log.e(TAG, "SSLSocketFactoryEx ");
            }

        } catch (Exception e) {
            sf = SSLSocketFactory.getSocketFactory();
            e.printStackTrace();
        }


        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));

        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        final HttpClient httpClient = new DefaultHttpClient(ccm, httpParams);
        final HttpGet httpGet = new HttpGet(url);
        InputStream inputStream = null;
        BufferedReader reader = null;


        String cookie = PrefUtil.readString("phone_service_cookie");


        if(!TextUtils.isEmpty(cookie)) {
            httpGet.setHeader("Cookie",cookie);
        }
        else {
            HttpCmdActivate activateCmd = new HttpCmdActivate("new");
            if(PostProcesser.getInst() != null){
                PostProcesser.getInst().insertCmd(activateCmd, false);
            }
        }

        if(DebugLog.DBG) {
            DebugLog.error(TAG, "seattle_tp_cookie is " + (TextUtils.isEmpty(cookie) ? "empty" : "set"));
        }


        try {
            HttpResponse response = httpClient.execute(httpGet);

            StatusLine status = response.getStatusLine();

            if (DebugLog.DBG){
                Log.e(TAG, "statuscode " + status.getStatusCode());
            }

            // 请求失败时继续走代理
            if (status.getStatusCode() == HttpURLConnection.HTTP_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();

                    // 连接成功 从输入流中获取字符串信息
                    if (TextUtils.isEmpty(charset)) {
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                    }
                    else {
                        reader = new BufferedReader(new InputStreamReader(inputStream, charset));
                    }
                    String line = null;
                    StringBuffer strbuffer = new StringBuffer();
                    while ((line = reader.readLine()) != null) {
                        if (addEnter) {
                            strbuffer.append(line + "\n");
                        } else {
                            strbuffer.append(line);
                        }
                    }

                    if (DebugLog.DBG){
                        Log.e(TAG, "get update info from server response is " + strbuffer.toString());
                    }
                    return strbuffer.toString();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(inputStream!=null){
                    inputStream.close();
                }
                if(reader!=null){
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        DebugLog.debug(TAG, "start proxy");
        if (!ProxyUtil.shouldUseProxy(url)) {
            DebugLog.info(TAG, "checkIfProxy false");
            return null;
        }


        String ips = PrefUtil.readString("proxy_ips");
        if (TextUtils.isEmpty(ips)) {
            DebugLog.info(TAG, "ips is null");
            return null;
        }
        String[] ipArr = ips.split(" ");

        if (ipArr != null) {
            for (String ip : ipArr) {
                HttpHost proxy = new HttpHost(ip, 8080);
                DebugLog.debugFormat(TAG, "set proxy address %s", ip);
                int hostEnd = url.indexOf('/', 10);
                String auth = ProxyUtil.decryptText(url.substring(0, hostEnd < 0 ? url.length() : hostEnd));
                httpGet.addHeader("Cookie" , "JSESSIONID=" + auth);
                httpClient.getParams().setParameter("http.route.default-proxy", proxy);
                try {
                    final HttpResponse proxyResponse = httpClient.execute(httpGet);
                    StatusLine proxyStatus = proxyResponse.getStatusLine();
                    if (DebugLog.DBG){
                        Log.e(TAG, "proxy statuscode " + proxyStatus.getStatusCode());
                    }
                    if (proxyStatus.getStatusCode() != HttpURLConnection.HTTP_OK) {
                        continue;
                    }
                    HttpEntity proxyEntity = proxyResponse.getEntity();
                    if (proxyEntity == null) {
                        continue;
                    }

                    final InputStream proxyStream = proxyEntity.getContent();
                    // 连接成功 从输入流中获取字符串信息
                    if (TextUtils.isEmpty(charset)) {
                        reader = new BufferedReader(new InputStreamReader(proxyStream));
                    }
                    else {
                        reader = new BufferedReader(new InputStreamReader(proxyStream, charset));
                    }

                    String line = null;
                    StringBuffer strbuffer = new StringBuffer();
                    while ((line = reader.readLine()) != null) {
                        strbuffer.append(line);
                    }

                    if (DebugLog.DBG){
                        Log.e(TAG, "proxy get update info from server response is " + strbuffer.toString());
                    }

                    return strbuffer.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }finally {
                    try {
                        if(reader!=null) {
                            reader.close();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        }


        return null;
    }

    private static String post(String url, String content,String responseCharset,String contentCharset) {
        url = ProxyUtil.appendClientId(url);

        if (!PrefUtil.readBoolean("ENABLE_NETWORK_ACCESS")) {
            return null;
        }

        if(DebugLog.DBG) {
            DebugLog.error(TAG, "url is " + url);
        }
        //存放HTTP参数
        HttpParams httpParams = new BasicHttpParams();
        //设置路由
        httpParams.setParameter("http.route.default-proxy", ConnRouteParams.NO_HOST);

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // 设置字符集
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        //设置连接超时和Socket超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);

        HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);

        SSLSocketFactory sf = null;

        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            sf = new SSLSocketFactoryEx(trustStore);

            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            if (DebugLog.DBG){
                Log.e(TAG, "SSLSocketFactoryEx ");
            }

        } catch (Exception e) {
            sf = SSLSocketFactory.getSocketFactory();
            e.printStackTrace();
        }


        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));

        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        final HttpClient httpClient = new DefaultHttpClient(ccm, httpParams);

        final HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/json");
        try {
            if (TextUtils.isEmpty(contentCharset)) {
                httpPost.setEntity(new StringEntity(content));
            }
            else {
                httpPost.setEntity(new StringEntity(content,contentCharset));
            }

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        InputStream inputStream = null;
        BufferedReader reader = null;

        String cookie = PrefUtil.readString("phone_service_cookie");

        if(!TextUtils.isEmpty(cookie)) {
            httpPost.setHeader("Cookie" , cookie);
        }

        if(DebugLog.DBG) {
            DebugLog.error(TAG, "seattle_tp_cookie is " + (TextUtils.isEmpty(cookie) ? "empty" : "set"));
        }

        try {
            HttpResponse response = httpClient.execute(httpPost);

            StatusLine status = response.getStatusLine();

            if (DebugLog.DBG){
                Log.e(TAG, "statuscode " + status.getStatusCode());
            }

            // 请求失败时继续走代理
            if (status.getStatusCode() == HttpURLConnection.HTTP_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();

                    // 连接成功 从输入流中获取字符串信息
                    if (TextUtils.isEmpty(responseCharset)) {
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                    }
                    else {
                        reader = new BufferedReader(new InputStreamReader(inputStream, responseCharset));
                    }
                    String line = null;
                    StringBuffer strbuffer = new StringBuffer();
                    while ((line = reader.readLine()) != null) {
                        strbuffer.append(line);
                    }

                    if (DebugLog.DBG){
                        Log.e(TAG, "get update info from server response is " + strbuffer.toString());
                    }
                    DebugLog.info("Jordan", "post result: " + strbuffer.toString());
                    return strbuffer.toString();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(inputStream!=null){
                    inputStream.close();
                }
                if(reader!=null){
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        DebugLog.debug(TAG, "start proxy");
        if (!ProxyUtil.shouldUseProxy(url)) {
            DebugLog.info(TAG, "checkIfProxy false");
            return null;
        }

        String ips = PrefUtil.readString("proxy_ips");
        if (TextUtils.isEmpty(ips)) {
            DebugLog.info(TAG, "ips is null");
            return null;
        }
        String[] ipArr = ips.split(" ");
        if (ipArr == null)
            return null;

        for (String ip : ipArr) {
            HttpHost proxy = new HttpHost(ip, 8080);
            DebugLog.debugFormat(TAG, "set proxy address %s", ip);
            int hostEnd = url.indexOf('/', 10);
            String auth = ProxyUtil.decryptText(url.substring(0, hostEnd < 0 ? url.length() : hostEnd));
            httpPost.addHeader("Cookie", "JSESSIONID=" + auth);
            httpClient.getParams().setParameter("http.route.default-proxy", proxy);
            try {
                final HttpResponse proxyResponse = httpClient.execute(httpPost);
                StatusLine proxyStatus = proxyResponse.getStatusLine();
                if (DebugLog.DBG) {
                    Log.e(TAG, "proxy statuscode " + proxyStatus.getStatusCode());
                }
                if (proxyStatus.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    continue;
                }
                HttpEntity proxyEntity = proxyResponse.getEntity();
                if (proxyEntity == null) {
                    continue;
                }

                final InputStream proxyStream = proxyEntity.getContent();
                // 连接成功 从输入流中获取字符串信息
                if (TextUtils.isEmpty(responseCharset)) {
                    reader = new BufferedReader(new InputStreamReader(proxyStream));
                }
                else {
                    reader = new BufferedReader(new InputStreamReader(proxyStream, responseCharset));
                }

                String line = null;
                StringBuffer strbuffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    strbuffer.append(line);
                }

                if (DebugLog.DBG){
                    Log.e(TAG, "proxy get update info from server response is " + strbuffer.toString());
                }

                return strbuffer.toString();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }finally {
                try {
                    if(reader!=null) {
                        reader.close();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        return null;
    }


}
