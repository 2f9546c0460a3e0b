/*
 * Base for command objects: each has a string identifier and one execute step that does the work.
 */
package com.daltedex.smartdialer.model;

public abstract class Cmd {
	public abstract String getId();
	public abstract void execute();
}
