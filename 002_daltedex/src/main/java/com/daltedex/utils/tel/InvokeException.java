/*
 * Checked exception raised when a method chain cannot be parsed or invoked.
 */
package com.daltedex.utils.tel;

public class InvokeException extends Exception {

    public InvokeException(Exception e) {
        super(e);
    }

    public InvokeException(String message) {
        super(message);
    }
}
