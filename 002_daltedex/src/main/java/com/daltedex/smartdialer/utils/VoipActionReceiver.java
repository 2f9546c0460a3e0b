/*
 * Answers caller-ID query broadcasts. A DISTINGUISH_QUERY intent carrying a "number" extra is
 * looked up through DalteDexPhoneService, and the first result's name and classification are
 * broadcast back under DISTINGUISH_RECEIVE as a two-element string array. register and unRegister
 * share the one static instance. A second register call replaces the stored instance, and
 * unRegister then removes only the newer receiver.
 */
package com.daltedex.smartdialer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetail;

public class VoipActionReceiver extends BroadcastReceiver {
    private static VoipActionReceiver instance;
    public static final String DISTINGUISH_QUERY = "com.android.daltedex.distinguishMes.query";
    public static final String DISTINGUISH_RECEIVE = "com.android.daltedex.distinguishMes.receive";

    /**
     * 注册BroadcastReceiver
     *
     * @param context
     */
    public static void register(Context context) {
        VoipActionReceiver.instance = new VoipActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VoipActionReceiver.DISTINGUISH_QUERY);
        context.registerReceiver(VoipActionReceiver.instance, intentFilter);
    }

    /**
     * 注销BroadcastReceiver
     *
     * @param context
     */
    public static void unRegister(Context context) {
        context.unregisterReceiver(VoipActionReceiver.instance);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DISTINGUISH_QUERY.equals(action)) {
            String number = intent.getStringExtra("number");
            // The lookup takes a single-element array with the flag 0, and only index 0 of the
            // result is read.
            CallerIdDetail[] callerIdResult = DalteDexPhoneService.getInstance().queryCallerIdDetail(new String[]{number}, 0);
            if (null != callerIdResult && callerIdResult.length > 0) {
                if(callerIdResult[0] != null){
                    // A null name or classify becomes an empty string, so the reply never holds
                    // null entries; for example, a number with a name but no class yields [name,
                    // ""].
                    String name = callerIdResult[0].getName() == null ? "" : callerIdResult[0].getName();
                    String Classify = callerIdResult[0].getClassify() == null ? "" : callerIdResult[0].getClassify();
                    String [] result = new String[2];
                    result[0] = name;
                    result[1] = Classify;

                    // No reply is sent when the lookup returns null, an empty array or a null
                    // first entry.
                    Intent in = new Intent(DISTINGUISH_RECEIVE);
                    in.putExtra("distinguishMes", result);
                    context.sendBroadcast(in);
                }
            }
        }
    }
}
