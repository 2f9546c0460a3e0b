/*
 * Reads the network area code as the native option at index 0 with the sim flag false and option
 * OPTION_SIM.
 */
package com.daltedex.smartdialer.model;

public final class NativeGetNetworkAreaCodeCmd extends NativeCommand {

  @Override
  public final String getName() {
    return "NativeGetNetworkAreaCodeCmd";
  }

  @Override
  public final void execute() {
    networkAreaCode = TEngine.nativeGetOption(false, 0, TEngine.OPTION_SIM);
  }

  public final String getNetworkAreaCode() {
    return networkAreaCode;
  }

  private String networkAreaCode;
}
