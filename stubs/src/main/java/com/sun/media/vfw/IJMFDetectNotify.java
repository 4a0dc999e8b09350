/*
 * Stand-in for the capture-detection callback of the media framework's Windows helpers, which
 * the served JMF package does not hold: the members FormatDetector uses.
 */
package com.sun.media.vfw;

/** Told of each media format found (code 0) and of the end of detection (code 1). */
public interface IJMFDetectNotify {
    public static final String ACTION_STOPPED = "stopped";
    public static final String ACTION_CANCELED = "canceled";

    public void notify(int messageCode, Object messageData);

    public boolean isFormatsTraceEnabled();

    public void setEnableFormatsTrace(boolean enableFormatsTrace);
}
