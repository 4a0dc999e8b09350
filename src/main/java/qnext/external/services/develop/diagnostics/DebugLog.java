/*
 * Static debugging toolkit that gates messages to System.err by a process-wide error level, routes
 * text to named PrintStream targets kept in a synchronized Hashtable, reads tuning values from a
 * plain-text properties file, and formats objects, arrays, collections, classes, stack traces and
 * AWT hierarchies as strings. Class initialization reads the ErrorLevel and StackTraceMax
 * properties through getProperty, then registers System.out under DEFAULT_STREAM and an in-memory
 * buffer under BUFFER_STREAM. Messages pass either through log, which compares an ErrorLevel with
 * the current errorLevel, or through printToStream, which compares an int level with the level
 * stored in the named Target. Many formatters take tabs from PADDING, so each indent argument must
 * lie between zero and its length.
 */
package qnext.external.services.develop.diagnostics;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Debug logging, named output streams and dump helpers.
 */
public final class DebugLog {

    /**
     * Error level.
     */
    public static final class ErrorLevel {
        /**
         * Numeric rank from 1 to 4; a higher value is more severe, and isEnabled compares it with
         * the current errorLevel.
         */
        private int value;

        public static final ErrorLevel DEBUG = new ErrorLevel(1);
        public static final ErrorLevel INFO = new ErrorLevel(2);
        public static final ErrorLevel WARN = new ErrorLevel(3);
        public static final ErrorLevel ERROR = new ErrorLevel(4);

        private ErrorLevel() {
        }

        private ErrorLevel(int val) {
            this();
            // Out-of-range values are replaced by 3, so a properties entry of ErrorLevel=9 or
            // ErrorLevel=0 yields the same threshold as WARN.
            if (val < 1 || val > 4) {
                val = 3; // warn level
            }
            value = val;
        }

        /**
         * A level passes when its value is at least the current threshold: with errorLevel at WARN
         * (3), ERROR (4) and WARN pass while INFO (2) and DEBUG (1) are dropped. It reads the
         * outer static field on each call, so setErrorLevel takes effect at once.
         */
        private boolean isEnabled() {
            return value >= errorLevel.value;
        }

        @Override
        public String toString() {
            // Produces the prefix that log places before every message, for example "[3] " for
            // WARN.
            return "[" + value + "] ";
        }
    }

    public static final boolean ENABLED = true;

    /**
     * Unlimited
     */
    public static final int UNLIMITED = Integer.MAX_VALUE;
    /**
     * Level stored for the two streams registered at class initialization and for BufferStream's
     * no-argument constructor; since printToStream prints when the message level is at least the
     * stream level, a zero-level stream accepts every non-negative level.
     */
    public static final int ZERO = 0;

    /**
     * Name of default output stream.
     */
    public static final String DEFAULT_STREAM = "D";

    /**
     * Key under which class initialization registers a BufferStream whose text reaches stdout only
     * when its PrintStream is flushed.
     */
    public static final String BUFFER_STREAM = "BufStr";

    /**
     * System line separator fetched from System properties.
     * With fallback to LF.
     */
    private static String newline = "\n";

    /**
     * Directory holding the debug properties file.
     */
    private static final String DEBUG_PREFIX =
            "debug";

    /**
     * Path of the debug properties file:
     * DEBUG_PREFIX + File.separator + "KDbgProp.txt".
     */
    private static String propertiesPath =
            DEBUG_PREFIX + File.separator + "KDbgProp.txt";

    /**
     * property separators.
     */
    private static final String PROPERTY_SEPARATORS = " \t=";

    /**
     * Dictionary of named output streams.
     */
    private static final Hashtable streams = new Hashtable();

    /**
     * The maximum stack trace size.
     */
    private static final int stackTraceMax = getInt("StackTraceMax", Integer.MAX_VALUE - 5);

    /**
     * Error level.
     */
    private static ErrorLevel errorLevel;

    /**
     * Thread.getAllStackTraces, looked up at class initialization.
     * Null if it is not available.
     */
    private static Method getAllStackTracesMethod = null;

    static {
        // Runs after stackTraceMax has already been read, because static initializers run in text
        // order; getInt falls back to WARN when the file or the entry is missing or is not a
        // number.
        errorLevel = new ErrorLevel(getInt("ErrorLevel", ErrorLevel.WARN.value));
        // Printed only when the threshold read from the properties file is DEBUG.
        if (true == ErrorLevel.DEBUG.isEnabled()) {
            System.out.println("Init Error Level = " + errorLevel.value);
        }

        // Both lookups share one try, so a SecurityException from reading line.separator also
        // leaves getAllStackTracesMethod null, and printThreadDump then prints nothing. The
        // reflective lookup lets the class load on a JRE whose Thread has no getAllStackTraces.
        try {
            newline = System.getProperty("line.separator", "\n");
            getAllStackTracesMethod = java.lang.Thread.class.getMethod("getAllStackTraces", (Class[]) null);
        } catch (Throwable throwable) {
            // Ignore - either JRE does not allow to access system properties
            // or getting all thread stacktrace is not supported.
        }

        // The default stream writes to System.out, so while System.out is still that stream
        // printToStream prefixes each of its outputs with "#D: ".
        final Target defaultStream = new Target(System.out, ZERO);
        synchronized (streams) {
            streams.put(DEFAULT_STREAM, defaultStream);
        }

        // This registered buffer is separate from the fresh buffers returned by defaultStream and
        // getStream().
        final BufferStream bufStream = new BufferStream();
        synchronized (streams) {
            streams.put(BUFFER_STREAM, bufStream);
        }
    }

    /**
     * Private constructor to prevent instance creation.
     */
    private DebugLog() {
    }

    // -------------------- Logging --------------------

    public static void setErrorLevel(ErrorLevel level) {
        // Replaces the threshold for every later log call in the process; a null level throws
        // NullPointerException here when its value is printed.
        errorLevel = level;
        System.out.println("Error Level = " + errorLevel.value);
    }


    /**
     * Log message at warn level.
     */
    public static void logMessage(String message) {
        log(message, ErrorLevel.WARN, false);
    }

