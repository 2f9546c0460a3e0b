/*
 * Closes native yellow-page data by passing the index given at construction to
 * TEngine.closeYellowPageFile when executed.
 */
package com.daltedex.smartdialer.model;

public final class NativeCloseYellowPageFileCmd extends Cmd {

  public NativeCloseYellowPageFileCmd(int count) {
    closeIndex = count;
  }

  @Override
  public final String getId() {
    return "NativeCloseYellowPageFileCmd";
  }

  @Override
  public final void execute() {
    TEngine.closeYellowPageFile(closeIndex);
  }

  private int closeIndex;

}
