/*
 * Passes a roaming flag to the native engine with a second argument of 0 and keeps the boolean
 * result in a field.
 */
package com.daltedex.smartdialer.model;

public final class NativeSetRoamingStatusCmd extends NativeCommand {

  public NativeSetRoamingStatusCmd(boolean inRoaming) {
    roamingStatus = inRoaming;
  }

  @Override
  public final String getName() {
    return "NativeSetRoamingStatusCmd";
  }

  @Override
  public final void execute() {
    success = TEngine.nativeSetRoamingStatus(roamingStatus, 0);
  }

  private boolean isSuccess() {
    return success;
  }

  private boolean success;
  private boolean roamingStatus;
}