    /**
     * Log message with stacktrace.
     */
    public static void log(String message, ErrorLevel level, boolean printStacktrace) {
        // The level check runs before any string building, so a disabled message costs one
        // comparison. A null message prints just the level prefix.
        if (true == level.isEnabled()) {

            final StringBuffer buf = new StringBuffer(level.toString());    // Prints Error Level-code
            if (null != message) {
                buf.append(message);                    // Message
            }
            if (true == printStacktrace) {
                buf.append(newline);
                // A from of 1 drops log's own frame, so the trace starts at the method that called
                // log; at most stackTraceMax frames are shown, followed by a count of the frames
                // left out.
                buf.append(captureStackTraceText(1, stackTraceMax, false, true));    // Prints StackTrace
            }
            System.err.println(buf.toString());         // Everything to error stream
        }
    }

    /**
     * Checks the level before concatenating, so the object's toString is not called for a disabled
     * level; log then checks the same level again. A null message or object is appended as the
     * text null.
     */
    public static void logObject(String message, Object object, ErrorLevel level, boolean printStacktrace) {
        if (true == level.isEnabled()) {
            final StringBuffer buf = new StringBuffer();
            buf.append(message);
            buf.append(newline);
            buf.append(object);

            log(buf.toString(), level, printStacktrace);
        }
    }

    public static void logThrowable(Throwable throwable) {
        logThrowableWithMessage(throwable, "");
    }

    public static void logThrowableWithMessage(Throwable throwable, String message) {
        logThrowableWithLevel(throwable, message, ErrorLevel.WARN);
    }

    public static void logThrowableAt(Throwable throwable, ErrorLevel level) {
        logThrowableWithLevel(throwable, "", level);
    }

    public static void logThrowableWithLevel(Throwable throwable, String message, ErrorLevel level) {
        // The message line goes out first, then the throwable's own trace, both to System.err; an
        // empty message still produces a line holding only the level prefix.
        if (true == level.isEnabled()) {
            log(message, level, false);                               // Log message
            throwable.printStackTrace(System.err);                    // Print java-exception
        }
    }

    // ---------- File tools ----------

    /**
     * Appends an indented text to a file and closes it.
     *
     * @param message What to write.
     * @param newLine Whether to add a newline after what was written.
     */
    public static void writeToFile(String message, File resultFile, int indent, boolean newLine) {
        // Opens the file in append mode on each call, so repeated calls add to what is already
        // there. Any Exception, including a StringIndexOutOfBoundsException from an indent outside
        // PADDING, is swallowed and only logged at DEBUG, so callers get no sign of failure.
        try {
            final FileOutputStream fos = new FileOutputStream(resultFile, true);
            try {
                // Text is encoded as UTF-8 whatever the platform charset; closing the writer
                // flushes it before the finally block closes the file stream.
                final OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
                final BufferedWriter writer = new BufferedWriter(out);
                writer.write(PADDING.substring(0, indent) + message);
                if (true == newLine) {
                    writer.newLine();
                }
                writer.close();
            } finally {
                fos.close();
            }
        } catch (Exception ex) { // FileNotFound, SecurityException, NullPointer
            logThrowableAt(ex, ErrorLevel.DEBUG);
        }
    }

    // -------------------------------------------------------------------------
    // PrintStream / PrintWriter tools

    /**
     * A new buffered stream.
     *
     * @return a stream that writes its content to stdout on flush.
     */
    public static PrintStream defaultStream() {
        // Each call builds a new, unregistered BufferStream and hands back only its PrintStream;
        // text written to it stays in memory until the PrintStream is flushed, which prints it to
        // System.out and clears it.
        return new BufferStream().stream;
    }

    /**
     * Get PrintStream created using addStream() or addFileStream() methods.
     *
     * @param streamName The name of the stream
     * @return null, if stream not found.
     */
    private static Target getStream(String streamName) {
        // The null check is needed because Hashtable.get throws NullPointerException on a null
        // key.
        Target target = null;
        if (null == streamName) {
            return target;
        }
        synchronized (streams) {
            target = (Target) streams.get(streamName);
        }
        return target;
    }

    /**
     * Removes a named stream.
     */
    private static void removeStream(String streamName) {
        // Guards the null name that Hashtable would reject, as getStream does; removing a name
        // that is not registered does nothing.
        if (null == streamName) {
            return;
        }
        synchronized (streams) {
            streams.remove(streamName);
        }
    }

    /**
     * Create or overwrite the stream with requested name.
     */
    public static void addStream(String streamName, PrintStream printStream, int level) {
        // Replaces any stream already under the name without closing it, even a file-backed one;
        // Hashtable.put throws NullPointerException for a null name or a null print stream.
        final Target rawStream = new Target(printStream, level);
        synchronized (streams) {
            streams.put(streamName, rawStream);
        }
    }

    /**
     * Create or overwrite the stream with requested name.
     *
     * @param streamName The name of the stream
     * @param fileName   Name of a file to print to.
     * @param level      The level stored for this stream.
     */
    public static void addFileStream(String streamName, String fileName, int level) {
        // The file is opened, and truncated, before the map is touched, so when opening fails the
        // old stream under the name is kept and the IOException is only logged at INFO.
        try {
            final Target target = new Target(fileName, level);
            synchronized (streams) {
                final Target previous = (Target) streams.put(streamName, target);
                // A replaced file-backed stream is closed so its file handle is released; a
                // replaced raw stream such as System.out is left open.
                if (null != previous && null != previous.fileName) {
                    previous.stream.close();
                }
            }
        } catch (IOException exIO) {
            logThrowableAt(exIO, ErrorLevel.INFO);
        } catch (Throwable throwable) {
            logThrowableAt(throwable, ErrorLevel.WARN);
        }
    }

    /**
     * Delete the stream with the given name.
     *
     * @param streamName The name of the stream.
     */
    public static void closeStream(String streamName) {
        // File-backed streams are closed and their file is deleted, so their output is gone; a raw
        // stream is only unregistered. Removing DEFAULT_STREAM this way sends later default prints
        // into the cannot-find branch of printToStream.
        final Target target = getStream(streamName);
        if (null != target) {
            if (null != target.fileName) {
                // Only file streams are closed
                target.stream.close();

                // fileName is set: kill file too.
                final File file = new File(target.fileName);
                if (true == file.exists()) {
                    file.delete();
                }
            }
            removeStream(streamName);
        }
    }

    /**
     * Sets the level of a named stream.
     */
    public static void setStreamLevel(String streamName, int level) {
        // Changes the threshold of a registered stream in place; an unknown or null name is
        // ignored silently.
        final Target target = getStream(streamName);
        if (null != target) {
            target.level = level;
        }
    }

