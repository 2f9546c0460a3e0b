/*
 * Routes WebView traffic through a given proxy host by using reflection on platform internals,
 * with one technique per Android API level range. At API 13 and below, enabling makes no change.
 * API 14–15 and 16–18 build a ProxyProperties object and pass it to the static JavaBridge's
 * updateProxy, and differ only in how the WebViewCore is reached. From API 19, the JVM proxy
 * properties are set and a proxy change intent is handed directly to the registered
 * ProxyChangeListener receiver. disableProxy reverses each path, and a static flag records whether
 * the API 19+ proxy is active.
 */
package com.daltedex.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.WebView;

import com.daltedex.utils.debug.DebugLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;

public final class ProxyUtil {
    private static final String TAG = ProxyUtil.class.getSimpleName();
	
    private ProxyUtil() {    }
    
    /**
     * Set only by the API 19+ enable and disable paths; it becomes true only after a listener has
     * been notified without error.
     */
    @SuppressLint("NewApi")
    private static boolean proxyApplied = false;
    
    /**
     * Highest API level handled by each branch; enableProxy and disableProxy compare SDK_INT
     * against these with <=.
     */
    private static final int SDK_HONEYCOMB_MR2 = 13;
    private static final int SDK_ICE_CREAM_SANDWICH_MR1 = 15;
    private static final int SDK_JELLY_BEAN_MR2 = 18;
    private static final int SDK_KITKAT = 19;


    /**
     * Optional context used by the API 19+ paths in place of a derived application context. It
     * must be an instance of the class named by receiverName, because mLoadedApk is read from it.
     */
    private static Context appContext;

