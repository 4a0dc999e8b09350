package qnext.external.services.text;

import java.awt.FontMetrics;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Provides String utility methods.
 */

public class StringUtils {

  public static final String ELLIPSIS = "...";


  /** String methods */

  /**
   * Squeezes out repeats of a char in a String.
   */
  public static String squeeze(String str, char squeeze) {
    // Collapses every run of squeeze to one copy and keeps all other chars. Example:
    // squeeze("a,,b,,,c", ',') gives "a,b,c", and "ab,," gives "ab,". A null str throws.
    final int len = str.length();

    int start = 0;
    int idx = str.indexOf(squeeze, start);
    if (idx == -1) {
      // With no occurrence, the same instance is returned, not a copy.
      return str;
    }

    StringBuffer outbuf = new StringBuffer(str.length());
    while (idx < len) {
      // Copies through the first char of the run, so exactly one copy survives.
      outbuf.append(str.substring(start, idx + 1));
      start = idx;
      // Skips the rest of the run; start ends on the first different char or at len.
      while (++start < len && squeeze == str.charAt(start)) {
        ;
      }
      idx = str.indexOf(squeeze, start);
      if (idx == -1) {
        // len works as a sentinel: it ends the loop and lets the final append copy the tail after
        // the last run.
        idx = len;
      }
    }
    outbuf.append(str.substring(start, idx));
    return outbuf.toString();
  }

  /**
   * Returns new string without controls or do-not-use ranges.
   * Note: Returns original string if unaltered due to not-use chars.
   * @param original - Source string.
   * @param minPrint - Lower bound of printable chars (eg, 0x20 for SPACE).
   * @param maxPrint - Upper bound of printable chars (eg, 0xffff for MAX).
   * @return newly allocated string without the filtered chars, or the original if none were removed.
   */
  public static final String filterCharRange(String original, int minPrint,
          int maxPrint) {
    // Drops every char outside minPrint..maxPrint, both bounds inclusive. The buffer is created
    // only at the first dropped char, so an unaltered string comes back as the same instance.
    // windex marks the start of the pending run of kept chars. Example: "a\tb" with 0x20..0xFFFF
    // gives "ab".
    int windex = 0;
    int rindex = 0;
    int length = original.length();
    StringBuffer buffer = null;

    //  Process original by copying each series of use chars.
    for (rindex = 0; rindex < length; rindex++) {
      //  char is controlled or do-not-use.
      char nextChar = original.charAt(rindex);
      if (nextChar < minPrint || nextChar > maxPrint) {
        //  alloc maximum buffer on first use encountered
        if (null == buffer) {
          buffer = new StringBuffer(original.length());
        }
        //  copy string series of sequential text
        if (rindex > windex) {
          buffer.append(original.substring(windex, rindex));
        }
        // The next run starts after the dropped char, so the dropped char is never copied.
        windex = rindex + 1;
      }
    }
    //  add original remaining series of string chars
    if (null != buffer && windex < length) {
      // Without this, the kept chars after the last dropped char would be lost.
      buffer.append(original.substring(windex, length));
    }
    return (null != buffer) ? buffer.toString() : original;
  }

  /**
   * Obtain a copy of the original string with control-chars removed.
   * @return New string without control-chars, or the original if no filter was needed.
   */
  public static final String stripControlChars(String original) {
    // Only chars below 0x20 are removed, including tab, CR and LF. 0x7F and above are kept, since
    // a char never exceeds 0xFFFF.
    return filterCharRange(original, 0x20, 0xFFFF);
  }


  public static String replaceString(String text, String searchString,
          String replacementString) {
    // text must not be null even when searchString is empty, because its length is read first.
    // Matches are found left to right and never overlap: replacing "aa" in "aaa" makes one
    // replacement. A null replacement deletes the matches.
    final int oldLength = text.length();
    if (searchString == null || searchString.length() == 0) {
      return text;
    }

    if (replacementString == null) {
      replacementString = "";
    }

    // newWidth holds the search length and oldWidth the replacement length.
    final int newWidth = searchString.length();
    final int oldWidth = replacementString.length();
    int newLength = oldLength;

    // The counting pass runs only when the lengths differ, to size the buffer exactly. Example:
    // "a.b.c" with "." replaced by "--" gives count 2 and newLength = 5 - 2 * (1 - 2) = 7, for
    // "a--b--c".
    if (newWidth != oldWidth) {
      int count = 0;
      for (int start = 0, end = 0; (end = text.indexOf(searchString, start)) != -1;) {
        count++;
        start = end + newWidth;
      }
      if (count == 0) {
        return text;
      }
      newLength = oldLength - (count * (newWidth - oldWidth));
    }

    int start = 0;
    int end = text.indexOf(searchString, start);
    // This check is needed again for the equal-length path, which skipped the counting pass.
    if (end == -1) {
      return text;
    }

    StringBuffer buf = new StringBuffer(newLength);

    while (end != -1) {
      // Copy the previous segment up to the next match
      buf.append(text.substring(start, end));

      // Append the replacement string
      buf.append(replacementString);

      // Find the next match
      start = end + newWidth;
      // The search resumes after the match, so an inserted replacement is never rescanned.
      end = text.indexOf(searchString, start);
    }

    // Append the remainder
    buf.append(text.substring(start, oldLength));

    return buf.toString();
  }

