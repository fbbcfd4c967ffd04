package com.quamevan.player.play.util;

/**
 * One numbered step of a background task, handed to the main thread with the data it brings.
 */
public class Step<T> {
    public final int step;
    public final T data;

    public Step(int step, T data) {
        this.step = step;
        this.data = data;
    }
}
