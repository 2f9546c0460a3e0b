/*
 * Looks up caller-id data for a raw number through the native engine.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.smartdialer.yellowpage.callerid.YellowPageCallerIdResult;

public final class NativeGetCallerIdResultCmd extends NativeCommand {

  public NativeGetCallerIdResultCmd(String rawNumber) {
    this.number = rawNumber;
  }

  @Override
  public final String getName() {
    return "NativeGetCallerIdResultCmd";
  }

  @Override
  public final void execute() {
    // A null number or one of 30 or more characters skips the native call, leaving getResult null;
    // a 29-character number is still looked up.
    if (number != null && number.length() < maxLength) {
      result = TEngine.nativeGetCallerIdResult(number);
    }
  }

  public final YellowPageCallerIdResult getResult() {
    return result;
  }

  private final int maxLength = 30;
  private String number;
  private YellowPageCallerIdResult result;
}
