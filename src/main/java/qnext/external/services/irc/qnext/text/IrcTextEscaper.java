package qnext.external.services.irc.qnext.text;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text helpers of the IRC client: escaping command arguments, finding words, replacing variables
 * and formatting durations.
 */
public class IrcTextEscaper {

	/**
	 * The argument as one token of a command line: URL-encoded as UTF-8, so it holds no space; null
	 * gives "".
	 */
	public static String escape(String text) {
		if (null == text) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first index of find in text, or -1; see findIndex. */
	public static int indexOf(String text, String find, boolean wholeWord, boolean matchCase) {
		return findIndex(text, find, wholeWord, matchCase, 0);
	}

	/**
	 * The index of find in text, or -1: the first match for direction 0, the last one for any other
	 * direction. A whole word must not touch a letter or digit on either side.
	 */
	public static int findIndex(String text, String find, boolean wholeWord, boolean matchCase, int direction) {
		if (null == text || null == find || 0 == find.length()) {
			return -1;
		}
		String t = matchCase ? text : text.toLowerCase();
		String f = matchCase ? find : find.toLowerCase();
		int index = (0 == direction) ? t.indexOf(f) : t.lastIndexOf(f);
		while (-1 != index) {
			if (!wholeWord || isWordAt(t, index, f.length())) {
				return index;
			}
			index = (0 == direction) ? t.indexOf(f, index + 1) : t.lastIndexOf(f, index - 1);
		}
		return -1;
	}

	private static boolean isWordAt(String text, int index, int length) {
		boolean startOk = 0 == index || !Character.isLetterOrDigit(text.charAt(index - 1));
		int end = index + length;
		boolean endOk = end == text.length() || !Character.isLetterOrDigit(text.charAt(end));
		return startOk && endOk;
	}

	/** text with each vars[i] replaced by vals[i], ignoring case when ignoreCase is true. */
	public static String replaceAll(String text, String[] vars, String[] vals, boolean ignoreCase) {
		String result = text;
		for (int i = 0; i < vars.length; i++) {
			String value = (null == vals[i]) ? "" : vals[i];
			StringBuilder b = new StringBuilder();
			int from = 0;
			int at;
			while (-1 != (at = find(result, vars[i], from, ignoreCase))) {
				b.append(result, from, at).append(value);
				from = at + vars[i].length();
			}
			result = b.append(result.substring(from)).toString();
		}
		return result;
	}

	private static int find(String text, String what, int from, boolean ignoreCase) {
		for (int i = from; i + what.length() <= text.length(); i++) {
			if (text.regionMatches(ignoreCase, i, what, 0, what.length())) {
				return i;
			}
		}
		return -1;
	}

	/** The duration as days, hours, minutes and seconds, for example "1d 2h 3m 4s" or "5m 0s". */
	public static String formatDuration(long seconds) {
		long days = seconds / 86400;
		long hours = (seconds / 3600) % 24;
		long minutes = (seconds / 60) % 60;
		StringBuilder b = new StringBuilder();
		if (days > 0) {
			b.append(days).append("d ");
		}
		if (days > 0 || hours > 0) {
			b.append(hours).append("h ");
		}
		if (days > 0 || hours > 0 || minutes > 0) {
			b.append(minutes).append("m ");
		}
		return b.append(seconds % 60).append('s').toString();
	}
}
