package com.ixtario.task.util;

/**
 * The server's answer to gettime: c is 0 when t holds its time in seconds.
 */
public class Time {
    public int c = -1;
    public long t;
}
