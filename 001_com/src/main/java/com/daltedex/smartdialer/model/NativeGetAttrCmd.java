/*
 * Reads one attribute, chosen by an integer type, from a native number handle; execute sends the
 * long handle on x64 and the int one otherwise, so the constructor must match the platform or a
 * zero handle is sent.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.utils.DeviceUtil;

public final class NativeGetAttrCmd extends NativeCommand {

  public NativeGetAttrCmd(int handle, int type) {
    this.handle = handle;
    attrType = type;
  }

  public NativeGetAttrCmd(long handle, int type) {
    this.handleX64 = handle;
    attrType = type;
  }

  @Override
  public final String getName() {
    return "NativeGetAttrCmd";
  }

  @Override
  public final void execute() {
    if (DeviceUtil.getPlatform().equals("x64"))
      attr = TEngine.nativeGetAttrX64(handleX64, attrType);
    else
      attr = TEngine.nativeGetAttr(handle, attrType);
  }

  public final String getAttr() {
    return attr;
  }

  private int handle;
  private long handleX64;
  private int attrType;
  private String attr;
}
