package qnext.external.services.lib.external.util.text;

import java.awt.FontMetrics;

import javax.swing.SwingUtilities;

/** Class that provides static methods for formatting Strings&mdash;similar to the way Java provides 
 *  static methods that handle the Number and Throwable object classes. */
public class StringUtils {
	/** Ellipsis used when shortening text. */
	public static final String ELLIPSIS = "...";

	/** Replaces each run of the char with a single instance of it. */
	public static String collapseRepeats(final String str, final char ch) {
		// For example, "a--b---c" with '-' gives "a-b-c". A string without the char is returned as
		// the same instance.
		final int length = str.length();
		int start = 0;
		int found = str.indexOf(ch, start);
		if (found == -1) {
			return str;
		}
		final StringBuffer buffer = new StringBuffer(str.length());
		// found equals length once no further char exists, which ends the loop and leaves the tail
		// for the final append.
		while (found < length) {
			buffer.append(str.substring(start, found + 1));
			start = found;
			// Skips the rest of the run:
			while ((++start < length) && (ch == str.charAt(start))) {
			}
			found = str.indexOf(ch, start);
			if (found == -1) {
				found = length;
			}
		}
		buffer.append(str.substring(start, found));
		return buffer.toString();
	}

	/** Returns the input String without characters below a space. */
	public static final String stripControlChars(final String unstripped) {
		// Removes chars 0x00 to 0x1F; the upper bound 0xFFFF keeps every other char.
		final String stripped = retainCharRange(unstripped, 0x20, 0xffff);
		return stripped;
	}
	
	/** Returns an input String containing only char c where First &le; c &le; Last. */
	public static final String retainCharRange(final String src, final int First, final int Last) {
		final int len = src.length();
		int off = 0;
		StringBuffer buffer = null;
		// The buffer is created only at the first removed char, so a string with nothing to remove
		// is returned as the same instance. For example, "a\tb" becomes "ab".
		for (int idx = 0; idx < len; ++idx) {
			final char letr = src.charAt(idx);
			if ((true == (letr < First)) || (true == (letr > Last))) {
				if (null == buffer) buffer = new StringBuffer(src.length());
				if (off < idx) {
					buffer.append(src.substring(off, idx));
				}
				off = idx + 1;
			}
		}
		if ((null != buffer) && (off < len)) {
			buffer.append(src.substring(off, len));
		}
		
		return (null != buffer ? buffer.toString() : src);
	}

    /** Replaces every occurrence of searchString with replacement.
     *  <BR> Returns text unchanged if searchString is null or empty; a null replacement counts as empty. */
    public static String replace(final String text, final String searchString, String replacement) {
        // A null text throws NullPointerException even when searchString is empty.
        final int length = text.length();
        final int replLength = (null == searchString) ? 0 : searchString.length();
        if (0 == replLength) {
            return text;
        }
        if (null == replacement) {
            replacement = "";
        }
        final int newLength = replacement.length();
        int capacity;
        // Equal lengths mean the result is as long as the input, so the counting pass is skipped.
        if (replLength == newLength) {
            capacity = length;
        } else {
            // Counts the occurrences to size the buffer exactly:
            int count = 0;
            int found;
            for (int from = 0; (found = text.indexOf(searchString, from)) != -1; from = found + replLength) {
                count++;
            }
            if (0 == count) {
                return text;
            }
            // For example, "aXbXc" with "X" replaced by "YY" counts 2 and sizes the buffer to 5 -
            // 2 * (1 - 2) = 7.
            capacity = length - count * (replLength - newLength);
        }
        int start = 0;
        // This search is needed when the counting pass was skipped. Matches are found left to
        // right without overlap, so "aaa" with "aa" is replaced once.
        int end = text.indexOf( searchString, start);
        if (end == -1) {
            return text;
        }
        final StringBuffer buf = new StringBuffer(capacity);
        while (end != -1) {
            buf.append(text.substring(start, end)).append(replacement);
            start = end + replLength;
            end = text.indexOf(searchString, start);
        }
        buf.append(text.substring(start, length));
        return buf.toString();
	}

