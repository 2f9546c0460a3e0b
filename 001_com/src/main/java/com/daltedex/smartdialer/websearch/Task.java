/*
 * A single action with no arguments or result, run through execute.
 */
package com.daltedex.smartdialer.websearch;

public interface Task {

	void execute();
}
