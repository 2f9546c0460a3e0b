package com.daltedex.smartdialer.model;

public final class NativeInitCmd extends Cmd {

  @Override
  public final String getId() {
    return "NativeInitCmd";
  }

  @Override
  public final void execute() {
    // Class registration runs before nativeInit. TEngine marks itself initialized whatever
    // nativeInit returns.
    TEngine.nativeRegisterClass();
    TEngine.nativeInit();
  }

}
