/*
 * Passes the file list and version to the native yellow-page builder and keeps its integer result;
 * getResult returns 0 until execute has run.
 */
package com.daltedex.smartdialer.model;

public final class NativeCreateYellowPageFileCmd extends NativeCommand {

  public NativeCreateYellowPageFileCmd(FileInfo[] dbLists, int version) {
    this.dbLists = dbLists;
    this.version = version;
  }

  @Override
  public final String getName() {
    return "NativeCreateYellowPageFileCmd";
  }

  @Override
  public final void execute() {
    result = TEngine.createYellowPageFile(dbLists, version);
  }

  public final int getResult() {
    return result;
  }

  private FileInfo[] dbLists;
  private int version;
  private int result;
}
