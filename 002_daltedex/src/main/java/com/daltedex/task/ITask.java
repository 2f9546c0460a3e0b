/*
 * Three-step task; TaskManager calls prepare, execute and after in order.
 */
package com.daltedex.task;

public interface ITask {
    boolean prepare();
    boolean execute();
    boolean after();
}
