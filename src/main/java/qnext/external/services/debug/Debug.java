/*
 * Keeps a static table of named print targets, writes leveled messages to the error stream, and
 * formats values such as arrays, maps, classes, AWT trees, byte buffers and stack traces into
 * strings. The static initializer registers two targets: one writing to standard output, one
 * collecting text until flushed. The print methods look up a target by tag and then filter by that
 * target's level. The log methods filter by an ErrorLevel compared against one shared current
 * level. Settings such as the start level and the stack trace limit come from a plain text
 * properties file, which is read again on every lookup.
 */
package qnext.external.services.debug;

import java.awt.Component;
import java.awt.Container;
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
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A utility class exposing debug support.
 *
 */

public final class Debug {
	/**
	 * This cannot be instantiated.
	 */
	private Debug() {
	}

	// A way to disable this code when not wanted.
	public static final boolean enabled = true;
	/**
	 * Copied from enabled so the static initializer checks one constant before it registers the
	 * default targets.
	 */
	private static final boolean active = Debug.enabled;

	/**
	 * Count for appendStackTrace that prints every remaining frame. Starting at 0, 0 + unlimited
	 * does not overflow.
	 */
	public static final int unlimited = Integer.MAX_VALUE;
	public static final int zeroDepth = 0;

	/**
	 * Tag of the target on System.out that the tagless print methods use.
	 */
	public static final String DEFAULT_STREAM = "D";
	public static final String BUFFER_STREAM = "BufStr";

	/**
	 * Replaced by the platform line separator in the static initializer; "\n" stays if that lookup
	 * throws.
	 */
	private static String newline = "\n";

	private static final String DEBUG_NAME = "debug";
	/**
	 * Relative path, so it resolves against the working directory unless setPropertiesFile
	 * replaces it.
	 */
	private static String propertiesFile = new StringBuffer().append(DEBUG_NAME).append(File.separator)
			.append("KDbgProp.txt").toString();
	/**
	 * Maps tag to StreamTarget. Every access goes through a synchronized block on this table.
	 */
	private static final Hashtable streams = new Hashtable();

	/**
	 * Frame count for stack traces appended by log and the getDefault methods. getStackTrace adds
	 * from + 2 = 3 to it, so MAX_VALUE - 5 + 3 stays below MAX_VALUE.
	 */
	private static final int stackTraceMax = getIntProperty("StackTraceMax", Integer.MAX_VALUE - 5); // avoids overflow when the start offset is added

	/**
	 * Indicates a level of errors to be reported
	 */

	private static ErrorLevel errorLevel = new ErrorLevel(getIntProperty("ErrorLevel", ErrorLevel.WARN.value));

	/**
	 * Raises or lowers the shared threshold that every isEnabled call compares against, and
	 * announces the new value on System.out.
	 */
	public static void setErrorLevel(ErrorLevel e) {
		errorLevel = e;
		System.out.println(new StringBuffer().append("Error Level = ").append(errorLevel.value).toString());
	}

	/**
	 * Ordered severity from 1 (TRACE) to 4 (ERROR). A message passes when its value is at least
	 * the current errorLevel value.
	 */
	public static final class ErrorLevel {
		private int value;

		/**
		 * Private constructor secures against out of range specific values.
		 */
		private ErrorLevel(int i) {
			this();
			// Values outside 1..4 become 3, the WARN level. For example, a property value of 7
			// yields WARN.
			if (i < 1 || i > 4)
				i = 3;
			value = i;
		}

		/**
		 * Reads the shared errorLevel on each call, so a later setErrorLevel takes effect at once.
		 */
		private boolean isEnabled() {
			return value >= errorLevel.value;
		}

		private ErrorLevel() {
		}

		public String toString() {
			return new StringBuffer().append("[").append(value).append("] ").toString();
		}

		public static final ErrorLevel TRACE = new Debug.ErrorLevel(1);
		public static final ErrorLevel INFO = new Debug.ErrorLevel(2);
		public static final ErrorLevel WARN = new Debug.ErrorLevel(3);
		public static final ErrorLevel ERROR = new Debug.ErrorLevel(4);
	}

	static {
		try {
			// Any Throwable, such as a SecurityException, is swallowed so class loading still
			// succeeds.
			newline = System.getProperty("line.separator", "\n");
		} catch (Throwable t) {
		}
		// Prints only when the configured start level is TRACE (1).
		if (true == ErrorLevel.TRACE.isEnabled()) {
			System.out.println(new StringBuffer().append("Init Error Level = ").append(errorLevel.value).toString());
		}
		if (true == Debug.active) {
			// Level 0 lets every printToStream call with a level of 0 or more through.
			StreamTarget defaultStream = new StreamTarget(System.out, 0);
			synchronized (streams) {
				streams.put(DEFAULT_STREAM, defaultStream);
			}
			// The buffered target keeps text in memory until its stream is flushed; it is
			// registered under BufStr.
			defaultStream = new BufferedDebugPrinter(0);
			synchronized (streams) {
				streams.put(BUFFER_STREAM, defaultStream);
			}
		}
	}

