/*
 * A static logging facade: every call is handed to Debug, and untagged messages and exceptions are
 * also copied as lines into one shared log file. The many named entry points reduce to log(String,
 * LogLevel, boolean) or logException(Throwable, LogLevel), with Level mapped to LogLevel and
 * LogLevel to Debug.ErrorLevel. logFile, logStream and lines are shared static state, and every
 * method that reads or writes them is synchronized on the class. Tagged calls go through logTo and
 * never reach the log file. The property and format methods only delegate to Debug.
 */
package qnext.external.services.util.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.debug.Debug;

/**
 * The services' logger: static calls over {@link Debug}. Messages go to the error stream at or above
 * Debug's error level, and every message to the log file once one is opened. Tagged messages (debug, trace, logTo)
 * go to the stream registered under their tag; a null tag is a switched-off location and writes nothing.
 * Switches come from Debug's properties file.
 */
public class Logger {

	/** Levels of a logged message. */
	public enum LogLevel {
		/**
		 * WARN and WARNING reach Debug at the same level but differ in the file, where toFile
		 * prefixes the constant's name, e.g. "WARNING: disk full"; CRITICAL likewise reaches Debug
		 * as ERROR.
		 */
		INFO(Debug.ErrorLevel.INFO), WARN(Debug.ErrorLevel.WARN), WARNING(Debug.ErrorLevel.WARN),
		/**
		 * DIAGNOSTIC reaches Debug at TRACE; debug(String) logs at this level.
		 */
		ERROR(Debug.ErrorLevel.ERROR), CRITICAL(Debug.ErrorLevel.ERROR), DIAGNOSTIC(Debug.ErrorLevel.TRACE);

		final Debug.ErrorLevel errorLevel;

		LogLevel(Debug.ErrorLevel errorLevel) {
			this.errorLevel = errorLevel;
		}
	}

	/** Levels of a logged failure. */
	public enum Level {
		/**
		 * ERROR and EXCEPTION both map to LogLevel.ERROR, so their file lines both start with
		 * "ERROR: ".
		 */
		WARNING(LogLevel.WARNING), ERROR(LogLevel.ERROR), EXCEPTION(LogLevel.ERROR);

		final LogLevel logLevel;

		Level(LogLevel logLevel) {
			this.logLevel = logLevel;
		}
	}

	/**
	 * closeLog leaves logFile set, which lets rotate reopen the same path; it is null only before
	 * the first openLog or after an open that failed.
	 */
	private static File logFile;
	private static PrintStream logStream;
	/**
	 * Counts the lines toFile has written since the last rotate; openLog alone does not reset it.
	 */
	private static int lines;

	protected Logger() {
	}

	/** Opens (appends to) the log file that every message is copied to. */
	public static synchronized void openLog(String fileName) {
		// Closing first keeps a second openLog from leaving the earlier stream open.
		closeLog();
		logFile = new File(fileName);
		try {
			// Opened in append mode, with autoflush and UTF-8, so each println reaches the file
			// and earlier contents are kept.
			logStream = new PrintStream(new FileOutputStream(logFile, true), true, "UTF-8");
		} catch (IOException e) {
			// After a failed open both logFile and logStream are null, so toFile writes nothing
			// and rotate returns at once.
			logFile = null;
			Debug.logException(e);
		}
	}

	public static synchronized void closeLog() {
		if (null != logStream) {
			logStream.close();
			logStream = null;
		}
	}

	/** Starts a new log file; the old one is kept under the name with ".1" appended. */
	public static synchronized void rotate() {
		if (null == logFile) {
			return;
		}
		// The path is kept in a local because openLog at the end assigns logFile anew.
		File file = logFile;
		closeLog();
		File old = new File(file.getPath() + ".1");
		// Only one old file is kept: rotating "chat.log" drops the previous "chat.log.1" and
		// renames "chat.log" to take its place.
		old.delete();
		file.renameTo(old);
		// Reset before reopening, so the count covers only the new file.
		lines = 0;
		openLog(file.getPath());
	}

	public static synchronized String getStatus() {
		return "Logger: file=" + logFile + ", lines=" + lines + ", memory=" + Debug.getMemoryInfo();
	}

	/**
	 * Synchronized so that a println and its count stay paired across threads; nothing is written
	 * or counted while no file is open.
	 */
	private static synchronized void toFile(String text) {
		if (null != logStream) {
			logStream.println(text);
			lines++;
		}
	}

	public static void log(String message) {
		Debug.print(message);
		toFile(message);
	}

	public static void log(String message, LogLevel level, boolean appendStackTrace) {
		Debug.log(message, level.errorLevel, appendStackTrace);
		// The file line carries the LogLevel name, not Debug's level, e.g. CRITICAL gives
		// "CRITICAL: ...".
		toFile(level + ": " + message);
	}

	public static void log(String message, Level level, boolean appendStackTrace) {
		log(message, level.logLevel, appendStackTrace);
	}

	public static void log(Throwable e, LogLevel level) {
		logException(e, level);
	}