    /** Applies replace for each search/replacement pair in turn, stopping once the text is empty. */
    public static String replaceEach(final String text, final String[] searchList, final String[] replacementList) {
    	// Pairs run in order, so later search strings also see text produced by earlier
    	// replacements. replacementList must be at least as long as searchList.
    	final int timeToLive = searchList.length;
    	
    	// start at the beginning
    	String searchText = text;

    	// continue until the list is exhausted or the text is empty
    	for(int i = 0; i < timeToLive && searchText.length() > 0; i++) {
    		final String text1 = searchList[i];
			searchText = StringUtils.replace(searchText,text1,replacementList[i]);
		}
        return searchText;
    }

    /** Removes all trailing instances of the char. */
    public static final String trimTrailing(final String str, final char eraseChar) {
    	int end = str.length() - 1;
    	while ((end >= 0) && (eraseChar == str.charAt(end))) {
			--end;
		}
		// A string made only of eraseChar gives "".
		final String trimmed = str.substring(0, end + 1);
		return trimmed;
	}

	/** Appends ellipsis to text that goes beyond specified width when drawn using provided FontMetrics. */
	public static final String ellipsize(final String str, final FontMetrics fontMetrics, final int maxWidth) {
		final String ellipsis = "...";
		String ellipsized = str;
		if ((null == ellipsized) || (0 == ellipsized.length())) {
			ellipsized = "";
        } else if (SwingUtilities.computeStringWidth(fontMetrics, ellipsized) > maxWidth) {
            final int ellipsisWidth = SwingUtilities.computeStringWidth(fontMetrics, ellipsis);
            int cutOffCharacterIdx;
            // Starts from the ellipsis width so the kept prefix plus "..." stays within maxWidth.
            // The char that overflows is dropped, and if even the first char does, only "..."
            // remains.
            int width = ellipsisWidth;
            for (cutOffCharacterIdx = 0; cutOffCharacterIdx < ellipsized.length(); cutOffCharacterIdx++) {
                width += fontMetrics.charWidth(ellipsized.charAt(cutOffCharacterIdx));
                if (width > maxWidth) {
                    break;
				}
			}
			ellipsized = ellipsized.substring(0, cutOffCharacterIdx) + ellipsis;
		}
		return ellipsized;
	}

	/** Appends the specified number of spaces or appends ellipsis so that the text appears in resultant column of maxWidth when 
	 *  drawn using provided FontMetrics. */
	public static String fitToWidth(final String str, final FontMetrics fontMetrics, final int maxWidth) {
        final String ELLIPISIS = "...";
        String text = str;
        if ((null == text) || (0 == text.length())) {
            text = "";
        } else {
            final int length = SwingUtilities.computeStringWidth(fontMetrics, text);
            if (length > maxWidth) {
                final int ellipsisWidth = SwingUtilities.computeStringWidth(fontMetrics, ELLIPISIS);
                int cutOffCharacterIdx;
                int width = ellipsisWidth;
                for (cutOffCharacterIdx = 0; cutOffCharacterIdx < text.length(); cutOffCharacterIdx++) {
                    width += fontMetrics.charWidth(text.charAt(cutOffCharacterIdx));
                    if (width > maxWidth) {
                        break;
                    }
                }
                text = text.substring(0, cutOffCharacterIdx) + ELLIPISIS;
            } else if (length < maxWidth) {
                // Width is measured again after each space, so the padded text can exceed maxWidth
                // by up to one space width.
                for (int width = length; width < maxWidth; width = SwingUtilities.computeStringWidth(fontMetrics, text)) {
                    text += " ";
                }
            }
        }
        return text;
	}

