/*
 * A process-wide singleton that runs each submitted ITask on a new thread, keyed by id, so that
 * only one task per id is in flight at a time. addTask registers the task under the object's lock
 * and ignores a duplicate id instead of queueing it. The worker thread runs prepare, then execute,
 * then after, stopping at the first false, and then removes the id so that the same id can be
 * submitted again.
 */
package com.daltedex.task;

import com.daltedex.utils.debug.TLog;

import java.util.HashMap;
import java.util.Map;

public class TaskManager {
    private TaskManager(){}
    private static TaskManager ins = new TaskManager();
    public static TaskManager getIns(){
        return ins;
    }

    /**
     * Guarded by the TaskManager instance lock in both addTask and the worker thread.
     */
    Map<String, ITask> tasks = new HashMap<>();

    public void addTask(String taskId, ITask task) {
        synchronized (this) {
            if (tasks.containsKey(taskId)) {
                TLog.d("TaskManager", "task executing");
                return;
            }
            tasks.put(taskId, task);
        }
        // Called outside the lock; the worker reads the task back from the map by id.
        executeTask(taskId);
    }

    private void executeTask(final String taskId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                TLog.d("TaskManager", "Task_" + taskId + " execute start");
                ITask task;
                synchronized (TaskManager.this) {
                    task = tasks.get(taskId);
                }
                // Example: if prepare returns true and execute returns false, after is skipped,
                // and the id is still removed.
                if(task.prepare()){
                    if (task.execute()) {
                        task.after();
                    }
                }
                // same lock as addTask, so the map is not changed concurrently
                synchronized (TaskManager.this) {
                    tasks.remove(taskId);
                }
                TLog.d("TaskManager", "Task_" + taskId + " execute end");
            }
        });
        thread.start();
    }


}
