package com.daltedex.smartdialer.model;

public final class NativeInitCmd extends Cmd {

  @Override
  public final String getId() {
    return "NativeInitCmd";
  }

  @Override
  public final void execute() {
    // Class registration runs before nativeInit. TEngine marks itself initialized only when
    // nativeInit succeeds.
    TEngine.nativeRegisterClass();
    result = TEngine.nativeInit();
  }

  /**
   * Returns false if the command never ran, otherwise the value returned by nativeInit.
   */
  public final boolean getResult() {
    return result;
  }

  private boolean result;

}
