/*
 * Defines the single callback used to hand a finished task's result back.
 */
package com.ixvilia.im.task;

public interface TaskCallback {
    void onTaskFinished(TaskResult result);
}
