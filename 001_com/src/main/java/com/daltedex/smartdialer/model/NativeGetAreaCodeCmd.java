/*
 * Fetches the area code for a native number handle; execute reads the long handle on x64 and the
 * int handle elsewhere, so the constructor used must match the platform or a zero handle is sent.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.utils.DeviceUtil;

public final class NativeGetAreaCodeCmd extends NativeCommand {

  public NativeGetAreaCodeCmd(int handle) {
    areaCodeHandle = handle;
  }

  public NativeGetAreaCodeCmd(long handle) {
    handleX64 = handle;
  }

  @Override
  public final String getName() {
    return "NativeGetAreaCodeCmd";
  }

  @Override
  public final void execute() {
    if (DeviceUtil.getPlatform().equals("x64"))
      areaCode = TEngine.nativeGetAreaCodeX64(handleX64);
    else
      areaCode = TEngine.nativeGetAreaCode(areaCodeHandle);
  }

  public final String getAreaCode() {
    return areaCode;
  }

  private int areaCodeHandle;
  private long handleX64;
  private String areaCode;
}
