package com.daltedex.smartdialer.model;

public final class NativeDeinitCmd extends NativeCommand {

  @Override
  public final String getName() {
    return "NativeDeinitCmd";
  }

  @Override
  public final void execute() {
    // Attribute data is released first, and only if the native side reports it as loaded.
    if (TEngine.nativeIsAttrInit()) {
      TEngine.nativeDeinitAttr();
    }

    TEngine.nativeDeinit();
  }
}
