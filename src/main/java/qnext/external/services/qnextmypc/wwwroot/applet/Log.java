/*
 * Static logging helpers. Errors and stack traces are printed to standard error, printLine writes
 * a line there, and logDebug, reset, drawBounds and writeData do nothing.
 */
package qnext.external.services.qnextmypc.wwwroot.applet;

import java.awt.Rectangle;

public class Log {
    static public final boolean debugNetwork = false;
    static public final boolean debugEnabled = true;
    static public final boolean debugUi = false;
    static public final boolean debugProtocol = false;
    static public final boolean debugTiming = false;
    static public final boolean debugState = false;
    static public final boolean debugVerbose = false;

    static public void printError(Throwable ex) {
        ex.printStackTrace();
    }
    static public void logDebug(String msg) {
    }
    static public void printLine(String str) {
        System.err.println(str);
    }
    static public void printStackTrace(Throwable e) {
        e.printStackTrace();
    }

    public static void reset() {
    }

    public static void drawBounds(String str, Rectangle a) {
    }

    static public void writeData(String str, byte[] array, int iiStart, int iiCount, boolean fFillStart) {
    }

    /**
     * Left-pads to eight hex digits, so 255 gives "ff" and then "000000ff". An int never needs
     * more than eight hex digits, so the substring index stays in range, and -1 gives "ffffffff".
     */
    static public String toHex8(int n) {
        final String zeros = "00000000";
        String hex = Integer.toHexString(n);
        return zeros.substring(hex.length()) + hex;
    }
}