    /**
     * Print plus new line if needed to stream with indentation.
     */
    public static void printToStream(String streamName,
                                     int level,
                                     String message,
                                     int indent,
                                     boolean newLine) {
        // Unknown names, null included, are reported through log at DEBUG and otherwise dropped.
        final Target target = getStream(streamName);

        if (null != target) {
            // Precede the message with stream name when printing to stdout.
            String prefix = "";
            // PrintStream does not override equals, so this is an identity test against the
            // current System.out.
            if (true == target.stream.equals(System.out)) {
                prefix = "#" + streamName + ": ";
            }
            // The message is printed only when its level is at least the stream's level: a stream
            // at level 5 prints a message of level 7 and skips one of level 3. The convenience
            // methods below pass UNLIMITED, which passes any stream level.
            if (level >= target.level) {
                printLine(target.stream, level, message, indent, newLine, prefix);
            }

        } else {
            // Target is null: warn
            log("KDbg: Cannot find stream " + streamName, ErrorLevel.DEBUG, false);
        }
    }

    /**
     * Writes prefix, then indent tabs, then the message, with println or print as newLine asks; an
     * indent outside PADDING throws StringIndexOutOfBoundsException back to the caller.
     */
    private static void printLine(PrintStream stream, int level, String message, int indent, boolean newLine, String prefix) {
        // printToStream has already filtered by the stream's level, so every message is printed
        if (level >= level) {
            final String outputMessage = prefix + PADDING.substring(0, indent) + message;
            if (true == newLine) {
                stream.println(outputMessage);
            } else {
                stream.print(outputMessage);
            }
        }
    }

    public static void printToNamedStream(String streamName,
                                          String message,
                                          int indent) {
        // Passes UNLIMITED so the message is printed on any registered stream, followed by a
        // newline.
        printToStream(streamName, UNLIMITED, message, indent, true);
    }

    public static void printIndentedDefault(String message, int indent) {
        printToStream(DEFAULT_STREAM, UNLIMITED, message, indent, true);
    }

    public static void printToNamedStreamDefault(String streamName, String message) {
        printToStream(streamName, UNLIMITED, message, 0, true);
    }

    public static void logDefault(String message) {
        printToStream(DEFAULT_STREAM, UNLIMITED, message, 0, true);
    }

    /**
     * Prints to the named stream without indent and without a trailing newline.
     */
    public static void printDefault(String streamName, String message) {
        printToStream(streamName, UNLIMITED, message, 0, false);
    }

    /**
     * Same as printDefault on DEFAULT_STREAM, so the "#D: " prefix appears before each piece of
     * text, even in the middle of a line.
     */
    public static void printNoNewline(String message) {
        printToStream(DEFAULT_STREAM, UNLIMITED, message, 0, false);
    }

    // -------------------------------------------------------------------------
    // Short-cuts to dump methods

    /**
     * JRE Properties.
     */
    public static String jrePropertiesDump() {
        // Only the property read can throw SecurityException here; mapToString lists each entry at
        // indent 2 under a header whose own newline is followed by the one appendIndented adds,
        // leaving a blank line.
        try {
            final Properties properties = System.getProperties();
            return mapToString("JRE Properties:" + newline, properties, 1);
        } catch (SecurityException sex) {
            return "No permissions to access system properties!";
        }
    }

    /**
     * Memory figures are raw byte counts from Runtime, each on its own tab-indented line; free and
     * total describe the current heap, not its maximum.
     */
    public static String memoryInfo() {
        final Runtime rt = Runtime.getRuntime();
        final StringBuffer info = new StringBuffer();

        info.append("\tFree memory: ");
        info.append(rt.freeMemory());
        info.append(newline);

        info.append("\tTotal memory: ");
        info.append(rt.totalMemory());
        info.append(newline);

        info.append("\tProcessors: ");
        info.append(rt.availableProcessors());
        info.append(newline);

        return info.toString();
    }

    /**
     * A null array throws NullPointerException when its length is read.
     */
    public static String intArrayToString(int[] array) {
        return intArrayToStringRange(array, 0, array.length, " ");
    }

    public static String intArrayToStringRange(int[] array, int firstIndex, int size, String sep) {
        // Clamps size so the range ends at the array end: length 5, firstIndex 3 and size 10 give
        // size 2 and the text of elements 3 and 4 joined by sep. A negative firstIndex is not
        // clamped and throws.
        if (size + firstIndex > array.length) {
            size = array.length - firstIndex;
        }
        // The capacity is only a guess of about five characters per number; StringBuffer grows as
        // needed.
        final StringBuffer sb = new StringBuffer(size * 5);
        for (int i = firstIndex; i < (firstIndex + size); i++) {
            sb.append(array[i]);
            if (i < firstIndex + size - 1) {
                sb.append(sep);
            }
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] bytes, boolean isHex) {
        return bytesToStringRange(bytes, 0, bytes.length, isHex);
    }

    public static String bytesToStringRange(byte[] bytes, int firstIndex, int size, boolean isHex) {
        // Same clamp as intArrayToStringRange.
        if (size + firstIndex > bytes.length) {
            size = bytes.length - firstIndex;
        }

        if (false == isHex) {
            // Decimal mode prints signed values, so a byte 0xFF appears as -1, and each value is
            // followed by a space, the last one included.
            final StringBuffer sb = new StringBuffer(size);
            for (int i = firstIndex; i < (firstIndex + size); i++) {
                sb.append(bytes[i]);
                sb.append(" ");
            }
            return sb.toString();
        } else {
            StringBuffer sb = null;

            sb = new StringBuffer(size);
            for (int i = firstIndex; i < (firstIndex + size); i++) {
                // Two lowercase digits per byte with no separator: a byte of 0x3A gives nibble 3,
                // written as '3', and nibble 10, written as 'a'. Masking with 0x0F after the shift
                // removes the sign bits that >> copies in for negative bytes.
                final byte b = bytes[i];

                // Lower-case hex digits
                int nibble = (b >> 4) & 0x0F;
                sb.append((char) ((nibble >= 10) ? ('a' + nibble - 10) : (nibble + '0')));
                nibble = b & 0x0F;
                sb.append((char) ((nibble >= 10) ? ('a' + nibble - 10) : (nibble + '0')));
            }
            return sb.toString();
        }
    }

    // -------------------------------------------------------------------------
    // Data object formatting

