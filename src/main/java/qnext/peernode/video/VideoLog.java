/*
 * Provides static logging for the video code. The static initializer reads flags and settings
 * through Logger2 and configures the "qnext.conference" java.util.logging logger with a level, a
 * console handler and optional socket and file handlers, and detaches it from parent handlers.
 * Each public log method funnels into log, which builds a LogRecord whose message is the
 * LOG_FORMAT pattern and whose parameters are the text, the date, the level and the category name.
 * MessageFormatter expands that pattern and appends any stack trace.
 */
package qnext.peernode.video;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SocketHandler;
import java.util.logging.StreamHandler;

import qnext.external.services.support.log.Logger2;

public final class VideoLog {
    private static final String LINE_SEPARATOR = qnext.external.services.lib.external.util.Platform.Constants.NEW_LINE;
    /**
     * These flags are read once, when the class loads.
     */
    static final boolean LOG_SHOW_REGISTRY;
    static final boolean LOG_PROTOCOL_CMD;
    static final boolean LOG_GUI;
    public static final boolean LOG_STREAM_IN;
    /**
     * Indexed by the CATEGORY_ constants, so index 4 is Video Listener and 5 is Video Controller
     * Listener, matching their values rather than their declaration order.
     */
    private static final String[] CATEGORY_NAMES;
    private static final int DEFAULT_CATEGORY = 0;
    public static final int CATEGORY_CONFERENCE = 0;
    public static final int CATEGORY_CONFERENCE_PARTICIPANT = 1;
    public static final int CATEGORY_SUBSCRIBER = 2;
    public static final int CATEGORY_SUBSCRIBER_PARTICIPANT = 3;
    public static final int CATEGORY_VIDEO_CONTROLLER_LISTENER = 5;
    public static final int CATEGORY_VIDEO_LISTENER = 4;
    public static final int CATEGORY_PROCESSOR = 6;
    public static final int CATEGORY_MEDIA_WRAPPER = 7;
    public static final int CATEGORY_PROTOCOL = 8;
    public static final int CATEGORY_RESPONSE_TO_CONFERENCE = 9;
    public static final int CATEGORY_TRANSMITTER = 10;
    public static final int CATEGORY_CAPTURE = 11;
    public static final int CATEGORY_GUI = 12;
    public static final int CATEGORY_MANAGER = 13;
    public static final int CATEGORY_CONFIGURATION = 14;
    public static final int CATEGORY_NODE = 15;
    public static final int CATEGORY_INPUT_STREAM = 16;
    public static final int CATEGORY_OUTPUT_STREAM = 17;
    /**
     * Upper bound used by log before indexing CATEGORY_NAMES.
     */
    private static final int LAST_CATEGORY = 17;
    public static final int CATEGORY_SUBSCRIBER_PARTICIPANT_ALIAS = 3;
    public static final int CATEGORY_SUBSCRIBER_ALIAS = 2;
    private static Logger LOGGER;
    /**
     * Pattern slots are {0} message, {1} date, {2} level and {3} category name. The default
     * pattern omits the date, giving for example "AVC [WARNING] Subscriber Participant: text".
     */
    private static final String DEFAULT_LOG_FORMAT = "AVC [{2}] {3}: {0}";
    private static final String LOG_FORMAT;

