/*
 * Contract for supplying a log Writer and resetting it when needed.
 */
package com.daltedex.utils.debug.write;

import java.io.Writer;

public interface IWriteStrategy {
    Writer getWriter();

    void checkRecover();
}
