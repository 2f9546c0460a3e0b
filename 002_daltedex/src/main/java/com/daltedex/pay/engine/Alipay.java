/*
 * Runs Alipay payments with the SDK's PayTask, either on the caller's thread or in an AsyncTask
 * that hands the result to a PayCallBack. Both paths read the activity from the request's soft
 * reference and yield null once it has been cleared.
 */
package com.daltedex.pay.engine;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.daltedex.pay.helper.PayCallBack;
import com.daltedex.pay.request.AlipayReq;
import com.daltedex.utils.debug.TLog;

public class Alipay implements IPay<AlipayReq> {

    private static final String TAG = Alipay.class.getSimpleName();

    /**
     * Please ensure this method is not under main thread
     */
    @Override
    public String pay(AlipayReq req) {
        // Refuses the main thread by returning null, so a caller gets the same null here as when
        // the activity was cleared below.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Log.e(TAG, "please ensure this method is not under main thread");
            return null;
        }

        TLog.i(TAG, "pay");

        Activity aliPayOpenActivity = req.getActivity().get();
        if (aliPayOpenActivity == null) {
            Log.e(TAG, "alipay`s activity is released");
            return null;
        }
        PayTask payTask = new PayTask(aliPayOpenActivity);
        return payTask.pay(req.getParams());
    }

    @Override
    public void asynPay(AlipayReq req, PayCallBack payCallBack) {
        TLog.i(TAG, "asynPay");

        // When the activity has been cleared, the callback gets a null result.
        Activity aliPayOpenActivity = req.getActivity().get();
        if (aliPayOpenActivity == null) {
            Log.e(TAG, "alipay`s activity is released");
            if (payCallBack != null) {
                payCallBack.onFinished(null);
            }
            return;
        }
        AliPayTask payTask = new AliPayTask(aliPayOpenActivity, payCallBack);
        payTask.execute(req.getParams());
    }

    /**
     * doInBackground runs the SDK call on a worker thread and onPostExecute delivers the result on
     * the main thread; the task holds a strong reference to the activity until it finishes.
     */
    private static class AliPayTask extends AsyncTask<String, Void, String> {

        private Activity mActivity;
        private PayCallBack mListener;


        AliPayTask(Context activity, PayCallBack listener) {
            // asynPay only ever passes an Activity here, so the cast holds.
            mActivity = (Activity) activity;
            mListener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            PayTask alipay = new PayTask(mActivity);
            // execute at the call site passes exactly one string, the request params, so index 0
            // is always present.
            return alipay.pay(params[0]);
        }

        @Override
        protected void onPostExecute(String ret) {
            if (mListener != null) {
                mListener.onFinished(ret);
            }
        }
    }
}