    static {
        LOG_SHOW_REGISTRY = Logger2.getBoolean("AVCShowRegistry", false);
        LOG_PROTOCOL_CMD = Logger2.getBoolean("AVCLogProtocolCmd", false);
        LOG_GUI = Logger2.getBoolean("AVCLogGui", false);
        LOG_STREAM_IN = Logger2.getBoolean("AVCLogStreamIn", false);
        CATEGORY_NAMES = new String[]{"Conference",
        "Conference Participant",
        "Subscriber",
        "Subscriber Participant",
        "Video Listener",
        "Video Controller Listener",
        "Processor",
        "Media Wrapper",
        "Protocol",
        "Response To Conference",
        "Transmitter",
        "Capture",
        "Gui",
        "Manager",
        "Configuration",
        "Node",
        "Input stream",
        "Output stream"
        };
        LOG_FORMAT = Logger2.getString("AVCLogFormat", DEFAULT_LOG_FORMAT);
        LOGGER = Logger.getLogger("qnext.conference");
        // A setting of 1 maps to ALL, 2 (the default) to WARNING, and any other value to SEVERE.
        // By default, logInfo records are dropped.
        final int logLevel = Logger2.getInt("AVCLogLevel", 2);
        try {
            Level jxLevel;
            if (logLevel == 1) {
                jxLevel = Level.ALL;
            } else if (logLevel == 2) {
                jxLevel = Level.WARNING;
            } else {
                jxLevel = Level.SEVERE;
            }
            LOGGER.setLevel(jxLevel);
            MessageFormatter formatter = new MessageFormatter();
            Handler handler = new ConsoleHandler();
            handler.setFormatter(formatter);
            LOGGER.addHandler(handler);
            // Expects "host:port". Example: "host:5000" splits into two parts and opens a socket
            // to port 5000, while a value without exactly one colon is skipped with no message.
            String avcLogFile = Logger2.getString("AVCLogAddress",
                    null);
            if (null != avcLogFile) {
                String[] address = avcLogFile.trim().split(":");
                if (address.length == 2) {
                    try {
                        int port = Integer.parseInt(address[1]);
                        handler = new SocketHandler(address[0], port);
                        handler.setFormatter(formatter);
                        LOGGER.addHandler(handler);
                    } catch (Exception ex) {
                        Logger2.log("Cannot open logger socket: "
                                + ex.toString(), Logger2.LogLevel.WARNING,
                                false);
                    }

                }
            }
            avcLogFile = Logger2.getString("AVCLogFile", null);
            if (null != avcLogFile) {
                try {
                    File logFile = new File(avcLogFile);
                    // The limit is 1024*1024 = 1048576 bytes, with a count of one file.
                    handler = new FileHandler(logFile.getPath(), 1024 * 1024, 1);
                    handler.setFormatter(formatter);
                    LOGGER.addHandler(handler);
                } catch (Exception ex) {
                    Logger2.log("Cannot open logger file: "
                            + ex.toString(), Logger2.LogLevel.WARNING,
                            false);
                }
            }
            // Without this, records would also reach the root logger's handlers.
            LOGGER.setUseParentHandlers(false);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void setLevel(Level level) {
        LOGGER.setLevel(level);
    }

    public static void logWarningWithCause(int sourceCategory, String message, Throwable cause) {
        log(Level.WARNING, message, sourceCategory, cause);
    }

    public static void logWarning(int sourceCategory, String message) {
        logWarningWithCause(sourceCategory, message, null);
    }

    /*
     * Logs a warning with a stack trace of the call site.
     */

    public static void logWarningWithTrace(int sourceCategory, String message) {
        logWarningWithCause(sourceCategory, message, new Logger2.TraceException());
    }

    public static void logErrorWithCause(int sourceCategory, String message, Throwable cause) {
        log(Level.SEVERE, message, sourceCategory, cause);
    }

    public static void logError(int sourceCategory, String message) {
        logErrorWithCause(sourceCategory, message, null);
    }

    /*
     * Logs an error with a stack trace of the call site.
     */

    public static void logErrorWithTrace(int sourceCategory, String message) {
        logErrorWithCause(sourceCategory, message, new Logger2.TraceException());
    }

    public static void logInfo(int sourceCategory, String message) {
        log(Level.INFO, message, sourceCategory, null);
    }

    private static void log(Level level, String message, int category, Throwable exception) {
        // Returns before building a record when the level is filtered out.
        if (false == LOGGER.isLoggable(level)) {
            return;
        }
        LogRecord logRecord = new LogRecord(level, LOG_FORMAT);
        logRecord.setThrown(exception);
        String sourceCategoryName = "AVC";
        // A category outside 0 to 17 is labeled "AVC".
        if (category >= 0 && category <= LAST_CATEGORY) {
            sourceCategoryName = CATEGORY_NAMES[category];
        }
        logRecord.setParameters(new Object[]{message,
            new Date(System.currentTimeMillis()), String.valueOf(level),
            sourceCategoryName});
        LOGGER.log(logRecord);

    }

    /**
     * Records above INFO go to System.err, and INFO and below go to System.out. The record level
     * is checked against the logger level again before printing.
     */
    private static final class ConsoleHandler extends StreamHandler {
        @Override
        public void publish(LogRecord record) {
            if (!LOGGER.isLoggable(record.getLevel())) {
                return;
            }
            try {
                final String message = getFormatter().format(record);
                final PrintStream stream = (record.getLevel().intValue() > Level.INFO
                        .intValue()) ? System.err : System.out;
                stream.print(message);
            } catch (Exception exception) {
                reportError(null, exception, ErrorManager.FORMAT_FAILURE);
            }
        }
    }

    /**
     * formatMessage fills the pattern from the record parameters. The thrown exception's stack
     * trace follows the line separator, and a failure while printing it leaves just the message.
     */
    private static class MessageFormatter extends Formatter {
        @Override
        public String format(LogRecord record) {
            StringBuffer message = new StringBuffer(256);
            message.append(super.formatMessage(record));
            message.append(LINE_SEPARATOR);
            if (null != record.getThrown()) {
                try {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    record.getThrown().printStackTrace(pw);
                    pw.close();
                    message.append(sw.toString());
                } catch (Exception exception) {
                    // ignore
                }
            }
            return message.toString();
        }
    }
}
