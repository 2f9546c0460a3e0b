/*
 * Base for commands that TEngine.execute runs one at a time.
 */
package com.daltedex.smartdialer.model;

public abstract class NativeCommand {
  public abstract String getName();

  public abstract void execute();
}