	/**
	 * Logs at WARN with no trace, so the message shows unless the current level is ERROR.
	 */
	public static void logLine(String message) {
		Debug.log(message, ErrorLevel.WARN, false);
	}

	/**
	 * Builds "[level] message" and, when asked, appends the caller's stack, then writes everything
	 * to System.err as one println. A null message leaves just the level prefix.
	 */
	public static void log(String message, ErrorLevel elevel, boolean appendStackTrace) {
		if (true == Debug.enabled) {
			if (true == elevel.isEnabled()) {
				String start = elevel.toString();
				if (null != message) {
					start = new StringBuffer().append(start).append(message).toString();
				}
				if (true == appendStackTrace) {
					// from = 1 skips log itself, so the trace starts at log's caller.
					start = new StringBuffer().append(start).append(newline)
							.append(getStackTrace(1, stackTraceMax, false, true)).toString();
				}
				System.err.println(start);
			}
		}
	}

	/**
	 * Puts the value on its own line below the message. Both are turned into text with
	 * StringBuffer.append.
	 */
	public static void logWithValue(String message, Object value, ErrorLevel elevel, boolean appendStackTrace) {
		if (true == Debug.enabled) {
			if (true == elevel.isEnabled()) {
				log(new StringBuffer().append(message).append(newline).append(value).toString(), elevel,
						appendStackTrace);
			}
		}
	}

	public static void logException(Throwable e) {
		Debug.logExceptionWithMessage(e, "");
	}

	public static void logExceptionWithMessage(Throwable e, String message) {
		logExceptionWithMessageAt(e, message, ErrorLevel.WARN);
	}

	public static void logExceptionAt(Throwable e, ErrorLevel elevel) {
		logExceptionWithMessageAt(e, "", elevel);
	}

