/*
 * Shuts the native engine down, first releasing attribute data when the native side reports it
 * initialized.
 */
package com.daltedex.smartdialer.model;

public final class NativeDeinitCmd extends Cmd {

  @Override
  public final String getId() {
    return "NativeDeinitCmd";
  }

  @Override
  public final void execute() {
    if (TEngine.nativeIsAttrInit()) {
      TEngine.nativeDeinitAttr();
    }

    TEngine.nativeDeinit();
  }
}
