/*
 * Sets the network operator code in the native engine, reusing the current network area code, then
 * clears the native cache.
 */
package com.daltedex.smartdialer.model;

public final class NativeSetNetworkOperatorCmd extends NativeCommand {

  public NativeSetNetworkOperatorCmd(String mccmnc) {
    mOperator = mccmnc;
  }

  @Override
  public final String getName() {
    return "NativeSetNetowrkOperatorCmd";
  }

  @Override
  public final void execute() {
    TEngine te = TEngine.getInstance();
    NativeGetNetworkAreaCodeCmd cmd = new NativeGetNetworkAreaCodeCmd();
    // When run through TEngine.execute, this nested call re-enters the ReentrantLock the thread
    // already holds instead of blocking.
    te.execute(cmd);
    mSuccess = TEngine.nativeSetOption(false, "", cmd.getNetworkAreaCode(), mOperator, "", 0);
    TEngine.nativeClearCache();
  }

  private boolean isSuccess() {
    return mSuccess;
  }

  private boolean mSuccess;
  private String mOperator;
}