	/**
	 * Writes the message line first, then the exception's own stack trace, both to System.err and
	 * both only when elevel passes.
	 */
	public static void logExceptionWithMessageAt(Throwable e, String message, ErrorLevel elevel) {
		if (true == Debug.enabled) {
			if (true == elevel.isEnabled()) {
				String msg = message;
				log(msg, elevel, false);
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Opens the file in append mode on each call, writes indent tabs, the text in UTF-8, and
	 * optionally a line break. Any failure, including an indent longer than tabPadding, is logged
	 * at TRACE and not rethrown.
	 */
	public static void appendToFile(String txt, File file, int indent, boolean newLine) {
		try {
			FileOutputStream fos = new FileOutputStream(file, true);
			OutputStreamWriter tmpIn = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter in = new BufferedWriter(tmpIn);
			in.write(tabPadding.substring(0, indent) + txt);
			if (true == newLine) {
				in.newLine();
			}
			in.close();
		} catch (Exception e) {
			logExceptionAt(e, ErrorLevel.TRACE);
		}
	}

	/**
	 * Returns a new stream that buffers its output until flushed to System.out.
	 */
	public static PrintStream createDefaultStream() {
		// The caller must flush this stream for the collected text to reach System.out.
		return new BufferedDebugPrinter().stream;

	}

	/**
	 * Returns null both for a null tag and for an unknown one.
	 */
	private static StreamTarget getStream(String name) {
		StreamTarget s = null;
		if (null == name) {
			return null;
		} else {
			synchronized (streams) {
				s = (StreamTarget) streams.get(name);
			}
		}
		return s;
	}

	private static void removeStream(String name) {
		if (null == name) {
			return;
		} else {
			synchronized (streams) {
				streams.remove(name);
			}
		}
		return;
	}

	/**
	 * Replaces any target under the same tag without closing its stream.
	 */
	public static void addStream(String tag, PrintStream stream, int level) {
		StreamTarget s = new StreamTarget(stream, level);
		synchronized (streams) {
			streams.put(tag, s);
		}
	}

	/**
	 * Creates or truncates the file and registers it under tag. A replaced file target has its
	 * stream closed inside the same lock. Open failures are logged at INFO and other errors at
	 * WARN.
	 */
	public static void addFileStream(String tag, String fileName, int level) {
		try {
			StreamTarget s = new StreamTarget(fileName, level);
			synchronized (streams) {
				Object old = streams.put(tag, s);
				if ((old instanceof StreamTarget) && (null != ((StreamTarget) old).fileName)) {
					((StreamTarget) old).stream.close();
				}
			}
		} catch (IOException i) {
			logExceptionAt(i, ErrorLevel.INFO);
		} catch (Throwable t) {
			logExceptionAt(t, ErrorLevel.WARN);
		}
	}

	/**
	 * For a file target, this closes the stream and deletes the file before dropping the tag.
	 * Other targets are only removed from the table, and their streams stay open.
	 */
	public static void closeStream(String tag) {
		StreamTarget s = getStream(tag);
		if (null != s) {
			if (null != s.fileName) {
				s.stream.close();
				File f = new File(s.fileName);
				if (true == f.exists()) {
					f.delete();
				}
			}
			removeStream(tag);
		}
	}

	/**
	 * Later printToStream calls for this tag pass only if their level is at least this value.
	 */
	public static void setStreamLevel(String tag, int level) {
		StreamTarget s = getStream(tag);
		if (null != s) {
			s.level = level;
		}
	}

	/**
	 * Prints through the tag's target when level reaches the target's threshold. Lines bound for
	 * System.out get a "#tag: " prefix, so the shared console shows their source. An unknown tag
	 * is reported at TRACE only.
	 */
	public static void printToStream(String tag, int level, String message, int indent, boolean newline) {
		StreamTarget s = getStream(tag);
		if (null != s) {
			String tagIfStd = "";
			if (true == s.stream.equals(System.out)) {
				tagIfStd = new StringBuffer().append('#').append(tag).append(": ").toString();
			}
			if (level >= s.level) {
				printLine(s.stream, level, message, indent, newline, tagIfStd);
			}
		} else {
			Debug.log(new StringBuffer().append("KDbg: Cannot find stream ").append(tag).toString(), ErrorLevel.TRACE,
					false);
		}
	}

	/**
	 * Builds prefix, indent tabs and message as one string so it reaches the stream in a single
	 * print or println.
	 */
	private static void printLine(PrintStream stream, int level, String message, int indent, boolean newliner,
			String tagIfStd) {
		if ((level >= level)) {
			String msg = new StringBuffer().append(tagIfStd).append(tabPadding.substring(0, indent)).append(message)
					.toString();
			if (true == newliner) {
				stream.println(msg);
			} else {
				stream.print(msg);
			}
		}
	}

	/**
	 * Passes Integer.MAX_VALUE as the level, so the text prints whatever threshold the target has.
	 */
	public static void printIndented(String tag, String message, int indent) {
		printToStream(tag, Integer.MAX_VALUE, message, indent, true);
	}

	public static void printIndentedDefault(String message, int indent) {
		printToStream(DEFAULT_STREAM, Integer.MAX_VALUE, message, indent, true);
	}

	/**
	 * Tag is integrated along with # and :
	 */
	public static void printTagged(String tag, String message) {
		printToStream(tag, Integer.MAX_VALUE, message, 0, true);
	}

	public static void print(String message) {
		printToStream(DEFAULT_STREAM, Integer.MAX_VALUE, message, 0, true);
	}

	public static void printInline(String tag, String message) {
		printToStream(tag, Integer.MAX_VALUE, message, 0, false);
	}

	public static void printDefaultInline(String message) {
		printToStream(DEFAULT_STREAM, Integer.MAX_VALUE, message, 0, false);
	}

	/**
	 * Lists each system property at indent 2 under a caption at indent 1. A SecurityException
	 * yields a fixed notice instead.
	 */
	public static String getSystemPropertiesDump() {
		try {
			return formatMap(new StringBuffer().append("JRE Properties:").append(newline).toString(),
					System.getProperties(), 1);
		} catch (java.lang.SecurityException s) {
			return "No permissions to access system properties!";
		}
	}

	/**
	 * Returns Java free memory, the maximum heap memory, and the number of
	 * available processors
	 */
	public static String getMemoryInfo() {
		Runtime r = Runtime.getRuntime();
		StringBuffer b = new StringBuffer();
		b.append("\tFree memory: ");
		b.append(r.freeMemory());
		b.append(newline);

		b.append("\tTotal memory: ");
		b.append(r.maxMemory());
		b.append(newline);

		b.append("\tProcessors: ");
		b.append(r.availableProcessors());
		b.append(newline);

		return b.toString();
	}

	/**
	 * Throws NullPointerException on a null array.
	 */
	public static String formatIntArray(int[] vals) {
		return formatIntRange(vals, 0, vals.length, " ");
	}

	/**
	 * Joins vals[fromIdx] up to length entries with the separator, with none after the last. For
	 * example, vals of length 5, fromIdx 3 and length 4 is clipped to length 2, which prints "v3
	 * v4".
	 */
	public static String formatIntRange(int[] vals, int fromIdx, int length, String separator) {
		if (fromIdx + length > vals.length)
			length = vals.length - fromIdx;
		// Five characters per value is only a starting capacity; the buffer grows as needed.
		StringBuffer b = new StringBuffer(length * 5);
		for (int i = fromIdx; i < fromIdx + length; i++) {
			b.append(vals[i]);
			if (i < fromIdx + length - 1)
				b.append(separator);
		}
		return b.toString();
	}

	public static String formatBytes(byte[] vals, boolean hexa) {
		return formatByteRange(vals, 0, vals.length, hexa);
	}

	/**
	 * Decimal mode writes each signed byte followed by a space. Hex mode writes two lowercase
	 * digits per byte with no separator. length is clipped to the array end as in formatIntRange.
	 */
	public static String formatByteRange(byte[] vals, int fromIdx, int length, boolean hexa) {
		if (fromIdx + length > vals.length)
			length = vals.length - fromIdx;
		StringBuffer b = new StringBuffer(length);
		if (false == hexa) {
			for (int i = fromIdx; i < fromIdx + length; i++) {
				b.append(vals[i]);
				b.append(" ");
			}
		} else {
			for (int i = fromIdx; i < fromIdx + length; i++) {
				// get 8 bits
				byte myByte = vals[i];
				// most significant nibble
				int val = (myByte >> 4) & 0x0F;
				// 'W' + 10 is 'a', so nibbles 10..15 map to 'a'..'f'. For example, byte 0xAB (-85)
				// gives (-85 >> 4) & 0x0F = 10, written as 'a', and -85 & 0x0F = 11, written as
				// 'b'. The mask removes the sign extension.
				if (val >= 10)
					b.append((char) ('W' + val));
				else
					b.append((char) ('0' + val));
				// least significant nibble
				val = myByte & 0x0F;
				if (val >= 10)
					b.append((char) ('W' + val));
				else
					b.append((char) ('0' + val));
			}
		}
		return b.toString();
	}

	/**
	 * Gathers the flavor's MIME type, name, representation class and its boolean type tests on one
	 * semicolon-separated line.
	 */
	public static String describeDataFlavor(DataFlavor dataFlavor) {
		StringBuffer b = new StringBuffer();
		b.append("getMimeType: ");
		b.append(dataFlavor.getMimeType());
		b.append("; getHumanPresentableName: ");
		b.append(dataFlavor.getHumanPresentableName());
		b.append("; getRepresentationClass: ");
		b.append(dataFlavor.getRepresentationClass().getName());

		b.append("; isMimeTypeSerializedObject: ");
		b.append(dataFlavor.isMimeTypeSerializedObject());

		b.append("; isRepresentationClassInputStream: ");
		b.append(dataFlavor.isRepresentationClassInputStream());

		b.append("; isRepresentationClassSerializable: ");
		b.append(dataFlavor.isRepresentationClassSerializable());

		b.append("; isRepresentationClassRemote: ");
		b.append(dataFlavor.isRepresentationClassRemote());

		b.append("; isFlavorSerializedObjectType: ");
		b.append(dataFlavor.isFlavorSerializedObjectType());

		b.append("; isFlavorRemoteObjectType: ");
		b.append(dataFlavor.isFlavorRemoteObjectType());

		b.append("; isFlavorJavaFileListType: ");
		b.append(dataFlavor.isFlavorJavaFileListType());

		return b.toString();
	}

	// ----------------------------------------------------------------------------------------

	public static String formatHex(int i) {
		// Pads to a fixed ten characters using the prefix of ZERO_HEX. For example, 31 becomes
		// "1F", and 10 - 2 = 8 characters "0x000000" give "0x0000001F".
		String r = Integer.toHexString(i).toUpperCase();
		return new StringBuffer().append(ZERO_HEX.substring(0, (10 - r.length()))).append(r).toString();
	}

	/**
	 * Uses the object's hashCode, so it throws on null and shows an overridden hash rather than an
	 * identity hash.
	 */
	public static String formatIdentity(Object o) {
		return new StringBuffer().append('@').append(formatHex(o.hashCode())).toString();
	}

	/**
	 * n must lie between 0 and the length of tabPadding, or substring throws.
	 */
	public static String indent(int n) {
		return tabPadding.substring(0, n);
	}

	/**
	 * Affects every later property lookup, because getProperty opens the file on each call.
	 * Settings already read during class loading are not re-read.
	 */
	public static void setPropertiesFile(String completePath) {
		propertiesFile = completePath;
	}

	/**
	 * Looks up a value in the properties file: the first token of a line is the
	 * key, the second its value. Lines starting with # are skipped.
	 */
	public static String getProperty(String name, String defaultValue) {
		// Any failure, such as a missing file, is swallowed and defaultValue is returned.
		String result = defaultValue;
		RandomAccessFile toRead = null;
		try {
			toRead = new RandomAccessFile(propertiesFile, "r");
			String line;
			do {
				line = toRead.readLine();
				// Skipped lines count only when # is the very first character. An indented "#"
				// line is parsed as a key.
				if ((null != line) && (false == line.startsWith("#"))) {
					StringTokenizer st = new StringTokenizer(line);
					// Lines with fewer than two whitespace-separated tokens are ignored. Only the
					// second token is taken, so a value cannot contain spaces.
					if (st.countTokens() >= 2) {
						String first = st.nextToken();
						// Keys match case-insensitively, and the first matching line wins.
						if ((null != first) && (name.equalsIgnoreCase(first))) {
							result = st.nextToken();
							break;
						}
					}
				}
			} while (null != line);
		} catch (java.lang.SecurityException s) {
		} catch (Throwable t) {
		} finally {
			if (null != toRead) {
				try {
					toRead.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Accepts only "true" or "false" in any case. Anything else, or a missing key, returns
	 * defaultValue.
	 */
	public static boolean getBooleanProperty(String name, boolean defaultValue) {
		boolean result = defaultValue;
		String stringValue = Debug.getProperty(name, null);
		if (null != stringValue) {
			if (stringValue.equalsIgnoreCase("false")) {
				return false;
			} else if (stringValue.equalsIgnoreCase("true")) {
				return true;
			}
		}
		return result;
	}

	/**
	 * A missing key or a value that does not parse as an int returns defaultValue. The long and
	 * double variants below follow the same rule.
	 */
	public static int getIntProperty(String name, int defaultValue) {
		int result = defaultValue;
		String stringValue = Debug.getProperty(name, null);
		if (null != stringValue) {
			try {
				result = Integer.parseInt(stringValue);
			} // else questionable value -> result equals default.
			catch (NumberFormatException n) {
			}
		}
		return result;
	}

	public static long getLongProperty(String name, long defaultValue) {
		long result = defaultValue;
		String stringValue = Debug.getProperty(name, null);
		if (null != stringValue) {
			try {
				result = Long.parseLong(stringValue);
			} // else questionable value -> result equals default.
			catch (NumberFormatException n) {
			}
		}
		return result;
	}

	public static double getDoubleProperty(String name, double defaultValue) {
		double result = defaultValue;
		String stringValue = Debug.getProperty(name, null);
		if (null != stringValue) {
			try {
				result = Double.parseDouble(stringValue);
			} // else questionable value -> result equals default.
			catch (NumberFormatException n) {
			}
		}
		return result;
	}

	/**
	 * depth is how many trailing name segments stripPackage keeps. The hash is unpadded lowercase
	 * hex, unlike formatIdentity.
	 */
	public static String formatObject(Object o, int depth, boolean showHash) {
		String c = null;
		if (o == null) {
			c = "null";
		} else {
			c = stripPackage(o.getClass().getName(), depth);
			if (showHash) {
				c = new StringBuffer().append(c).append('@').append(Integer.toHexString(o.hashCode())).toString();
			}
		}
		return c;
	}

	public static String formatObjectShort(Object o, boolean showHash) {
		return formatObject(o, 1, showHash);
	}

	public static String formatObjectWithHash(Object o) {
		return formatObject(o, 1, true);
	}

	/**
	 * Keeps the last depth dot-separated segments. For "a.b.C" with depth 1, i is 3 and the result
	 * is "C". With depth 2, the second pass finds i = 1 in "a.b" and returns name.substring(2),
	 * which is "b.C". Depth 0, or a name with no dot, returns the name unchanged.
	 */
	public static String stripPackage(String name, int depth) {
		if (null == name) {
			return "null";
		}
		int i = -1; // not found.
		String result = name;
		for (int d = 0; d < depth; d++) {
			i = result.lastIndexOf('.');
			// Stops when no dot remains, or when the dot is at index 0. In both cases the last dot
			// found decides the result below.
			if ((i <= 0) || (i >= result.length())) {
				break;
			}
			result = result.substring(0, i);
		}
		// i is also an index into the full name, because every shortened result is a prefix of it.
		if ((i >= 0) && (i < name.length() - 1)) {
			result = name.substring(i + 1);
		} else {
			result = name;
		}
		return result;
	}

	public static String shortName(String name) {
		return stripPackage(name, 1);
	}

	/**
	 * Thrown only to capture the current stack trace.
	 */
	public static class StackProbeException extends Exception {
	}

	/**
	 * Throwing and catching records the frames of the current thread. Element 0 is this method.
	 */
	private static StackTraceElement[] captureStackTrace() {
		try {
			throw new StackProbeException();
		} // so that the current stack trace can be probed.
		catch (Exception p) {
			return p.getStackTrace();
		}
	}

	/**
	 * Appends up to count frames starting at from. Short form gives "Class.method, " entries; the
	 * long form gives one tab-indented frame per line. With compact set, a cut-off trace ends with
	 * how many frames were left out. For example, a length of 10, from 3 and count 4 prints frames
	 * 3..6 and then "remains: 3 elements.".
	 */
	private static void appendStackTrace(StackTraceElement[] stack, StringBuffer b, int from, int count, boolean short_,
			boolean compact) {
		int i = from;
		for (; (i < stack.length) && (i < from + count); i++) {
			if (short_) {
				b.append(shortName(stack[i].getClassName()));
				b.append('.');
				b.append(stack[i].getMethodName());
				b.append(", ");
			} else {
				b.append('\t');
				b.append(stack[i]);
				b.append(newline);
			}
		}
		if ((i < stack.length) && (true == compact)) {
			b.append("\t ... remains: ");
			b.append(stack.length - i);
			b.append(" elements.");
		}
	}

	/**
	 * The + 2 skips captureStackTrace and this method, so from = 1 also skips the public method
	 * that called this one.
	 */
	private static String getStackTrace(int from, int length, boolean short_, boolean compact) {
		StackTraceElement[] stack = captureStackTrace(); // this method as well!
		StringBuffer b = new StringBuffer();
		appendStackTrace(stack, b, from + 2, length, short_, compact);
		return b.toString();
	}

	/**
	 * A full trace with one frame per line, ending in a count of omitted frames when cut off.
	 */
	public static String getStackTraceFull(int length) {
		return getStackTrace(1, length, false, true);
	}

	/**
	 * Class and method names only, on one line, with no note of omitted frames.
	 */
	public static String getStackTraceShort(int length) {
		return getStackTrace(1, length, true, false);
	}

	public static String getDefaultStackTrace() {
		return getStackTrace(1, stackTraceMax, true, false);
	}

	public static String getDefaultStackTraceFull() {
		return getStackTrace(1, stackTraceMax, false, true);
	}

	/**
	 * Stays null when the reflective lookup below fails; dumpAllThreads then prints nothing.
	 */
	private static Method getAllStackTracesMethod = null;
	static {
		try {
			Class threadClass = Thread.class;
			getAllStackTracesMethod = threadClass.getMethod("getAllStackTraces", null);
		} // Thread.getAllStackTraces exists only from Java 5 on.
		catch (Throwable t) {
			// Disregard
		}
	}

	public static void dumpThreads() {
		dumpAllThreads(System.out);
	}

	/**
	 * Gets every thread's stack through the reflected method and writes one block per thread: the
	 * thread's toString followed by all its frames. The whole dump goes to out in a single print.
	 * A failing invoke is logged at WARN and nothing is printed.
	 */
	public static void dumpAllThreads(PrintStream out) {

		if (null == getAllStackTracesMethod) {
			// not running with java 5 or greater on the standard JVM
			return;
		} else {
			Map stacks = null;
			try {
				// set on JRE when loading the class
				stacks = (Map) getAllStackTracesMethod.invoke(null, null);
			} catch (Throwable t) { // java.lang.reflect.InvocationTargetException etc.
				logExceptionAt(t, ErrorLevel.WARN);
				return;
			}
			Set set = stacks.entrySet();
			StringBuffer b = new StringBuffer("Full thread dump:");
			b.append(newline);
			Iterator i = set.iterator();
			while (i.hasNext()) {
				Map.Entry me = (Map.Entry) i.next();
				b.append((Thread) me.getKey());
				b.append(newline);
				StackTraceElement[] stack = (StackTraceElement[]) me.getValue();
				// From 0 with unlimited prints every frame, and 0 + unlimited does not overflow.
				appendStackTrace(stack, b, 0, unlimited, false, false);
				b.append(newline);
			}
			out.print(b); // new line is included
		}
	}

	public static void appendLine(StringBuffer b, String s, int indent) {
		b.append(indent(indent));
		b.append(s);
		b.append(newline);
	}

	/**
	 * Writes the caption at indent and each key=value at indent + 1, separated by line breaks but
	 * with none after the last. indent + 1 must fit within tabPadding.
	 */
	public static String formatMap(String caption, Map elements, int indent) {
		Set set = elements.entrySet();
		StringBuffer b = new StringBuffer();
		if (null != caption) {
			appendLine(b, caption, indent);
		}
		Iterator i = set.iterator();
		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			b.append(indent(indent + 1));
			b.append(me.getKey());
			b.append("=");
			b.append(me.getValue());
			if (true == i.hasNext()) {
				b.append(newline);
			}
		}
		return b.toString();
	}

	/**
	 * A null collection yields the caption followed by "null" on the same line, with no indent.
	 */
	public static String formatCollection(String caption, Collection elements, int indent) {
		if (null != elements) {
			return formatIterator(caption, elements.iterator(), indent);
		} else {
			return new StringBuffer().append(caption).append("null").toString();
		}
	}

	/**
	 * Numbers elements from 0 as index=value lines, with no line break after the last. The
	 * iterator is consumed.
	 */
	public static String formatIterator(String caption, Iterator elements, int indent) {
		StringBuffer b = new StringBuffer();
		if (null != caption) {
			appendLine(b, caption, indent);
		}
		int element = 0;
		while (elements.hasNext()) {
			b.append(indent(indent));
			b.append(element);
			b.append("=");
			b.append(elements.next());
			if (true == elements.hasNext()) {
				b.append(newline);
				element++;
			}
		}
		return b.toString();
	}

	/**
	 * With a caption, the elements go one tab deeper than the caption. Every line, including the
	 * last, ends with newline.
	 */
	private static void appendArray(StringBuffer b, String caption, Object[] a, int indent) {
		if (null != a) {
			if (null != caption) {
				appendLine(b, caption, indent);
				indent++;
			}
			for (int i = 0; i < a.length; i++) {
				appendLine(b, new StringBuffer().append(i).append("=").append(a[i]).toString(), indent);
			}
		} else {
			appendLine(b, new StringBuffer().append(caption).append("null").toString(), indent);
		}
	}

	public static String formatArray(String caption, Object[] a, int indent) {
		StringBuffer b = new StringBuffer();
		appendArray(b, caption, a, indent);
		return b.toString();
	}

	/**
	 * Unlike formatIterator, every element line ends with a line break and the caption is written
	 * without a null check.
	 */
	public static String formatEnumeration(String caption, Enumeration e, int indent) {
		StringBuffer b = new StringBuffer();
		appendLine(b, caption, indent);
		int element = 0;
		while (e.hasMoreElements()) {
			b.append(indent(indent));
			b.append("elem=");
			b.append(element);
			b.append("; value=");
			b.append(e.nextElement());
			b.append(newline);
			element++;
		}
		return b.toString();
	}

	/**
	 * Lists all declared constructors, methods and fields, including non-public ones.
	 */
	public static String formatClass(String caption, Class class_, int indent) {
		return formatClassDetail(caption, class_, false, true, true, true, indent);
	}

	/**
	 * The caption is prefixed directly to the class name line without a break. Each requested
	 * section lists its count and then one member per line at indent + 2. A SecurityException is
	 * logged at INFO, and the text built so far is returned.
	 */
	public static String formatClassDetail(String caption, Class class_, boolean showOnlyPublic,
			boolean showConstructors, boolean showMethods, boolean showFields, int indent) {
		StringBuffer b = new StringBuffer();
		if (null != caption) {
			b.append(caption);
		}
		appendLine(b, new StringBuffer().append(class_.getName()).append(" (").append(formatHex(class_.hashCode()))
				.append(")").toString(), indent);
		try {
			if (true == showConstructors) {
				Constructor[] c;
				String preCaption = null;
				if (true == showOnlyPublic) {
					// The public lookups include inherited public methods and fields. The declared
					// lookups cover only this class's own members at any access level.
					c = class_.getConstructors();
					preCaption = "Public Constructors ";
				} else {
					c = class_.getDeclaredConstructors();
					preCaption = "All Constructors ";
				}
				appendArray(b, new StringBuffer().append(preCaption).append(c.length).toString(), c, indent + 1);
			}
			if (true == showMethods) {
				Method[] m;
				String preCaption = null;
				if (true == showOnlyPublic) {
					m = class_.getMethods();
					preCaption = "Public Methods ";
				} else {
					m = class_.getDeclaredMethods();
					preCaption = "All Methods ";
				}
				appendArray(b, new StringBuffer().append(preCaption).append(m.length).toString(), m, indent + 1);
			}
			if (true == showFields) {
				Field[] f;
				String preCaption = null;
				if (true == showOnlyPublic) {
					f = class_.getFields();
					preCaption = "Public Fields ";
				} else {
					f = class_.getDeclaredFields();
					preCaption = "All Fields ";
				}
				appendArray(b, new StringBuffer().append(preCaption).append(f.length).toString(), f, indent + 1);
			}
		} catch (SecurityException s) {
			logExceptionAt(s, ErrorLevel.INFO);
		}
		return b.toString();
	}

	/**
	 * Walks the container tree depth first, so each nested container's children appear right below
	 * it, one tab deeper.
	 */
	public static String formatContainer(String caption, Container container, int indent) {
		StringBuffer b = new StringBuffer();
		if (null != caption) {
			appendLine(b, caption, indent);
		}
		appendChildren(b, container, indent);
		return b.toString();
	}

	private static void appendChildren(StringBuffer b, Container container, int indent) {
		Component[] c = container.getComponents();
		Component child;
		for (int i = 0; i < c.length; i++) {
			child = c[i];
			appendLine(b, new StringBuffer().append("Child: ").append(i).append("=").append(child).toString(), indent);
			if (child instanceof Container) {
				appendChildren(b, (Container) child, indent + 1);
			}
		}
	}

	/**
	 * Prints the parent chain from the root down and the component last. For example, a frame
	 * holding a panel holding a button gives the frame at indent, the panel at indent + 1 and the
	 * button at indent + 2.
	 */
	public static String formatComponent(String caption, Component c, int indent) {
		StringBuffer b = new StringBuffer();
		if (null != caption) {
			appendLine(b, caption, indent);
		}
		indent = appendParents(b, c, indent);
		appendLine(b, String.valueOf(c), indent);
		return b.toString();
	}

	/**
	 * Recurses to the root before appending, so the outermost parent is written first. Returns the
	 * indent the next, deeper line should use.
	 */
	private static int appendParents(StringBuffer b, Component c, int indent) {
		Container parent = c.getParent();
		if (null == parent) {
			return indent;
		} else {
			indent = appendParents(b, parent, indent);
			appendLine(b, String.valueOf(parent), indent);
			return indent + 1;
		}
	}

	/**
	 * All values go on one line separated by tabs. The canonical name and host name lookups can
	 * involve a name service query.
	 */
	public static String formatInetAddress(InetAddress address) {
		StringBuffer b = new StringBuffer();
		b.append("\tCanonicalName=");
		b.append(address.getCanonicalHostName());
		b.append("\tAddress      =");
		b.append(address.getHostAddress());
		b.append("\tName         =");
		b.append(address.getHostName());
		b.append("\tAnyLocal     =");
		b.append(address.isAnyLocalAddress());
		b.append("\tLinkLocal    =");
		b.append(address.isLinkLocalAddress());
		b.append("\tLoopback     =");
		b.append(address.isLoopbackAddress());
		b.append("\tMCGlobal     =");
		b.append(address.isMCGlobal());
		b.append("\tMCLinkLocal  =");
		b.append(address.isMCLinkLocal());
		b.append("\tMCNodeLocal  =");
		b.append(address.isMCNodeLocal());
		b.append("\tMCOrgLocal   =");
		b.append(address.isMCOrgLocal());
		b.append("\tMCSiteLocal  =");
		b.append(address.isMCSiteLocal());
		b.append("\tMulticast    =");
		b.append(address.isMulticastAddress());
		b.append("\tSiteLocal    =");
		b.append(address.isSiteLocalAddress());
		return b.toString();
	}

	public static String getTag() {
		return DEBUG_NAME;
	}

	// -------------------------------
	//
	private static final String tabPadding = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
	/**
	 * Ten characters: the prefix and eight zero digits, of which formatHex takes a leading part as
	 * padding.
	 */
	private static final String ZERO_HEX = "0x00000000";

	/**
	 * A PrintStream without autoflush over a LineBufferStream, so text stays in memory until flush
	 * is called.
	 */
	protected static class BufferedPrintStream extends PrintStream {
		public BufferedPrintStream() {
			super(new LineBufferStream());
		}
	}

	/**
	 * Collects written bytes in memory, one char per byte, so only single-byte characters come
	 * through unchanged. The buffer is locked on this instance.
	 */
	protected static class LineBufferStream extends OutputStream {

		private StringBuffer buffer = new StringBuffer();

		public void write(int b) throws IOException {
			char c = (char) b;
			synchronized (LineBufferStream.this) {
				buffer.append(c);
			}
		}

		/**
		 * The collected text is copied under the lock but printed outside it, as one line on
		 * System.out.
		 */
		protected void printBuffer() {
			String aLine = null;
			synchronized (LineBufferStream.this) {
				aLine = buffer.toString();
			}
			System.out.println(aLine);
		}

		/**
		 * Prints and then clears the buffer. Text written between these two steps is cleared
		 * without being printed.
		 */
		public void flush() {
			printBuffer();
			synchronized (LineBufferStream.this) {
				int l = buffer.length();
				buffer.delete(0, l);
			}
		}

		/**
		 * Prints any remaining text and then drops the buffer.
		 */
		public void close() {
			flush();
			synchronized (LineBufferStream.this) {
				buffer = null;
			}
		}
	}

	/**
	 * A target whose stream is a fresh BufferedPrintStream, as registered under BUFFER_STREAM and
	 * returned by createDefaultStream.
	 */
	protected static class BufferedDebugPrinter extends StreamTarget {
		public BufferedDebugPrinter() {
			super(new BufferedPrintStream(), 0);
		}

		public BufferedDebugPrinter(int level) {
			super(new BufferedPrintStream(), level);
		}
	}

	/**
	 * Pairs a stream with the minimum level it accepts. fileName is set only for targets that own
	 * a file, which closeStream and addFileStream use to decide whether to close and delete it.
	 */
	private static class StreamTarget {
		public PrintStream stream = null;
		public String fileName = null;
		public int level = 0;

		public StreamTarget(String file, int level) throws IOException {
			File f = new File(file);
			// FileOutputStream without append truncates an existing file. The PrintStream encodes
			// as UTF-8 and does not autoflush.
			FileOutputStream fo = new FileOutputStream(f);
			stream = new PrintStream(fo, false, "UTF-8");
			fileName = file;
			this.level = level;
		}

		/**
		 * fileName stays null, so closeStream and addFileStream never close this stream.
		 */
		public StreamTarget(PrintStream stream, int level) {
			this.stream = stream;
			fileName = null;
			this.level = level;
		}
	}
}