    /** Forces the specified String to a maximum length with an ellipsis (...) inserted: 
     *  0 puts it in the middle, 2 at the start, any other value at the end. */
    public static final String truncateWithEllipsis(final String str, final int maxLen, final int whereToAddEllipsis) {
        final String ellipsis = "...";
        String original = str;
        if ((null == original) || (0 == original.length())) {
            return "";
		}
		
		final int length = original.length();
		final int ellen = ellipsis.length();
		// These size checks run before the length comparison: a maxLen below 3 gives "", and
		// exactly 3 gives "...".
		if (maxLen < ellen) {
			return "";
		}
		if (maxLen == ellen) {
			return ellipsis;
		}
		if (length > maxLen) {
			switch (whereToAddEllipsis) {
			case 0:  // Ellipsis in the middle
				// The kept chars are split evenly and an odd remainder is dropped. "abcdefghij"
				// with maxLen 8 gives extent 2 and "ab...ij", which is 7 chars.
				final int extent = (maxLen - ellen) / 2;
				original = original.substring(0, extent) + ellipsis + original.substring(length - extent, length);
				break;
			case 2:  // Ellipsis at the start, keeping the right part
				final int truncextent = maxLen - ellen;
				original = ellipsis + original.substring(length - truncextent, length);
				break;
			default:
				original = original.substring(0, maxLen - ellen) + ellipsis;
				break;
			}
        }
        return original;
    }
	
	/** Returns true if this object's String value ends with the suffix. */
	public static final boolean endsWith(final String bstring, final String ending, final boolean ignoreCase) {
		final int len = ending.length();
		// A suffix longer than bstring gives a negative offset, for which regionMatches returns
		// false.
		final boolean result = bstring.regionMatches(ignoreCase, bstring.length()-len, ending, 0, len);
		return result;
	}
	
	/** Determines whether any element of the endings vector matches the String object contents from behind. 
     *  Returns its position in the array; return -1 otherwise. */
	public static final int indexOfEnding(final String bstring, final String[] endings, final boolean ignoreCase) {
        final int length = bstring.length();
        // The first match in array order wins, so with {"s", "es"} the string "boxes" returns 0.
        // List longer suffixes first when they share an ending.
        for (int i = 0; i < endings.length; ++i) {
            final String suspect = endings[i];
            final int sPostion = suspect.length();
            if ((sPostion > length) || (false == bstring.regionMatches(ignoreCase, length-sPostion, suspect, 0, sPostion))) {
            	// Don't bother trying to compare versus suffixes longer than length of target
            	// and no match means we move on to next option.
                continue;
			}
			
			// Once we find our case, bail out:
			return i;
		}
		
		// Fail:
		return -1;
	}

	/** Converts bytes array to a string of decimal byte values each followed by a space, 
	 *  or of lowercase hex digit pairs if <code>isHex</code>. */
	public static String toHex(final byte[] hash, final int off, final int src_len, final boolean isHex) {
		// Clips the count so reading stops at the end of the array.
		final int length = (src_len + off > hash.length) ? (hash.length - off) : src_len;
		final StringBuffer string = new StringBuffer(length);
        if (false == isHex) {
            for (int i = off; i < off + length; ++i) {
                string.append(hash[i] + " ");
            }
        } else {
            for (int i = off; i < off + length; ++i) {
                final byte b = hash[i];
                // Masking after the shift drops the sign extension, so byte -85 (0xAB) gives the
                // digits 'a' and 'b'. Decimal mode prints the signed value, "-85 ".
                int value = (b >> 4) & 0xf;
                char ch = (value >= 10) ? (char) ('a' + value - 10) : (char) ('0' + value);
                string.append(ch);
                value = b & 0xf;
                ch = (value >= 10) ? (char) ('a' + value - 10) : (char) ('0' + value);
                string.append(ch);
            }
        }
        return string.toString();
    }