  public static String replaceEach(String text, String[] searchList, String[] replacementList) {
    String tmpstring = text;
    // Pairs are applied in order, each on the previous output, so a later search can match text
    // that an earlier replacement inserted. replacementList must be at least as long as
    // searchList. The loop stops once the string is empty.
    for (int i = 0; ((i < searchList.length) && (tmpstring.length() > 0)); i++) {
      tmpstring = replaceString(tmpstring, searchList[i], replacementList[i]);
    }
    return tmpstring;
  }

  /**
   * Remove trailing 'value' chars in a String.
   */
  public static final String stripTrailing(String original, char value) {
    // Example: ("10.500", '0') gives "10.5". A string made only of value gives "".
    int keepIndex = original.length() - 1;

    for ( ; keepIndex >= 0; keepIndex--) {
      if (original.charAt(keepIndex) != value) {
        break;
      }
    }

    //  return substring to final non-value char
    return original.substring(0, keepIndex + 1);
  }

  /**
   * Width is in pixels of fm. Null or empty input gives "", never null. A string that already fits
   * is returned unchanged.
   */
  public static final String truncateToWidth(String str, FontMetrics fm, int width) {
    if (null == str || str.length() == 0) {
      return "";
    }
    if (SwingUtilities.computeStringWidth(fm, str) > width) {
      // Counting starts at the ellipsis width, so the kept prefix plus "..." stays within width.
      // If not even one char fits, the result is "..." alone.
      int elipsisWidth = SwingUtilities.computeStringWidth(fm, ELLIPSIS);
      int strLength = 0;
      while (strLength < str.length()) {
        elipsisWidth += fm.charWidth(str.charAt(strLength));
        if (elipsisWidth > width) {
          break;
        }
        strLength++;
      }
      str = new StringBuffer().append(str.substring(0, strLength)).append(ELLIPSIS).toString();
    }
    return str;
  }

  /**
   * When the string is too wide, it is truncated as in truncateToWidth. When it is too narrow,
   * spaces are appended until the measured width reaches width, so the result can exceed width by
   * less than one space.
   */
  public static String padOrTruncateToWidth(String str, FontMetrics fm, int width) {
    if (null == str || str.length() == 0) {
      return "";
    }

    int strWidth = SwingUtilities.computeStringWidth(fm, str);
    if (strWidth > width) {
      //  string too long, truncate to width
      int elipsisWidth = SwingUtilities.computeStringWidth(fm, ELLIPSIS);
      int i = 0;
      for ( ; i < str.length(); i++) {
        elipsisWidth += fm.charWidth(str.charAt(i));
        if (elipsisWidth > width) {
          break;
        }
      }
      str = new StringBuffer().append(str.substring(0, i)).append(ELLIPSIS).toString();
    } else if (strWidth < width) {
      //  string too short, append spaces to width
      int computedWidth = strWidth;
      while (computedWidth < width) {
        str = new StringBuffer().append(str).append(' ').toString();
        // The whole string is re-measured each time rather than adding up space widths.
        computedWidth = SwingUtilities.computeStringWidth(fm, str);
      }
    }
    return str;
  }


  /**
   * Abbreviates a String using ellipses. This will turn "Now is the time for all good men" into "Now is the time for..."
   * @param str The input String
   * @param maxWidth The maximum length of the output string
   * @param align SwingConstants.CENTER (ellipsis in the middle), SwingConstants.LEFT (ellipsis at the start),
   *              any other value (ellipsis at the end)
   * @return The abbreviated string
   */
  public static final String abbreviate(String str, int maxWidth, int align) {
    // maxWidth counts chars, not pixels. A maxWidth below 3 gives "", exactly 3 gives "..."
    // whatever str is, and a str no longer than maxWidth is returned unchanged.
    if (null == str || str.length() == 0) {
      return "";
    }

    int length = str.length();
    int elipsisLength = ELLIPSIS.length();

    if (maxWidth < elipsisLength) {
      return "";
    }
    if (maxWidth == elipsisLength) {
      return ELLIPSIS;
    }

    if (length > maxWidth) {
      switch (align) {
        case SwingConstants.CENTER :
          // An odd remainder is dropped, so the result can be one char short. Example: maxWidth 10
          // gives left = (10 - 3) / 2 = 3, so "abcdefghijklmnop" becomes "abc...nop", 9 chars.
          int left = (maxWidth - elipsisLength) / 2;
          str = new StringBuffer().append(str.substring(0, left)).append(ELLIPSIS)
                  .append(str.substring(length - left, length)).toString();
          break;
        case SwingConstants.LEFT :
          // Keeps the tail: "abcdefghij" with maxWidth 6 gives "...hij".
          str = new StringBuffer().append(ELLIPSIS)
                  .append(str.substring(length - (maxWidth - elipsisLength), length)).toString();
          break;
        default :
          // Keeps the head: "abcdefghij" with maxWidth 6 gives "abc...".
          str = new StringBuffer().append(str.substring(0, maxWidth - elipsisLength))
                  .append(ELLIPSIS).toString();
          break;
      }
    }

    return str;
  }

