/*
 * Pays through the Alipay SDK's PayTask, passing the request key as the order string and taking
 * the Activity from the request's reference. asyncPay runs PayTask.pay in an AsyncTask and hands
 * the result to the callback on the main thread. pay2 runs it on the calling thread and returns
 * the result. Both expect an ActivityRequest and give null when the Activity is already gone.
 */
package com.daltedex.pay.engine;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.daltedex.pay.helper.StringCallback;
import com.daltedex.pay.request.ActivityRequest;
import com.daltedex.pay.request.RequestInfo;
import com.daltedex.utils.debug.DebugLog;

public class Alipay implements PayEngine{
    private static final String TAG = Alipay.class.getSimpleName();

    /**
     * Keeps the Activity for the task's whole life. doInBackground runs on a worker thread and
     * onPostExecute on the main thread.
     */
    private static class AliPayTask extends AsyncTask<String, Integer, String> {

        private Activity mActivity;
        private StringCallback mListener;

        AliPayTask(final Context context, StringCallback listener){
            mActivity = (Activity) context;
            mListener = listener;
        }
        @Override
        protected String doInBackground(String... params) {
            PayTask aliPay = new PayTask(mActivity);
            return aliPay.pay(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (mListener != null){
                mListener.onResult(result);
            }
        }
    }

    @Override
    public final void asyncPay(RequestInfo requestInfo, StringCallback callback) {
        ActivityRequest request = (ActivityRequest) requestInfo;
        DebugLog.info(TAG, "asynPay");
        // A cleared reference still answers the callback, with a null result.
        Activity activity = (Activity) request.getActivityRef().get();
        if (activity == null) {
            Log.e(TAG,"alipay`s activity is released");
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        new AliPayTask(activity, callback).execute(request.getKey());
    }

    @Override
    public final String pay2(RequestInfo requestInfo) {
        ActivityRequest request = (ActivityRequest) requestInfo;
        // PayTask.pay blocks until the payment ends, so a call on the main thread is refused with
        // null.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Log.e(TAG,"please ensure this method is not under main thread");
            return null;
        }
        DebugLog.info(TAG, "pay");
        Activity activity = (Activity) request.getActivityRef().get();
        if (activity == null) {
            Log.e(TAG,"alipay`s activity is released");
            return null;
        }
        PayTask aliPay = new PayTask(activity);
        return aliPay.pay(request.getKey());
    }
}
