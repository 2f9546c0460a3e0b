/*
 * Sends token bind and unbind requests to the push server on one background thread. initialize
 * must run before getInstance returns non-null. runRegistration queues each request as a message,
 * so requests are sent one at a time in arrival order. The worker posts the body as UTF-8 and
 * reports success only for HTTP 200 with a JSON reply whose error_code is 2000. Every other
 * outcome, including exceptions, reports failure, and a request without a URL or body is dropped
 * with no callback.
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

@SuppressWarnings("all")
public class PigeonRegistration {

    private static PigeonRegistration sInstance;
    private WorkingHandler mWorkingHandler;
    private HandlerThread mThread;
    private final int WHAT_REQUEST = 1;

    /**
     * Creates the instance and its worker thread, and a call made after the instance exists does
     * nothing.
     */
    public static void initialize() {
        if (sInstance == null) {
            synchronized (PigeonRegistration.class) {
                sInstance = new PigeonRegistration();
            }
        }
    }

    public static PigeonRegistration getInstance() {
        return sInstance;
    }

    private PigeonRegistration() {
        mThread = new HandlerThread("pigeon");
        // The thread has to be started before getLooper, which returns null for a thread that is
        // not alive.
        mThread.start();
        mWorkingHandler = new WorkingHandler(mThread.getLooper());
    }

    public void runRegistration(PigeonRequest request) {
        // The request travels as the message object and is sent later on the worker thread, not on
        // the caller's thread.
        Message message = mWorkingHandler.obtainMessage(WHAT_REQUEST, request);
        mWorkingHandler.sendMessage(message);
    }

    class WorkingHandler extends Handler {

        WorkingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                switch (message.what) {
                    case WHAT_REQUEST:
                        runRegistration((PigeonRequest) message.obj);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void runRegistration(final PigeonRequest request) {
            // With no URL or body there is no network call and no onRequestResult, so any result
            // the subclass stores stays as it was.
            if (request.getBody() == null || request.getUrl() == null) {
                return ;
            }
            HttpURLConnection connection = null;
            try {
                URL url = new URL(request.getUrl());
                connection = (HttpURLConnection) url.openConnection();
                // Waits up to 15 s to connect and 10 s per read.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.connect();
                OutputStream os = connection.getOutputStream();
                os.write(request.getBody().getBytes("utf-8"));
                os.flush();
                os.close();
                int retCode = connection.getResponseCode();
                if (PresentationSystem.DUMPINFO) {
                    Log.i("noah_debug", "retCode: " + retCode);
                }
                // Any status other than 200 is reported as failure without reading the reply.
                if (retCode != 200) {
                    request.onRequestResult(false);
                    return;
                }
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] data = new byte[1024*4];
                int len = -1;
                // Reads the reply in 4 KB chunks until end of stream.
                while((len = is.read(data)) > 0)
                {
                    baos.write(data, 0, len);
                }
                baos.flush();
                is.close();
                String result = new String(baos.toString("utf-8"));
                if (PresentationSystem.DUMPINFO) {
                    Log.i("noah_debug", "response: " + result);
                }
                JSONObject json = new JSONObject(result);
                // A missing or non-integer error_code throws, and the catch below reports that as
                // failure.
                int errorCode = json.getInt("error_code");
                if (errorCode != 2000) {
                    request.onRequestResult(false);
                } else {
                    request.onRequestResult(true);
                }
            } catch (Exception e) {
                // Any exception, from a malformed URL to unparsable JSON, still calls back with
                // false so the request's state is updated.
                e.printStackTrace();
                request.onRequestResult(false);
            } finally {
                if (connection != null) {
                    // Disconnect runs on every path, including the early return for a non-200
                    // status.
                    connection.disconnect();
                }
            }
        }
    }
}
