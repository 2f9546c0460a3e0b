package com.daltedex.smartdialer.model;

/**
 * Passing this through TEngine.execute clears the attribute flag even when the command itself is
 * rejected.
 */
public final class NativeCloseYellowPageFileCmd extends NativeCommand {

  public NativeCloseYellowPageFileCmd(int count) {
    closeIndex = count;
  }

  @Override
  public final String getName() {
    return "NativeCloseYellowPageFileCmd";
  }

  @Override
  public final void execute() {
    TEngine.closeYellowPageFile(closeIndex);
  }

  private int closeIndex;

}
