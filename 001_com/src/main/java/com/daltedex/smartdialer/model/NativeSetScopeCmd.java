/*
 * Hands an integer scope array to the native engine when executed; nothing is returned.
 */
package com.daltedex.smartdialer.model;

public final class NativeSetScopeCmd extends Cmd {

  public NativeSetScopeCmd(int[] scope) {
    this.scope = scope;
  }

  @Override
  public final String getId() {
    return "NativeSetScopeCmd";
  }

  @Override
  public final void execute() {
    TEngine.setScope(scope);
  }

  private int[] scope;
}
