/*
 * Declares the operations of a queue of stored tasks.
 */
package com.ibm.mce.sdk.queue;

public interface TasksQueue {

    int elementCount();

    void offer(String task, String extra);

    Task peek();

    Task poll();

    void remove();

    void removeAll();
}
