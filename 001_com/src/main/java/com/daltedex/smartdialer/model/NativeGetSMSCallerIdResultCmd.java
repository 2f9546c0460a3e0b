/*
 * Looks up SMS caller-id text for a raw number; a null number or one of 30 or more characters
 * skips the native call, so getResult stays null.
 */
package com.daltedex.smartdialer.model;

public final class NativeGetSMSCallerIdResultCmd extends NativeCommand {

  public NativeGetSMSCallerIdResultCmd(String rawNumber) {
    this.number = rawNumber;
  }

  @Override
  public final String getName() {
    return "NativeGetSMSCallerIdResultCmd";
  }

  @Override
  public final void execute() {
    if (number != null && number.length() < maxLength) {
      result = TEngine.nativeGetSMSCallerIdResult(number);
    }
  }

  public final String getResult() {
    return result;
  }

  private final int maxLength = 30;
  private String number;
  private String result;

}
