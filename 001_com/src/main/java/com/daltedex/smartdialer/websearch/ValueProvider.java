/*
 * Supplies one value of any type on request through getValue.
 */
package com.daltedex.smartdialer.websearch;

public interface ValueProvider {

	Object getValue();
}