	/** Converts pairs of hex (or decimal) digits into a byte array. 
	 *  Returns null if vectorLen is 0 or is positive and differs from the number of pairs. */
	public static final byte[] hexToBytes(final String text, final int vectorLen, final boolean isHex) {

		// Creates a copy so as to leave original untouched:
		final String copy = text.replace(' ', '0');
		
		// Determines length of new binary array: 
		final int len = (null != copy) ? (copy.length() / 2) : 0;
		// Spaces become '0', so " f" parses as 0x0F, and an odd-length text ignores its last char.
		// A negative vectorLen accepts any length, 0 always yields null, and a positive one must
		// equal the pair count.
		if (((vectorLen > 0) && (len == vectorLen)) || (vectorLen < 0)) {
			final byte[] vector = new byte[len];
			
			// Converts each pair of characters into a byte:
			final int radix = (true == isHex) ? 0x10 : 10;
			for (int i = 0; i < len; ++i) {
				final int digit1 = 2 * i;
				final int digit2 = digit1 + 2;
				final String byteStr = copy.substring(digit1, digit2);
				// Hex "ff" gives 255, which is stored as byte -1. Decimal pairs reach at most 99.
				final byte byteVal = (byte) Integer.parseInt(byteStr, radix);
				vector[i] = byteVal;
			}
			
			return vector;
		}
		
		return null;
	}

	/** Puts .* before and after pattern to create regular expression for use in matching. */
	public static final String wildcardRegex(final String pattern) {
        // The pattern is inserted as a regex, so its metacharacters keep their meaning. (?u)
        // enables Unicode case folding, which only matters together with case-insensitive
        // matching.
        final String ANYTHING = "(?u).*";
        final String regex = ANYTHING + pattern + ".*";
	    return regex;
	}

    /** Determines whether this String contains a match for the pattern. */
    public static final boolean matchesWildcard(final String str, final String pattern) {
        final String regex = wildcardRegex(pattern);
        // matches() must cover the whole string, and '.' does not match line terminators, so text
        // containing a line break matches only if the pattern itself consumes it.
        final boolean matched = str.matches(regex);
        return matched;
	}

    /** Characters that are not allowed in file or path names. */
    private static final String INVALID_NAME_CHARS = ":*?\"<>|";

    /**
     * Drops control characters (below a space, and DEL) from a text value.
     * @return the cleaned text; null stays null
     */
    public static final String sanitize(final String str) {
        if (str == null) {
            return null;
        }
        final StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            final char c = str.charAt(i);
            if (c >= ' ' && c != 0x7f) {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Replaces control characters and characters invalid in file names with the substitute.
     * @return the cleaned name; null stays null
     */
    public static final String sanitize(final String str, final char substitute) {
        if (str == null) {
            return null;
        }
        final StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            final char c = str.charAt(i);
            buf.append(c < ' ' || c == 0x7f || INVALID_NAME_CHARS.indexOf(c) >= 0 ? substitute : c);
        }
        return buf.toString();
    }

	/**
	 * File name wildcards: '*' stands for any run of characters, '?' for one; every other character
	 * stands for itself, case ignored.
	 * @return the pattern that matches the whole of the names the wildcard matches
	 */
	public static java.util.regex.Pattern toPattern(String wildcard) {
		StringBuffer regex = new StringBuffer();
		int literal = -1;
		for (int i = 0; i < wildcard.length(); i++) {
			char c = wildcard.charAt(i);
			if (c == '*' || c == '?') {
				if (literal >= 0) {
					regex.append(java.util.regex.Pattern.quote(wildcard.substring(literal, i)));
					literal = -1;
				}
				regex.append(c == '*' ? ".*" : ".");
			} else if (literal < 0) {
				literal = i;
			}
		}
		if (literal >= 0) {
			regex.append(java.util.regex.Pattern.quote(wildcard.substring(literal)));
		}
		return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE | java.util.regex.Pattern.DOTALL);
	}
}
