/*
 * Asks TEngine whether an SMS message text should be blocked and keeps the int verdict; getResult
 * is 0 until execute runs.
 */
package com.daltedex.smartdialer.model;

public class NativeShouldBlockSMSCmd extends Cmd {
    private String mMsg;
    private int mResult;

    public NativeShouldBlockSMSCmd(String msg) {
        mMsg = msg;
    }

    @Override
    public String getId() {
        return "NativeShouldBlockSMSCmd";
    }

    @Override
    public void execute() {
        mResult = TEngine.nativeShouldBlockSMS(mMsg);
    }

    public int getResult() {
        return mResult;
    }
}
