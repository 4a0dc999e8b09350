package qnext.external.services.lib.external.util.text;

/**
 * String helpers of the user interface texts.
 */
public class StringUtil {

	/** text with every occurrence of what replaced by with. */
	public static String replace(String text, String what, String with) {
		return text.replace(what, with);
	}

	/** text without the character c at its start and end. */
	public static String trimChar(String text, char c) {
		int start = 0;
		int end = text.length();
		while (start < end && text.charAt(start) == c) {
			start++;
		}
		while (end > start && text.charAt(end - 1) == c) {
			end--;
		}
		return text.substring(start, end);
	}

	/** text cut to at most max characters, its end replaced by "..." when cut (mode 0: the end is cut). */
	public static String shorten(String text, int max, int mode) {
		if (null == text || text.length() <= max) {
			return text;
		}
		return text.substring(0, Math.max(0, max - 3)) + "...";
	}
}
