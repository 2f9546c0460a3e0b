/*
 * Sets the SIM operator code in the native engine with the current SIM area code, read first
 * through a nested command on the same lock, then clears the native cache.
 */
package com.daltedex.smartdialer.model;

public final class NativeSetSIMOperatorCmd extends NativeCommand {

  public NativeSetSIMOperatorCmd(String mccmnc) {
    mOperator = mccmnc;
  }

  @Override
  public final String getName() {
    return "NativeSetSIMOperatorCmd";
  }

  @Override
  public final void execute() {
    TEngine te = TEngine.getInstance();
    NativeGetSIMAreaCodeCmd cmd = new NativeGetSIMAreaCodeCmd();
    te.execute(cmd);
    mSuccess = TEngine.nativeSetOption(true, "", cmd.getSIMAreaCode(), mOperator, "", 0);
    TEngine.nativeClearCache();
  }

  private boolean isSuccess() {
    return mSuccess;
  }

  private boolean mSuccess;
  private String mOperator;
}
