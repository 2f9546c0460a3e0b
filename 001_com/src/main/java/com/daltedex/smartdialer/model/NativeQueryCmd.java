/*
 * Runs a native search for the input text, with the native side filling a fresh list passed in.
 */
package com.daltedex.smartdialer.model;

import java.util.ArrayList;

public final class NativeQueryCmd extends NativeCommand {

  public NativeQueryCmd(String input, boolean nearby, boolean flag, int defaultCode, int queryLength) {
    query = input;
    this.nearby = nearby;
    this.flag = flag;
    minLength = defaultCode;
    maxLength = queryLength;
  }

  @Override
  public final String getName() {
    return "NativeQueryCmd";
  }

  @Override
  public final void execute() {
    // Input must be non-null; 30 or more characters skip the search so getResults is null, while
    // shorter input always gets a new list, possibly empty.
    if (query.length() < lengthLimit) {
      results = new ArrayList();
      TEngine.nativeQuery(query, nearby, flag, minLength, results);
    }
  }

  public final ArrayList getResults() {
    return results;
  }

  private final int lengthLimit = 30;
  private ArrayList results;
  private String query;
  private boolean nearby;
  private boolean flag;
  private int minLength;
  private int maxLength;
}