  public static final boolean endsWithRegion(String value, String regionMatch, boolean caseInsensitive) {
    int matchLength = regionMatch.length();
    // A regionMatch longer than value gives a negative offset, for which regionMatches returns
    // false. An empty regionMatch always matches.
    return value.regionMatches(caseInsensitive, value.length() - matchLength, regionMatch, 0, matchLength);
  }

  /**
   * Returns the index of the first entry in table order that ends str, not the longest one, so
   * longer suffixes must come before shorter suffixes they end with. An empty suffix matches any
   * str. Returns -1 when nothing matches.
   */
  public static final int lastIndexOfSuffix(String str, String[] suffixTable, boolean caseInsensitive) {
    int strLen = str.length();

    for (int i = 0; i < suffixTable.length; i++) {
      String suffix = suffixTable[i];
      int sufLen = suffix.length();

      if (sufLen <= strLen) {
        //  test suffix ending (caseInsensitive?)
        if (true == str.regionMatches(caseInsensitive, strLen - sufLen, suffix, 0, sufLen)) {
          return i;    // match
        }
      }
    }

    return -1;  // no match
  }


  /**
   * Decimal mode prints signed values, each followed by a space: {-1, 16} gives "-1 16 ". Hex mode
   * gives "ff10". maxLen is cropped to the bytes after offset. offset must not exceed
   * bytes.length, because a negative length makes the StringBuffer constructor throw.
   */
  public static String bytesToHexString(byte[] bytes, int offset, int maxLen, boolean formatHex) {
    //  crop maxLen to end-of-bytes
    if (offset + maxLen > bytes.length) {
      maxLen = bytes.length - offset;
    }

    StringBuffer tbuf = new StringBuffer(maxLen);
    if (false == formatHex) {
      //  append byte values (decimal, space-delimited)
      for (int i = offset; i < offset + maxLen; i++) {
        tbuf.append(new StringBuffer().append(bytes[i]).append(" ").toString());
      }
    }
    else {
      //  format as two lowercase hex digits per byte
      int t = 0;
      for (int i = offset; i < offset + maxLen; i++) {
        byte b = bytes[i];

        // Masking after the shift removes sign extension, so -1 gives nibble 15, not a negative
        // value.
        t = (b >> 4) & 0x0F;    // hi-nibble
        tbuf.append((char) ((t < 10) ? ('0' + t) : ('a' + (t - 10))));
        t = (b & 0x0F);         // lo-nibble
        tbuf.append((char) ((t < 10) ? ('0' + t) : ('a' + (t - 10))));
      }

    }

    return tbuf.toString();
  }

  public final static byte[] hexToBytes(String hexString, int bytesLen, boolean allowAbbr) {
    // Spaces count as '0'. Each byte takes two chars, and an odd trailing char is ignored. A
    // bytesLen of 0, or a positive bytesLen that doesn't match, returns null; a negative bytesLen
    // accepts any length. Example: ("0aff", 2, true) gives {10, -1}.
    String hStr = hexString.replace(' ', '0');
    int len = (null != hStr) ? hStr.length() / 2 : 0;
    if ((bytesLen > 0 && len != bytesLen) || bytesLen == 0) {
      return null;    // doesn't match required length (or no length given)
    }

    byte[] bytes = new byte[len];
    // With allowAbbr false, each pair is parsed as two decimal digits, so "ff" throws
    // NumberFormatException.
    int radix = (allowAbbr) ? 16 : 10;

    for (int i = 0; i < len; i++) {
      // The cast wraps values above 127: 255 becomes -1.
      bytes[i] = (byte) Integer.parseInt(hStr.substring(2 * i, 2 * i + 2), radix);
    }

    return bytes;
  }

  public static final String containsRegex(String str) {
    // str is inserted unescaped, so regex metacharacters in it take effect: "a.b" also matches
    // "axb". "." does not match line terminators, so a test string containing a line break never
    // matches.
    return new StringBuffer().append("(?u).*").append(str).append(".*").toString();
  }

  public static final boolean containsMatch(String test, String contains) {
    // matches("(?u).*") is the Pattern match for Contains
    return test.matches(containsRegex(contains));
  }
}
