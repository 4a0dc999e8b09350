package com.bravirel.jbuddy.event;

/**
 * Implements the {@code SessionListener} interface by allowing some handler
 * methods to be ignored.
 */
public class EventAdapter implements SessionListener {

    /**
     * Ignores the start event.
     *
     * @param e the start event.
     */
    public void handleStart(SessionEvent e) {
    }

    /**
     * Ignores the stop event.
     *
     * @param e the stop event.
     */
    public void handleStop(SessionEvent e) {
    }

    /**
     * Ignores the error event.
     *
     * @param e the error event.
     */
    public void handleError(SessionEvent e) {
    }
    public static int instanceCount = 0;
}