    public static String dataFlavorToString(DataFlavor flavor) {
        // Every getter is called on flavor, so a null flavor throws NullPointerException; the
        // result is a single line of label and value pairs separated by semicolons.
        final StringBuffer buffer = new StringBuffer();
        buffer.append("getMimeType: ");
        buffer.append(flavor.getMimeType());
        buffer.append("; getHumanPresentableName: ");
        buffer.append(flavor.getHumanPresentableName());
        buffer.append("; getRepresentationClass: ");
        buffer.append(flavor.getRepresentationClass().getName());
        buffer.append("; isMimeTypeSerializedObject: ");
        buffer.append(flavor.isMimeTypeSerializedObject());
        buffer.append("; isRepresentationClassInputStream: ");
        buffer.append(flavor.isRepresentationClassInputStream());
        buffer.append("; isRepresentationClassSerializable: ");
        buffer.append(flavor.isRepresentationClassSerializable());
        buffer.append("; isRepresentationClassRemote: ");
        buffer.append(flavor.isRepresentationClassRemote());
        buffer.append("; isFlavorSerializedObjectType: ");
        buffer.append(flavor.isFlavorSerializedObjectType());
        buffer.append("; isFlavorRemoteObjectType: ");
        buffer.append(flavor.isFlavorRemoteObjectType());
        buffer.append("; isFlavorJavaFileListType: ");
        buffer.append(flavor.isFlavorJavaFileListType());
        return buffer.toString();
    }

    /**
     * Format hex string
     */
    public static String hexString(int i) {
        // Pads to eight uppercase digits after 0x: 255 becomes "FF", the first 10 - 2 = 8
        // characters of ZERO_HEX give "0x000000", and the result is "0x000000FF".
        // Integer.toHexString never returns more than eight digits, so the substring end never
        // drops below two, and negative values show in full, for example 0xFFFFFFFF.
        final String hexString = Integer.toHexString(i).toUpperCase();
        return ZERO_HEX.substring(0, ZERO_HEX.length() - hexString.length()) + hexString;
    }

    private static final String ZERO_HEX = "0x00000000";

    /**
     * Identity string of object.
     */
    public static String identityString(Object object) {
        // Uses hashCode, which a class may override, so this is not always the identity hash; a
        // null object throws NullPointerException.
        return "@" + hexString(object.hashCode());
    }

    // -------------------------------------------------------------------------
    // Text output formatter tools

    private static final String PADDING =
            "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
                    + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
                    + "\t\t\t\t\t\t\t\t\t\t\t\t\t";

    /**
     * Returns that many tabs taken from PADDING; a negative indent or one longer than PADDING
     * throws StringIndexOutOfBoundsException, and appendIndented and every formatter built on it
     * share that limit.
     */
    public static String indent(int indent) {
        return PADDING.substring(0, indent);
    }

    // -------------------- Properties File Support --------------------

    /**
     * Set new properties path.
     * Default: DEBUG_PREFIX + File.separator + "KDbgProp.txt"
     */
    public static void setPropertiesPath(String path) {
        // Every later getProperty call reads the new file; the values already taken at class
        // initialization, errorLevel and stackTraceMax, are not read again.
        propertiesPath = path;
    }


    /**
     * Returns the property text value. Defaults if property not found.<br/><br/>
     * Example file content:<br/>
     * param2=test<br/>
     * param3=qwerty<br/><br/>
     * String param2Value = getProperty("param2", null);    // param2Value contains "test"<br/>
     * String param2XxxValue = getProperty("param2Xxx", null); // param2XxxValue contains null<br/>
     */
    public static String getProperty(String propertyName, String defaultValue) {
        // Opens and scans the whole file on each call with nothing cached, so every lookup costs a
        // file read and edits to the file show up at the next call. A relative path resolves
        // against the working directory.
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(propertiesPath, "r");
            String line;
            do {
                // RandomAccessFile.readLine turns each byte into one char, so non-ASCII bytes in
                // keys or values are not decoded as UTF-8.
                line = raf.readLine();
                if (null != line) {

                    final int len = line.length();
                    // In a do-while, continue jumps to the loop condition, which holds for a
                    // non-null line, so blank lines and # comment lines are simply skipped.
                    if (len <= 0 || line.startsWith("#")) {
                        continue;
                    }

                    // Only the first space, tab or '=' on a line decides the key: the key must be
                    // exactly the text before it, compared ignoring case, and that one separator
                    // character is dropped before the rest is trimmed. For "ErrorLevel=1" the
                    // separator is at index 10, equal to the length of "ErrorLevel", and the value
                    // is "1". The first matching line wins, so later duplicates are ignored.
                    for (int separatorIndex = 0; separatorIndex < len; separatorIndex++) {
                        if (PROPERTY_SEPARATORS.indexOf(line.charAt(separatorIndex)) != -1) {
                            if (separatorIndex >= 0
                                    && separatorIndex < len
                                    && separatorIndex == propertyName.length()
                                    && line.regionMatches(true, 0, propertyName, 0, separatorIndex)) {
                                return line.substring(separatorIndex + 1).trim();
                            }
                            // The key before the first separator did not match, so the rest of
                            // this line is not searched.
                            break;
                        }
                    }
                }
            } while (null != line);
        } catch (java.io.FileNotFoundException fnfEx) {
            // It's ok: file will not be created
        } catch (java.lang.SecurityException secEx) {
            // Security exception: access denied, throwing data out
        } catch (Throwable unknownEx) {
            // Absence of a debug property must not cause throwing any exception.
        } finally {
            // Closing is attempted for every outcome and its own failure is ignored, so a lookup
            // never throws.
            if (null != raf) {
                try {
                    raf.close();
                } catch (Throwable e) {
                }
            }
        }

