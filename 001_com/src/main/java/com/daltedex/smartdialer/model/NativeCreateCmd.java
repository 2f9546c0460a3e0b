/*
 * Creates a native handle for a number; execute picks the x64 or 32-bit native call from the
 * platform string, and only the matching getter returns a value.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.utils.DeviceUtil;

public final class NativeCreateCmd extends NativeCommand {

  public NativeCreateCmd(String number, boolean option) {
    this.number = number;
    this.option = option;
  }

  @Override
  public final String getName() {
    return "NativeCreateCmd";
  }

  @Override
  public final void execute() {
    // The field for the other platform keeps its default of zero.
    if (DeviceUtil.getPlatform().equals("x64"))
      handleX64 = TEngine.nativeCreateX64(number, option);
    else
      handle = TEngine.nativeCreate(number, option);
  }

  public final int getHandle() {
    return handle;
  }

  private int handle;

  public final long getHandleX64() {
    return handleX64;
  }

  private long handleX64;
  private String number;
  private boolean option;

}
