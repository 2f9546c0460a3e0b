/*
 * Checked exception that wraps either a cause or a message.
 */
package com.daltedex.utils.tel;

public final class TelephonyException extends Exception
{
  public TelephonyException(Exception e)
  {
    super(e);
  }

  public TelephonyException(String msg) {
    super(msg);
  }
}