        // Reached on a missing file, on no matching line, or after any exception.
        return defaultValue;
    }

    /**
     * boolean's for debugging.
     * Note: it's case in-sensitive: TrUe or FALSE are valid
     */
    public static boolean getBoolean(String propertyName, boolean defaultValue) {
        // Any value other than true or false, in any case, such as yes or 1, gives defaultValue,
        // as does a missing entry.
        final String value = getProperty(propertyName, null);
        if (null != value) {
            if (value.equalsIgnoreCase("false")) {
                return false;
            } else if (value.equalsIgnoreCase("true")) {
                return true;
            }
        }
        return defaultValue;
    }

    /**
     * int's for debugging.
     */
    public static int getInt(String propertyName, int defaultValue) {
        // A value that Integer.parseInt rejects, such as 10ms, leaves defaultValue in place;
        // surrounding spaces were already trimmed by getProperty.
        int result = defaultValue;
        final String value = getProperty(propertyName, null);
        if (null != value) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException nfex) {
                // nothing to do
            }
        }
        return result;
    }

    /**
     * long's for debugging.
     */
    public static long getLong(String propertyName, long defaultValue) {
        // Follows getInt, with Long.parseLong doing the parsing.
        long result = defaultValue;
        final String value = getProperty(propertyName, null);
        if (null != value) {
            try {
                result = Long.parseLong(value);
            } catch (NumberFormatException nfex) {
                // nothing to do
            }
        }
        return result;
    }

    /**
     * double's for debugging.
     */
    public static double getDouble(String propertyName, double defaultValue) {
        // Follows getInt with Double.parseDouble, so forms it accepts, such as 1e3 or NaN, are
        // taken as they are.
        double result = defaultValue;
        final String value = getProperty(propertyName, null);
        if (null != value) {
            try {
                result = Double.parseDouble(value);
            } catch (NumberFormatException nfex) {
                // nothing to do
            }
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // Object, Class & StackTrace tools

    public static String objectToStringWithDepth(Object object, int packageDepth, boolean hex) {
        // Unlike identityString, the hash here is lowercase and unpadded, as Integer.toHexString
        // writes it.
        if (object == null) {
            return "null";
        }

        final Class objectClass = object.getClass();
        // packageDepth counts how many trailing name parts are kept, as traced in shortClassName.
        String result = shortClassName(objectClass.getName(), packageDepth);
        if (hex) {
            result += "@" + Integer.toHexString(object.hashCode());
        }
        return result;
    }

    public static String objectToStringFlag(Object object, boolean hex) {
        return objectToStringWithDepth(object, 1, hex);
    }

    public static String objectToStringWithHash(Object object) {
        return objectToStringWithDepth(object, 1, true);
    }

    public static String shortClassName(String name, int packageDepth) {
        if (null == name) {
            return "null";
        }
        String workName = name;
        int lastIndex = -1;
        // Each pass cuts one trailing part off workName, and lastIndex ends as the dot position
        // found in the last pass. For "a.b.c.D" at depth 2, the first pass finds the dot at 5, the
        // second at 3, and the result is "c.D". When the depth exceeds the number of dots, the
        // final lookup returns -1 and the whole name comes back: "a.b" at depth 3 gives "a.b".
        for (int pakageName = 0; pakageName < packageDepth; pakageName++) {
            lastIndex = workName.lastIndexOf('.');
            if (lastIndex > 0 && lastIndex < workName.length()) {
                workName = workName.substring(0, lastIndex);
            } else {
                break;
            }
        }

        String result = null;
        // A lastIndex of -1 also covers a name with no dots and a depth of zero or less, both of
        // which return name as it is.
        if (lastIndex >= 0 && lastIndex < name.length() - 1) {
            result = name.substring(lastIndex + 1);
        } else {
            result = name;
        }
        return result;
    }

    /**
     * Keeps only the last name part, so "java.util.Map" becomes "Map"; '$' is not a separator, so
     * "a.Outer$Inner" gives "Outer$Inner".
     */
    public static String simpleClassName(String name) {
        return shortClassName(name, 1);
    }

    /**
     * Thrown and caught only inside captureStackTrace to obtain the current stack.
     */
    public static class ProbeException extends Exception {
    }

    /**
     * The trace is filled in when ProbeException is constructed, so element 0 is this method and
     * element 1 is its caller.
     */
    private static StackTraceElement[] captureStackTrace() {
        try {
            throw new ProbeException();
        } catch (Exception e) {
            return e.getStackTrace();
        }
    }

    // -------------------------------------------------------------------------
    // StackTrace tools

    private static void appendStackTrace(StackTraceElement[] elements,
                                         StringBuffer buffer,
                                         int from,
                                         int maxFrames,
                                         boolean excludeLines,
                                         boolean showRemainingFrames) {
        // Writes frames from index from onward, at most maxFrames of them. With excludeLines each
        // frame becomes Class.method followed by a comma and a space on one line; otherwise each
        // frame is a tab, the full element with file and line, and a newline. For 10 elements,
        // from 3 and maxFrames 4, frames 3 to 6 are written and the note says 3 remain.
        int i = from;
        // Frames are counted from from, so the limit cannot wrap and any maxFrames up to
        // Integer.MAX_VALUE, UNLIMITED included, bounds the output.
        for (; i < elements.length && i - from < maxFrames; i++) {
            if (excludeLines) {
                buffer.append(simpleClassName(elements[i].getClassName()));
                buffer.append('.');
                buffer.append(elements[i].getMethodName());
                buffer.append(", ");
            } else {
                buffer.append("\t");
                buffer.append(elements[i]);
                buffer.append(newline);
            }
        }

        // i stops short of the end only when maxFrames cut the listing, so the note appears just
        // in that case.
        if (i < elements.length && true == showRemainingFrames) {
            buffer.append("\t ... remains: ");
            buffer.append(elements.length - i);
            buffer.append(" elements.");
        }
    }

    private static String captureStackTraceText(int from,
                                                int maxFrames,
                                                boolean excludeLines,
                                                boolean showRemainingFrames) {
        // In the captured array, 0 is captureStackTrace, 1 is this method and 2 is the method that
        // called it, so a from of 1 starts the output at that method's caller.
        final StackTraceElement[] elements = captureStackTrace();
        final StringBuffer buffer = new StringBuffer();
        // Skip the frames of this method and captureStackTrace()
        appendStackTrace(elements, buffer, from + 2, maxFrames, excludeLines, showRemainingFrames);
        return buffer.toString();
    }

    /**
     * Full frames, limited count, with a note on remaining frames.
     */
    public static String stackTraceShort(int maxFrames) {
        // A from of 1 skips this method, so the first frame shown is its caller.
        return captureStackTraceText(1, maxFrames, false, true);
    }

    /**
     * Class and method names only, comma separated, with no note on frames left out.
     */
    public static String stackTraceNames(int maxFrames) {
        return captureStackTraceText(1, maxFrames, true, false);
    }

    /**
     * This and stackTraceLines use the stackTraceMax limit read at class initialization.
     */
    public static String stackTraceNoLines() {
        return captureStackTraceText(1, stackTraceMax, true, false);
    }

    public static String stackTraceLines() {
        return captureStackTraceText(1, stackTraceMax, false, true);
    }

    /**
     * Print stacktrace of current and all the other running threads to stdout.
     */
    public static void printStackTrace() {
        printThreadDump(System.out);
    }

    /**
     * Print stacktrace of current and all the other running threads to a given stream.
     * Note: does nothing if Thread.getAllStackTraces is not available.
     */
    public static void printThreadDump(PrintStream stream) {
        // The method was looked up once at class initialization, so null here means that lookup
        // failed, and it is not retried.
        if (null == getAllStackTracesMethod) {
            return;
        }

        Map stackTraces = null;
        try {
            // Invoked reflectively as a static method with no arguments; any failure is logged at
            // WARN and nothing is printed.
            stackTraces = (Map) getAllStackTracesMethod.invoke(null, (Object[]) null);
        } catch (Throwable jre4ex) {
            logThrowableAt(jre4ex, ErrorLevel.WARN);
            return;
        }

        final Set entrySet = stackTraces.entrySet();
        final StringBuffer buffer = new StringBuffer("Full thread dump:");
        buffer.append(newline);
        // Each entry prints Thread.toString and then every frame of that thread, tab-indented,
        // with no frame limit; the whole dump goes out in one print call without a flush.
        for (Iterator e = entrySet.iterator(); e.hasNext(); ) {
            final Map.Entry entry = (Map.Entry) e.next();
            buffer.append((Thread) entry.getKey());
            buffer.append(newline);
            appendStackTrace((StackTraceElement[]) entry.getValue(),
                    buffer,
                    0,
                    Integer.MAX_VALUE,  // unlimited
                    false,
                    false);
            buffer.append(newline);
        }
        stream.print(buffer);
    }

    // -------------------------------------------------------------------------
    // Collection formatting

    public static void appendIndented(StringBuffer buffer, String string, int indent) {
        // Every line it writes ends with newline, so output built from it ends with a line break.
        buffer.append(indent(indent));
        buffer.append(string);
        buffer.append(newline);
    }

    /**
     * Header at indent, entries one tab deeper as key=value, with newlines only between entries so
     * the result has no trailing newline. A null map throws NullPointerException.
     */
    public static String mapToString(String text, Map map, int indent) {
        final Set entrySet = map.entrySet();
        final StringBuffer buffer = new StringBuffer();

        if (null != text) {
            appendIndented(buffer, text, indent);
        }
        for (Iterator iter = entrySet.iterator(); iter.hasNext(); ) {
            final Map.Entry entry = (Map.Entry) iter.next();
            buffer.append(indent(indent + 1));
            buffer.append(entry.getKey());
            buffer.append("=");
            buffer.append(entry.getValue());
            if (iter.hasNext()) {
                buffer.append(newline);
            }
        }
        return buffer.toString();
    }

    /**
     * A null collection gives text followed by null, with no header line and no newline.
     */
    public static String collectionToString(String text, Collection collection, int indent) {
        if (null != collection) {
            return iteratorToString(text, collection.iterator(), indent);
        }
        return text + "null";
    }

    /**
     * Items are numbered from 0 at the same indent as the header, not one deeper as in
     * mapToString; the iterator is consumed.
     */
    public static String iteratorToString(String text, Iterator it, int indent) {
        final StringBuffer buffer = new StringBuffer();

        if (null != text) {
            appendIndented(buffer, text, indent);
        }
        for (int i = 0; it.hasNext(); i++) {
            buffer.append(indent(indent));
            buffer.append(i);
            buffer.append("=");
            buffer.append(it.next());
            if (it.hasNext()) {
                buffer.append(newline);
            }
        }
        return buffer.toString();
    }

    private static void appendArray(StringBuffer buffer,
                                    String text,
                                    Object[] array,
                                    int indent) {
        // With a header, elements go one tab deeper; without one, they stay at indent. Each line
        // is index=value, using each element's toString.
        if (null != array) {
            if (null != text) {
                appendIndented(buffer, text, indent);
                indent++;
            }
            // Now print the array
            for (int i = 0; i < array.length; i++) {
                appendIndented(buffer, i + "=" + array[i], indent);
            }
        } else {
            // A null array becomes a single line made of text and null.
            appendIndented(buffer, text + "null", indent);
        }
    }

    public static String arrayToString(String text, Object[] array, int indent) {
        final StringBuffer buffer = new StringBuffer();
        appendArray(buffer, text, array, indent);
        return buffer.toString();
    }

    /**
     * Unlike iteratorToString, text is not checked, so a null text still writes a header line
     * reading null, and each element line ends with a newline, the last one included.
     */
    public static String enumerationToString(String text, Enumeration enumeration, int indent) {
        final StringBuffer buffer = new StringBuffer();

        appendIndented(buffer, text, indent);
        for (int i = 0; enumeration.hasMoreElements(); i++) {
            buffer.append(indent(indent));
            buffer.append("elem=");
            buffer.append(i);
            buffer.append("; value=");
            buffer.append(enumeration.nextElement());
            buffer.append(newline);
        }
        return buffer.toString();
    }

    // -------------------------------------------------------------------------
    // Class reflection dumps

    public static String classToString(final String text,
                                       final Class clazz,
                                       final int indent) {
        // Dumps declared constructors, methods and fields of any access, not only public ones.
        return classToStringDetailed(text, clazz, false, true, true, true, indent);
    }

    public static String classToStringDetailed(final String text,
                                               final Class clazz,
                                               final boolean publicOnly,
                                               boolean printConstructors,
                                               final boolean printMethods,
                                               final boolean printFields,
                                               final int indent) {
        final StringBuffer buffer = new StringBuffer();

        // text is appended without a newline, so it shares a line with the class name.
        if (null != text) {
            buffer.append(text);
        }
        appendIndented(buffer, clazz.getName() + " (" + hexString(clazz.hashCode()) + ")", indent);
        // A SecurityException ends the dump at that point: sections already appended stay in the
        // result and the exception is logged at INFO.
        try {
            if (printConstructors) {
                Constructor[] constructors;
                String constructorInfo;
                // publicOnly picks the public getters, which for methods and fields include
                // inherited public members, instead of the declared getters, which list every
                // access level but only members declared in clazz itself.
                if (true == publicOnly) {
                    constructors = clazz.getConstructors();
                    constructorInfo = "Public Constructors ";
                } else {
                    constructors = clazz.getDeclaredConstructors();
                    constructorInfo = "All Constructors ";
                }
                appendArray(buffer, constructorInfo + constructors.length, constructors, indent + 1);
            }

            if (printMethods) {
                Method[] methods;
                String methodInfo;
                if (true == publicOnly) {
                    methods = clazz.getMethods();
                    methodInfo = "Public Methods ";
                } else {
                    methods = clazz.getDeclaredMethods();
                    methodInfo = "All Methods ";
                }
                appendArray(buffer, methodInfo + methods.length, methods, indent + 1);
            }

            if (printFields) {
                Field[] fields;
                String fieldInfo;
                if (true == publicOnly) {
                    fields = clazz.getFields();
                    fieldInfo = "Public Fields ";
                } else {
                    fields = clazz.getDeclaredFields();
                    fieldInfo = "All Fields ";
                }
                appendArray(buffer, fieldInfo + fields.length, fields, indent + 1);
            }
        } catch (SecurityException sex) {
            logThrowableAt(sex, ErrorLevel.INFO);
        }

        return buffer.toString();
    }

    // -------------------- GUI-specific --------------------

    public static String containerToString(String text, Container frame, int indent) {
        final StringBuffer buffer = new StringBuffer();

        if (null != text) {
            appendIndented(buffer, text, indent);
        }

        // Children are listed depth first, each nested container's children one tab deeper than
        // the container.
        appendChildren(buffer, frame, indent);
        return buffer.toString();
    }

    private static void appendChildren(StringBuffer buffer, Container container, int indent) {
        // Recurses into every child that is a Container; Swing components are Containers, so their
        // internal children are listed too.
        final Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            final Component smallKid = children[i];

            appendIndented(buffer, "Child: " + i + "=" + smallKid, indent);

            if (smallKid instanceof Container) {
                appendChildren(buffer, (Container) smallKid, indent + 1);
            }
        }
    }

    /**
     * For a component inside a panel inside a frame with indent 0, the frame is written at 0, the
     * panel at 1 and the component at 2; a component with no parent is written at indent.
     */
    public static String componentToString(String text, Component component, int indent) {
        final StringBuffer buffer = new StringBuffer();

        if (null != text) {
            appendIndented(buffer, text, indent);
        }

        // First print all parents with increasing indent
        indent = appendParents(buffer, component, indent);

        // Then print the component
        appendIndented(buffer, String.valueOf(component), indent);

        return buffer.toString();
    }

    /**
     * Recurses up to the top container before writing, so ancestors come out outermost first;
     * returns one more than the indent used for the parent, which is the indent for the component
     * below it.
     */
    private static int appendParents(StringBuffer buffer, Component component, int indent) {
        final Container parent = component.getParent();

        if (null == parent) {
            return indent;
        }

        indent = appendParents(buffer, parent, indent);
        appendIndented(buffer, String.valueOf(parent), indent);

        return indent + 1;
    }

    /**
     * Format an AWT rectangle in form of (X x Y , W x H).
     */
    public static String rectangleToString(String text, Rectangle rectangle) {
        // Writes without spaces, for example (10x20,300x200) for x 10, y 20, width 300 and height
        // 200, after text if one is given.
        final StringBuffer buffer = new StringBuffer();

        if (null != text) {
            buffer.append(text);
        }
        buffer.append("(");
        buffer.append(rectangle.x);
        buffer.append("x");
        buffer.append(rectangle.y);
        buffer.append(",");
        buffer.append(rectangle.width);
        buffer.append("x");
        buffer.append(rectangle.height);
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Convert an InetAddress to a String.
     */
    public static String inetAddressToString(InetAddress addr) {
        // All fields share one line, each after a tab; getCanonicalHostName and getHostName may
        // perform a reverse name lookup and so can block.
        final StringBuffer buffer = new StringBuffer();

        buffer.append("\tCanonicalName=");
        buffer.append(addr.getCanonicalHostName());
        buffer.append("\tAddress      =");
        buffer.append(addr.getHostAddress());
        buffer.append("\tName         =");
        buffer.append(addr.getHostName());
        buffer.append("\tAnyLocal     =");
        buffer.append(addr.isAnyLocalAddress());
        buffer.append("\tLinkLocal    =");
        buffer.append(addr.isLinkLocalAddress());
        buffer.append("\tLoopback     =");
        buffer.append(addr.isLoopbackAddress());
        buffer.append("\tMCGlobal     =");
        buffer.append(addr.isMCGlobal());
        buffer.append("\tMCLinkLocal  =");
        buffer.append(addr.isMCLinkLocal());
        buffer.append("\tMCNodeLocal  =");
        buffer.append(addr.isMCNodeLocal());
        buffer.append("\tMCOrgLocal   =");
        buffer.append(addr.isMCOrgLocal());
        buffer.append("\tMCSiteLocal  =");
        buffer.append(addr.isMCSiteLocal());
        buffer.append("\tMulticast    =");
        buffer.append(addr.isMulticastAddress());
        buffer.append("\tSiteLocal    =");
        buffer.append(addr.isSiteLocalAddress());

        return buffer.toString();
    }

    // -------------------- Stream targets --------------------

    /**
     * Output stream information.
     */
    private static class Target {
        /**
         * Where printToStream writes; this Target owns it only when fileName is set.
         */
        public PrintStream stream = null;

        /**
         * Non-null only for targets opened by the file constructor; addFileStream and closeStream
         * use it to decide whether to close the stream, and closeStream deletes this file.
         */
        public String fileName = null;

        /**
         * Threshold compared with each message's level in printToStream; setStreamLevel changes
         * it.
         */
        public int level = 0;

        /**
         * FileOutputStream is opened without append, so an existing file is truncated; a directory
         * or an unwritable path throws from here before any field is set.
         */
        public Target(String fileName, int level) throws IOException {
            final File myDir = new File(fileName);
            final FileOutputStream fos = new FileOutputStream(myDir);
            stream = new PrintStream(fos, false, "UTF-8");
            this.fileName = fileName;
            this.level = level;
        }

        /**
         * Wraps a caller's stream; fileName stays null, so neither addFileStream nor closeStream
         * ever closes it.
         */
        public Target(PrintStream stream, int level) {
            this.stream = stream;
            this.fileName = null;
            this.level = level;
        }
    }

    /**
     * A Target whose stream is a BufferPrintStream over a BufferOutputStream; fileName is null, so
     * closeStream only unregisters it and never flushes the buffered text.
     */
    protected static class BufferStream extends Target {
        public BufferStream() {
            super(new BufferPrintStream(), ZERO);
        }

        public BufferStream(int level) {
            super(new BufferPrintStream(), level);
        }
    }

    /**
     * Uses PrintStream's constructor without autoflush, so println does not push the text out;
     * only an explicit flush or close on this stream reaches BufferOutputStream.flush.
     */
    protected static class BufferPrintStream extends PrintStream {
        public BufferPrintStream() {
            super(new BufferOutputStream());
        }
    }

    protected static class BufferOutputStream extends OutputStream {
        /**
         * Holds one char per written byte until flush; guarded by synchronizing on this stream.
         */
        private StringBuffer buffer = new StringBuffer();

        @Override
        public void write(int b) throws IOException {
            // Each byte is stored as one char; flushToConsole decodes the bytes back into the
            // original characters.
            final char c = (char) b;
            synchronized (this) {
                buffer.append(c);
            }
        }

        /**
         * Copies the buffer under the lock, then turns each char back into its byte and decodes
         * them with the platform default charset, the one PrintStream(OutputStream) encodes with,
         * so multi-byte characters come back whole. Output goes to System.out with println, adding
         * one newline after the whole batch.
         */
        protected void flushToConsole() {
            String outputString = null;
            synchronized (this) {
                outputString = buffer.toString();
            }
            final byte[] bytes = new byte[outputString.length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) outputString.charAt(i);
            }
            outputString = new String(bytes);
            System.out.println(outputString);
        }

        /**
         * Prints, then empties the buffer, so later flushes do not print the same text twice; an
         * empty buffer still prints one empty line.
         */
        @Override
        public void flush() {
            flushToConsole();
            synchronized (this) {
                final int len = buffer.length();
                buffer.delete(0, len);
            }
        }

        /**
         * Prints what remains before dropping the buffer, so close loses no text; afterwards the
         * buffer is null.
         */
        @Override
        public void close() {
            flush();
            synchronized (this) {
                buffer = null;
            }
        }
    }

    // ---------- the calls of the photo service ----------

    /** Levels of the photo service's messages. */
    public enum LogLevel {
        /**
         * Has no DEBUG constant, so messages through this enum are never below INFO.
         */
        INFO(ErrorLevel.INFO), WARNING(ErrorLevel.WARN), ERROR(ErrorLevel.ERROR);

        final ErrorLevel errorLevel;

        LogLevel(ErrorLevel errorLevel) {
            this.errorLevel = errorLevel;
        }
    }

    /** Levels of the shared data layer's messages. */
    public enum Level {
        /**
         * Maps one to one onto the four ErrorLevel values.
         */
        DEBUG(ErrorLevel.DEBUG), INFO(ErrorLevel.INFO), WARN(ErrorLevel.WARN), ERROR(ErrorLevel.ERROR);

        final ErrorLevel errorLevel;

        Level(ErrorLevel errorLevel) {
            this.errorLevel = errorLevel;
        }
    }

    /**
     * Logs at WARN without a stack trace, as logLine and warn do.
     */
    public static void log(String message) {
        logMessage(message);
    }

    public static void log(String message, LogLevel level, boolean printStacktrace) {
        log(message, level.errorLevel, printStacktrace);
    }

    public static void log(String message, Level level, boolean printStacktrace) {
        log(message, level.errorLevel, printStacktrace);
    }

    public static void logLevel(String message, ErrorLevel level, boolean printStacktrace) {
        log(message, level, printStacktrace);
    }

    public static void logLine(String message) {
        logMessage(message);
    }

    public static void error(String message) {
        log(message, ErrorLevel.ERROR, false);
    }

    public static void warn(String message) {
        log(message, ErrorLevel.WARN, false);
    }

    public static void debug(String message) {
        log(message, ErrorLevel.DEBUG, false);
    }

    /**
     * Logs at DEBUG, the same as debug.
     */
    public static void trace(String message) {
        log(message, ErrorLevel.DEBUG, false);
    }

    /** Prints to the named stream; a null name is a switched-off stream. */
    public static void trace(String streamName, String message) {
        logTo(streamName, message);
    }

    /**
     * A null name is skipped silently here, while printToStream would log a cannot-find message at
     * DEBUG.
     */
    public static void logTo(String streamName, String message) {
        if (null != streamName) {
            printToNamedStreamDefault(streamName, message);
        }
    }

    public static void logMeasurement(String streamName, String message) {
        logTo(streamName, message);
    }

    /**
     * Logs at WARN with an empty message line before the trace.
     */
    public static void log(Throwable throwable) {
        logThrowable(throwable);
    }

    public static void log(Throwable throwable, LogLevel level) {
        logThrowableAt(throwable, level.errorLevel);
    }

    public static void logMessage(String message, LogLevel level, boolean printStacktrace) {
        log(message, level.errorLevel, printStacktrace);
    }

    public static void logThrowableAt(Throwable throwable, Level level) {
        logThrowableAt(throwable, level.errorLevel);
    }

    public static void logException(Throwable throwable) {
        logThrowable(throwable);
    }

    public static void logException(Throwable throwable, LogLevel level) {
        logThrowableAt(throwable, level.errorLevel);
    }

    public static void report(Throwable throwable, Level level) {
        logThrowableAt(throwable, level.errorLevel);
    }

    public static String describe(Object object) {
        return objectToStringWithHash(object);
    }

    /** The method that called the caller of this one. */
    public static String callerInfo() {
        // Element 0 is this method and element 1 its caller, so index 2 is the caller's caller; a
        // stack of two frames or fewer gives an empty string.
        final StackTraceElement[] stack = new Throwable().getStackTrace();
        return (stack.length > 2) ? stack[2].toString() : "";
    }

    /** Opens a file stream under the name. */
    public static void open(String streamName, String fileName, int level) {
        // openLog, enable and attachFile below forward here, so each truncates the file and
        // replaces any stream under the name, as addFileStream does.
        addFileStream(streamName, fileName, level);
    }

    public static void openLog(String streamName, String fileName, int level) {
        open(streamName, fileName, level);
    }

    public static void enable(String streamName, String fileName, int level) {
        open(streamName, fileName, level);
    }

    public static void attachFile(String streamName, String fileName, int level) {
        open(streamName, fileName, level);
    }

    /**
     * Returns a new unregistered buffer stream on each call, not the one under BUFFER_STREAM.
     */
    public static PrintStream getStream() {
        return defaultStream();
    }

    /**
     * getOption, isEnabled and isTraceEnabled all read the properties file through getBoolean on
     * every call.
     */
    public static boolean getOption(String propertyName, boolean defaultValue) {
        return getBoolean(propertyName, defaultValue);
    }

    public static boolean isEnabled(String propertyName, boolean defaultValue) {
        return getBoolean(propertyName, defaultValue);
    }

    public static boolean isTraceEnabled(String propertyName, boolean defaultValue) {
        return getBoolean(propertyName, defaultValue);
    }

    /**
     * Returns the directory part of the default properties path, not the path set by
     * setPropertiesPath.
     */
    public static String getDebugPrefix() {
        return DEBUG_PREFIX;
    }
}
