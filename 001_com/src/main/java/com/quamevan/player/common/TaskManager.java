package com.quamevan.player.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * Keeps running tasks by id so that a list can cancel the loads it started. getInstance hands
 * out one shared manager per name; a manager made with new belongs to its caller alone. The app
 * only cancels through it so far (FilterListManager), so no method to start a task exists yet.
 */
public class TaskManager {
    private static final Map<String, TaskManager> named = new HashMap<>();

    private final Map<Integer, Future<?>> tasks = new ConcurrentHashMap<>();

    /**
     * threadCount is the pool size asked for; with nothing started here it bounds nothing yet.
     */
    public static synchronized TaskManager getInstance(String name, int threadCount) {
        TaskManager manager = named.get(name);
        if (manager == null) {
            manager = new TaskManager();
            named.put(name, manager);
        }
        return manager;
    }

    /**
     * Interrupts the task if it is still running; an unknown id does nothing.
     */
    public void cancel(Integer taskId) {
        Future<?> task = tasks.remove(taskId);
        if (task != null) {
            task.cancel(true);
        }
    }
}
