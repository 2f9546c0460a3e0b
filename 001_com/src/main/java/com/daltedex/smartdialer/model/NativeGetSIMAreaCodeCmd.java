/*
 * Reads the SIM area code as the native option at index 0 with the sim flag true and option
 * OPTION_SIM.
 */
package com.daltedex.smartdialer.model;

public final class NativeGetSIMAreaCodeCmd extends NativeCommand {

  @Override
  public final String getName() {
    return "NativeGetSIMAreaCodeCmd";
  }

  @Override
  public final void execute() {
    simAreaCode = TEngine.nativeGetOption(true, 0, TEngine.OPTION_SIM);
  }

  public final String getSIMAreaCode() {
    return simAreaCode;
  }

  private String simAreaCode;
}