    /**
     * Call before enableProxy or disableProxy for this context to be used; passing null falls back
     * to the WebView's or caller's application context.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Enables the use of proxies with loadUrl(url) or similar functionality in Android WebViews.
     *
     * @param webView The WebView that should use proxies with loadUrl(url).
     * @param host The proxy host.
     * @param port The proxy port; port 8080 is always used.
     * @param receiverName Name of the class whose mLoadedApk field holds the registered receivers.
     * @return Whether the proxy could be enabled.
     */
    public static boolean enableProxy(WebView webView, String host, int port, String receiverName) {
        DebugLog.debug(TAG, "enable " + receiverName);
        // The bounds are tested in ascending order, so each branch covers the levels above the
        // previous bound. For example, SDK_INT 17 fails the <=13 and <=15 tests and takes the
        // Jelly Bean path. Any exception a branch throws is printed and reported as false.
        try {
            if (Build.VERSION.SDK_INT <= SDK_HONEYCOMB_MR2) {
                return enableProxyLegacy();
            } else if (Build.VERSION.SDK_INT <= SDK_ICE_CREAM_SANDWICH_MR1) {
                return enableProxyIcs(webView, host, 8080);
            } else if (Build.VERSION.SDK_INT <= SDK_JELLY_BEAN_MR2) {
                return enableProxyJellyBean(webView, host, 8080);
            } else {
                return enableProxyKitKat(webView, host, 8080, receiverName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean enableProxyLegacy() {
        Log.d(TAG, "Setting proxy with <= 3.2 API.");
        Log.d(TAG, "Setting proxy with <= 3.2 API successful!");
        return true;
    }

    /**
     * Follows WebView.mWebViewCore, then WebViewCore.mBrowserFrame, then BrowserFrame.sJavaBridge,
     * and calls updateProxy on the bridge with a ProxyProperties built from host, port and null.
     * Any reflective failure, such as a class or field absent on the running platform, is logged
     * and returns false.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean enableProxyIcs(WebView webView, String host, int port) {
        try {
            Log.d(TAG, "Setting proxy with 4.0 API.");

            Class jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);

            Field mWebViewCoreField = Class.forName("android.webkit.WebView").getDeclaredField("mWebViewCore");
            Object mWebViewCoreFieldInstance = readField(mWebViewCoreField, webView);

            Field mBrowserFrameField = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = readField(mBrowserFrameField, mWebViewCoreFieldInstance);

            Field sJavaBridgeField = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge");
            // sJavaBridge is read with the frame as target; for a static field Field.get ignores
            // the target object.
            Object sJavaBridge = readField(sJavaBridgeField, mBrowserFrame);

            Class ppclass = Class.forName("android.net.ProxyProperties");
            Class[] cnstrctparams = new Class[3];
            cnstrctparams[0] = String.class;
            cnstrctparams[1] = int.class;
            cnstrctparams[2] = String.class;
            Constructor proxyPropertiesConstructor = ppclass.getConstructor(cnstrctparams);

            Object proxyPropertiesInstance = proxyPropertiesConstructor.newInstance(host, port, null);
            updateProxyInstance.invoke(sJavaBridge, proxyPropertiesInstance);

            Log.d(TAG, "Setting proxy with 4.0 API successful!");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "failed to set HTTP proxy: " + e);
            return false;
        }
    }

    /**
     * Same chain as the API 14–15 path, except that mWebViewCore is read from the WebViewClassic
     * object returned by fromWebView(webView) rather than from the WebView itself.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean enableProxyJellyBean(WebView webView, String host, int port) {

        Log.d(TAG, "Setting proxy with 4.1 - 4.3 API.");

        try {
            Class wvcClass = Class.forName("android.webkit.WebViewClassic");
            Class wvParams[] = new Class[1];
            wvParams[0] = Class.forName("android.webkit.WebView");
            Method fromWebView = wvcClass.getDeclaredMethod("fromWebView", wvParams);
            // A null receiver is passed because fromWebView is invoked as a static method.
            Object webViewClassic = fromWebView.invoke(null, webView);

            Field mWebViewCoreField = Class.forName("android.webkit.WebViewClassic").getDeclaredField("mWebViewCore");
            Object mWebViewCoreFieldInstance = readField(mWebViewCoreField, webViewClassic);

            Field mBrowserFrameField = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = readField(mBrowserFrameField, mWebViewCoreFieldInstance);

            Field sJavaBridgeField = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge");
            Object sJavaBridge = readField(sJavaBridgeField, mBrowserFrame);

            Class ppclass = Class.forName("android.net.ProxyProperties");
            Class[] cnstrctparams = new Class[3];
            cnstrctparams[0] = String.class;
            cnstrctparams[1] = int.class;
            cnstrctparams[2] = String.class;
            Constructor proxyPropertiesConstructor = ppclass.getConstructor(cnstrctparams);

            Class jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);

            Object proxyPropertiesInstance = proxyPropertiesConstructor.newInstance(host, port, null);

            updateProxyInstance.invoke(sJavaBridge, proxyPropertiesInstance);

        } catch (Exception e) {
            Log.e(TAG, "Setting proxy with >= 4.1 API failed with error: " + e.getMessage());
            return false;
        }

        Log.d(TAG, "Setting proxy with 4.1 - 4.3 API successful!");

        return true;
    }

	/**
	 * Sets the JVM-wide http and https proxy properties, then searches the app's
	 * LoadedApk.mReceivers for a receiver whose class name contains ProxyChangeListener. It calls
	 * that receiver's onReceive directly, with a PROXY_CHANGE_ACTION intent whose proxy extra
	 * carries the new settings. Only the first match is notified. If none is found or reflection
	 * fails, the properties stay set, the flag is cleared and false is returned.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean enableProxyKitKat(WebView webView, String host, int port, String receiverName) {
        Log.d(TAG, "set isSet : " + proxyApplied);
        // The host is not compared, so once a proxy is active, switching to another host needs
        // disableProxy first.
        if (proxyApplied)
            return true;

        Log.d(TAG, "Setting proxy with >= 4.4 API.");

        
        Log.d(TAG, "sAppContext " + (appContext != null? appContext.hashCode() : "null") );
        // This local shadows the static field; the WebView's application context is the fallback.
        Context appContext = ProxyUtil.appContext != null ? ProxyUtil.appContext : webView.getContext().getApplicationContext();

        // These properties affect every Java network connection in the process that uses the
        // default proxy selector, not only this WebView.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port + "");
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port + "");

        // Only the exception types caught below are handled here; others, such as a
        // ClassCastException on the maps, propagate to enableProxy's catch and leave proxyApplied
        // unchanged.
        try {
            Class applicationClass = Class.forName(receiverName);
            // getField finds only public fields, including inherited ones, so mLoadedApk must be
            // public on receiverName's class or one of its superclasses.
            Field mLoadedApkField = applicationClass.getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mloadedApk = mLoadedApkField.get(appContext);
            Class loadedApkClass = Class.forName("android.app.LoadedApk");
            Field mReceiversField = loadedApkClass.getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            // Each value of mReceivers is itself a map whose keys are receiver objects, so the
            // loops below walk the values and then each value's keys.
            Map receivers = (Map) mReceiversField.get(mloadedApk);

            for (Object receiverMap : receivers.values()) {
                for (Object rec : ((Map) receiverMap).keySet()) {
                    Class clazz = rec.getClass();
                    if (DebugLog.DBG) Log.d(TAG, "clazz.getName(): " + clazz.getName());
                    // Matching by substring means any class whose name contains
                    // ProxyChangeListener qualifies, including nested classes.
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                        Intent intent = new Intent(android.net.Proxy.PROXY_CHANGE_ACTION);

                        final String CLASS_Proxy = "android.net.ProxyProperties";
                        // Above API 19 the extra holds an android.net.ProxyInfo; on API 19 it
                        // holds a ProxyProperties. Both are built with the same host, port and
                        // null arguments.
                        if (Build.VERSION.SDK_INT > SDK_KITKAT) {
                            Log.d(TAG, "Setting proxy with >= 5.0 API.");
                            final String CLASS_Proxy_500 = "android.net.ProxyInfo";
                            Class proxyInfo = Class.forName(CLASS_Proxy_500);
                            Constructor proxyInfoConstructor = proxyInfo.getConstructor(String.class, int.class, String.class);
                            proxyInfoConstructor.setAccessible(true);
                            Object proxyInfoInstance = proxyInfoConstructor.newInstance(host, port, null);
                            intent.putExtra("proxy", (Parcelable) proxyInfoInstance);
                        } else {
                            Log.d(TAG, "Setting proxy with = 4.4 API.");
                            Class proxyProperties = Class.forName(CLASS_Proxy);
                            Constructor proxyPropertiesConstructor = proxyProperties.getConstructor(String.class,
                                    int.class, String.class);
                            proxyPropertiesConstructor.setAccessible(true);
                            Object proxyPropertiesInstance = proxyPropertiesConstructor.newInstance(host, port, null);
                            intent.putExtra("proxy", (Parcelable) proxyPropertiesInstance);
                        }
                        // The receiver runs on the calling thread through a direct method call, so
                        // no other receiver is notified.
                        onReceiveMethod.invoke(rec, appContext, intent);
                        Log.d(TAG, "Setting proxy with >= 4.4 API successful!");
                        // Set only after onReceive returns without throwing, so a failed attempt
                        // is retried on the next enable.
                        proxyApplied = true;
                        return true;

                    }
                }
            }

        } catch (ClassNotFoundException e) {
            // Each catch logs the exception message and full stack trace at verbose level, then
            // falls through to the failure result below.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        } catch (NoSuchFieldException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        } catch (IllegalAccessException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        } catch (IllegalArgumentException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        } catch (NoSuchMethodException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        } catch (InvocationTargetException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        } catch (InstantiationException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        }
        Log.d(TAG, "Setting proxy with >= 4.4 API fail!");
        proxyApplied = false;
        return false;
    }

    /**
     * Mirrors enableProxyKitKat: removes the four JVM proxy properties, then sends the same
     * listener a PROXY_CHANGE_ACTION intent with a null proxy extra. It does nothing while
     * proxyApplied is false. After the listener has been notified the flag is false; if no
     * listener is found or reflection fails, the flag stays true so a later disable tries again.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings({"rawtypes", "unchecked" })
    private static boolean disableProxyKitKat(Context context, String receiverName) {
        Log.d(TAG, "reset isSet : " + proxyApplied);
        if (!proxyApplied)
            return true;
        Log.d(TAG, "Resetting proxy with >= 4.4 API.");

        
        Log.d(TAG, "sAppContext " + (appContext != null? appContext.hashCode() : "null"));
        Context appContext = ProxyUtil.appContext != null ? ProxyUtil.appContext : context.getApplicationContext();

        // The properties are removed before the reflective step, so they are gone even if
        // notifying the listener fails.
        Properties props = System.getProperties();
        props.remove("http.proxyHost");
        props.remove("http.proxyPort");
        props.remove("https.proxyHost");
        props.remove("https.proxyPort");

        try {
            Class applicationClass = Class.forName(receiverName);
            Field mLoadedApkField = applicationClass.getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mloadedApk = mLoadedApkField.get(appContext);
            Class loadedApkClass = Class.forName("android.app.LoadedApk");
            Field mReceiversField = loadedApkClass.getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            Map receivers = (Map) mReceiversField.get(mloadedApk);
            for (Object receiverMap : receivers.values()) {
                for (Object rec : ((Map) receiverMap).keySet()) {
                    Class clazz = rec.getClass();
                    if (DebugLog.DBG) Log.d(TAG, "clazz.getName(): " + clazz.getName());
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                        Intent intent = new Intent(android.net.Proxy.PROXY_CHANGE_ACTION);

                        final String CLASS_Proxy = "android.net.ProxyProperties";
                        if (Build.VERSION.SDK_INT > SDK_KITKAT) {
                            Log.d(TAG, "Resetting proxy with >= 5.0 API.");
                            final String CLASS_Proxy_500 = "android.net.ProxyInfo";
                            Class proxyInfo = Class.forName(CLASS_Proxy_500);
                            Constructor proxyInfoConstructor = proxyInfo.getConstructor(String.class, int.class, String.class);
                            proxyInfoConstructor.setAccessible(true);
                            intent.putExtra("proxy", (Parcelable) null);
                        } else {
                            Log.d(TAG, "Resetting proxy with = 4.4 API.");
                            Class proxyProperties = Class.forName(CLASS_Proxy);
                            Constructor proxyPropertiesConstructor = proxyProperties.getConstructor(String.class,
                                    int.class, String.class);
                            proxyPropertiesConstructor.setAccessible(true);
                            intent.putExtra("proxy", (Parcelable) null);
                        }
                        onReceiveMethod.invoke(rec, appContext, intent);
                        Log.d(TAG, "Resetting proxy with >= 4.4 API successful!");
                        proxyApplied = false;
                        return false;

                    }
                }
            }

        } catch (ClassNotFoundException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        } catch (NoSuchFieldException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        } catch (IllegalAccessException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        } catch (IllegalArgumentException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        } catch (NoSuchMethodException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        } catch (InvocationTargetException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            Log.v(TAG, e.getMessage());
            Log.v(TAG, stackTrace);
        }
        Log.d(TAG, "Resetting proxy with >= 4.4 API fail!");
        proxyApplied = true;
        return true;
    }

    /**
     * Makes the field accessible only for the read and restores its previous flag afterwards; if
     * get throws, the flag stays true.
     */
    private static Object readField(Field field, Object target)
            throws IllegalArgumentException, IllegalAccessException {
        boolean oldAccessibleValue = field.isAccessible();
        field.setAccessible(true);
        Object value = field.get(target);
        field.setAccessible(oldAccessibleValue);
        return value;
    }

    /**
     * Disables the use of proxies with loadUrl(url) or similar functionality in Android WebViews.
     *
     * @param context The current Context.
     * @param receiverName Name of the class whose mLoadedApk field holds the registered receivers.
     */
    public static void disableProxy(Context context, String receiverName) {
        // Uses the same level bounds as enableProxy. Up to API 13 it clears mProxyHost on the
        // Network singleton's request queue. Up to API 18 it calls WebViewCore's static
        // sendStaticMessage with a null properties argument. Above that it delegates to
        // disableProxyKitKat. Every exception is printed and swallowed, so callers get no signal
        // of failure.
        try {
            DebugLog.debug(TAG, "disable");
            if (Build.VERSION.SDK_INT <= SDK_HONEYCOMB_MR2) {
                Object requestQueueObject = getRequestQueue(context);
                if (requestQueueObject != null) {
                    nullifyField(requestQueueObject, "mProxyHost", null);
                }
            } else if (Build.VERSION.SDK_INT <= SDK_JELLY_BEAN_MR2) {
                Class webViewClassicCls = Class.forName("android.webkit.WebViewCore");
                Class proxyPropertiesCls = Class.forName("android.net.ProxyProperties");

                if (webViewClassicCls != null && proxyPropertiesCls != null) {

                    Method m = webViewClassicCls.getDeclaredMethod("sendStaticMessage", int.class, Object.class);
                    Constructor c = proxyPropertiesCls.getConstructor(String.class, int.class, String.class);

                    m.setAccessible(true);
                    c.setAccessible(true);

                    Object properties = null;

                    m.invoke(null, 193, properties);
                }
            } else {
                disableProxyKitKat(context, receiverName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the static Network.getInstance(context) and reads its mRequestQueue field. The result
     * is null only when getInstance returns null; a missing class, method or field throws instead.
     */
    private static Object getRequestQueue(Context context) throws Exception {
        Object ret = null;
        Class networkClass = Class.forName("android.webkit.Network");
        if (networkClass != null) {
            Object networkObj = invokeMethod(networkClass, "getInstance", new Object[]{context}, Context.class);
            if (networkObj != null) {
                ret = getFieldByName(networkObj, "mRequestQueue");
            }
        }
        return ret;
    }

    /**
     * Assigns the given value, which disableProxy passes as null. Only fields declared directly on
     * the object's own runtime class are found, not inherited ones.
     */
    private static void nullifyField(Object object, String name, Object value)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    // Invokes a public method; a Class target is treated as the owner of a static method.
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object invokeMethod(Object target, String methodName, Object[] args, Class... paramTypes)
            throws Exception {
        Class cls = target instanceof Class ? (Class) target : target.getClass();
        // getMethod sees only public methods, including inherited ones, matched by their exact
        // parameter types.
        Method method = cls.getMethod(methodName, paramTypes);
        return method.invoke(target, args);
    }

    /**
     * Reads a field declared on the object's exact runtime class; the field is made accessible
     * first and left accessible afterwards.
     */
    private static Object getFieldByName(Object object, String name)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