	public static void log(Throwable e, Level level) {
		logException(e, level.logLevel);
	}

	/**
	 * This form writes the caller's message and the exception's toString to the file, with no
	 * level prefix.
	 */
	public static void log(Throwable e, String message) {
		Debug.logExceptionWithMessage(e, message);
		toFile(message + ": " + e);
	}

	public static void log(Throwable e) {
		logException(e);
	}

	/** Writes to the stream registered under tag. */
	public static void log(String tag, String message) {
		logTo(tag, message);
	}

	public static void logMessage(String message, LogLevel level, boolean appendStackTrace) {
		log(message, level, appendStackTrace);
	}

	public static void logMessage(String message, Level level, boolean appendStackTrace) {
		log(message, level.logLevel, appendStackTrace);
	}

	/**
	 * An exception given with no level is logged at WARNING.
	 */
	public static void logException(Throwable e) {
		logException(e, LogLevel.WARNING);
	}

	public static void logException(Throwable e, LogLevel level) {
		Debug.logExceptionAt(e, level.errorLevel);
		toFile(level + ": " + e);
	}

	public static void logException(Throwable e, Level level) {
		logException(e, level.logLevel);
	}

	public static void report(String message) {
		log(message, LogLevel.ERROR, false);
	}

	public static void report(Throwable e) {
		logException(e, LogLevel.ERROR);
	}

	public static void report(String message, Level level, boolean appendStackTrace) {
		log(message, level.logLevel, appendStackTrace);
	}

	public static void info(String message) {
		log(message, LogLevel.INFO, false);
	}

	public static void warn(String message) {
		log(message, LogLevel.WARNING, false);
	}

	public static void warning(String message) {
		warn(message);
	}

	public static void logWarning(String message) {
		warn(message);
	}

	public static void error(String message) {
		log(message, LogLevel.ERROR, false);
	}

	public static void logError(String message) {
		error(message);
	}

	public static void exception(Throwable e) {
		logException(e, LogLevel.ERROR);
	}

	/** Registers a log file under tag; the tagged calls write to it. */
	public static void registerLog(String tag, String fileName, int level) {
		Debug.addFileStream(tag, fileName, level);
	}

	/** Writes message to the stream registered under tag; a null tag writes nothing. */
	public static void logTo(String tag, String message) {
		// Tagged output goes only to Debug's tagged streams, never through toFile, so it is not
		// counted in lines.
		if (null != tag) {
			Debug.printTagged(tag, message);
		}
	}

	public static void logTagged(String tag, String message) {
		logTo(tag, message);
	}

	/**
	 * Unlike debug(tag, message), this form is untagged: it goes to Debug at DIAGNOSTIC and is
	 * also copied to the log file.
	 */
	public static void debug(String message) {
		log(message, LogLevel.DIAGNOSTIC, false);
	}

	public static void debug(String tag, String message) {
		logTo(tag, message);
	}

	public static void trace(String tag, String message) {
		logTo(tag, message);
	}

	public static void write(String tag, String message) {
		logTo(tag, message);
	}

	public static void writeTo(String tag, String message) {
		logTo(tag, message);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return Debug.getBooleanProperty(key, defaultValue);
	}

	public static boolean isEnabled(String key, boolean defaultValue) {
		return getBoolean(key, defaultValue);
	}

	public static boolean getFlag(String key, boolean defaultValue) {
		return getBoolean(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue) {
		return Debug.getIntProperty(key, defaultValue);
	}

	public static String getString(String key, String defaultValue) {
		return Debug.getProperty(key, defaultValue);
	}

	public static String describe(Object o) {
		return Debug.formatObjectWithHash(o);
	}

	public static String formatClassName(String className) {
		return Debug.shortName(className);
	}

	public static String format(String caption, Object[] elements, int indent) {
		return Debug.formatArray(caption, elements, indent);
	}

	public static String format(String caption, Collection elements, int indent) {
		return Debug.formatCollection(caption, elements, indent);
	}

	public static String format(String caption, Iterator elements, int indent) {
		return Debug.formatIterator(caption, elements, indent);
	}

	public static String format(String caption, Map elements, int indent) {
		return Debug.formatMap(caption, elements, indent);
	}

	public static String format(String caption, Enumeration elements, int indent) {
		return Debug.formatEnumeration(caption, elements, indent);
	}

	public static String formatList(String caption, Iterator elements, int indent) {
		return format(caption, elements, indent);
	}

	public static String formatCollection(String caption, Collection elements, int indent) {
		return format(caption, elements, indent);
	}

	public static String dump(String caption, Object[] elements, int indent) {
		// Arrays.asList wraps the array as a List, so this goes through the Collection form of
		// format, not the array form; a null array throws NullPointerException here.
		return format(caption, Arrays.asList(elements), indent);
	}

	public static String dump(String caption, Collection elements, int indent) {
		return format(caption, elements, indent);
	}

	public static String dump(String caption, Map elements, int indent) {
		return format(caption, elements, indent);
	}
}
