/*
 * Asks the native engine to format the number behind a handle in the style given by the option,
 * such as TEngine.FORMAT_PLAIN; execute sends the long handle on x64 and the int one otherwise, so
 * the constructor must match the platform, and getFormatted is null before execute.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.utils.DeviceUtil;

public final class NativeGetFormattedCmd extends NativeCommand {

  public NativeGetFormattedCmd(int handle, int option) {
    this.handle = handle;
    formatType = option;
  }

  public NativeGetFormattedCmd(long handle, int option) {
    this.handleX64 = handle;
    formatType = option;
  }

  @Override
  public final String getName() {
    return "NativeGetFormattedCmd";
  }

  @Override
  public final void execute() {
    if (DeviceUtil.getPlatform().equals("x64"))
      formatted = TEngine.nativeGetFormattedX64(handleX64, formatType);
    else
      formatted = TEngine.nativeGetFormatted(handle, formatType);
  }

  public final String getFormatted() {
    return formatted;
  }

  private int handle;
  private long handleX64;
  private int formatType;
  private String formatted;
}
