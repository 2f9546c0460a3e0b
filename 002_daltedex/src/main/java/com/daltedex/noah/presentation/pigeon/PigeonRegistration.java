/*
 * Sends token upload requests to a server from a background thread. initialize must run before
 * getInstance, which otherwise returns null; it starts a HandlerThread named "pigeon" whose looper
 * drives WorkingHandler. runRegistration posts each PigeonRequest as a message, so requests are
 * handled one at a time in posting order. The handler performs a blocking HTTP POST and reports
 * success or failure back through the request's onRequestResult.
 */
package com.daltedex.noah.presentation.pigeon;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PigeonRegistration {
    private static PigeonRegistration sInstance;
    private HandlerThread mThread;

    public static void initialize() {
        // Once an instance exists, further calls do nothing, so the worker thread is not started
        // again.
        if (sInstance == null) {
            synchronized (PigeonRegistration.class) {
                sInstance = new PigeonRegistration();
            }
        }
    }

    public static PigeonRegistration getInstance() {
        return sInstance;
    }

    private WorkingHandler mWorkingHandler;

    private PigeonRegistration() {
        mThread = new HandlerThread("pigeon");
        // The thread must be started before getLooper is called, since HandlerThread only provides
        // a looper for a started thread.
        mThread.start();
        mWorkingHandler = new WorkingHandler(mThread.getLooper());
    }

    public void runRegistration(PigeonRequest request) {
        // The request travels as the message object and is cast back in handleMessage.
        Message msg = mWorkingHandler.obtainMessage(WHAT_REQUEST, request);
        mWorkingHandler.sendMessage(msg);
    }

    class WorkingHandler extends Handler {

        WorkingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception is caught here, so one bad request does not end the worker thread's
            // looper.
            try {
                int what = msg.what;
                switch (what) {
                    case WHAT_REQUEST:
                        PigeonRequest request = (PigeonRequest) msg.obj;
                        // Resolves to the handler's own runRegistration, which does the network
                        // work; the outer method would only post the request again.
                        runRegistration(request);
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        private void runRegistration(PigeonRequest request) {
            // With no body or no URL, the request is dropped without calling onRequestResult.
            if (request.getBody() == null || request.getUrl() == null) {
                return;
            }
            HttpURLConnection conn = null;
            try {
                URL url = new URL(request.getUrl());

                conn = (HttpURLConnection) url.openConnection();
                // Read timeout of 10 s and connect timeout of 15 s; a timeout lands in the catch
                // below and reports failure.
                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(15 * 1000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.connect();

                OutputStream os = conn.getOutputStream();
                if (PresentationSystem.DUMPINFO) {
                    // URL and body carry tokens, so only the host is logged
                    Log.i("pushdebug", "upload token to " + url.getHost());
                }
                // The body is the JSON text from PigeonRequest.getBody, sent as UTF-8.
                os.write(request.getBody().getBytes("utf-8"));
                os.flush();

                int retCode = conn.getResponseCode();
                if (PresentationSystem.DUMPINFO) {
                    Log.i("pushdebug", "retCode: " + retCode);
                }
                // Any status other than 200 is a failure, and the response body is not read.
                if (retCode != HttpURLConnection.HTTP_OK) {
                    request.onRequestResult(false);
                    return;
                }
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length = 0;
                // Reads the whole response into memory in 4096-byte chunks until read returns -1.
                while ((length = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, length);
                }
                baos.flush();
                String responseBody = baos.toString("utf-8");
                if (PresentationSystem.DUMPINFO) {
                    Log.i("pushdebug", "response: " + responseBody);
                }
                JSONObject json = new JSONObject(responseBody);
                // Success needs both HTTP 200 and an "error_code" of 2000 in the JSON body; a
                // missing key or a non-JSON body throws and is reported as failure below.
                int resultCode = json.getInt("error_code");
                if (resultCode != 2000) {
                    request.onRequestResult(false);
                    return;
                }
                request.onRequestResult(true);
            } catch (Exception e) {
                e.printStackTrace();
                request.onRequestResult(false);
            } finally {
                // Runs on every path, including early returns and exceptions.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Message code for a registration request, and the only case handleMessage acts on.
     */
    private final int WHAT_REQUEST = 1;

}
