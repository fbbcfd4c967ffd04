package com.ixtario.task.core;

/**
 * The result of a call to the task server: code 0 when it answered, else the HTTP status or one
 * of the SDK's codes (101 I/O, 104 other failures, 1105 an answer that can't be read).
 */
public class TaskError {
    public final int code;
    public final String msg;

    public TaskError(int code) {
        this(code, "");
    }

    public TaskError(int code, String msg) {
        this.code = code;
        this.msg = msg == null ? "" : msg;
    }
}
