/*
 * Loads an SMS model file into the native engine and records whether it succeeded; isSuccess is
 * false until execute has run.
 */
package com.daltedex.smartdialer.model;

public final class NativeInitSMSModelCmd extends NativeCommand {

  public NativeInitSMSModelCmd(FileInfo smsModelFile) {
    this.fileInfo = smsModelFile;
  }

  @Override
  public final String getName() {
    return "NativeInitSMSModelCmd";
  }

  @Override
  public final void execute() {
    success = TEngine.nativeInitSMSModel(fileInfo);
  }

  public final boolean isSuccess() {
    return success;
  }

  private FileInfo fileInfo;
  private boolean success;
}
