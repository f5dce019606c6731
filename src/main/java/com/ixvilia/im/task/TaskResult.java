/*
 * Holds the payload passed to a task callback: a task id plus untyped data.
 */
package com.ixvilia.im.task;

public class TaskResult {
    public int taskId;
    public Object data;
}
