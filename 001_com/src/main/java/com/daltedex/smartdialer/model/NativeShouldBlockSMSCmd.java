/*
 * Passes an SMS text to the native block check and keeps its integer answer; getResult is 0 until
 * execute has run.
 */
package com.daltedex.smartdialer.model;

public final class NativeShouldBlockSMSCmd extends NativeCommand {

  public NativeShouldBlockSMSCmd(String msg) {
    this.msg = msg;
  }

  @Override
  public final String getName() {
    return "NativeShouldBlockSMSCmd";
  }

  @Override
  public final void execute() {
    result = TEngine.nativeShouldBlockSMS(msg);
  }

  public final int getResult() {
    return result;
  }

  private String msg;
  private int result;

}
