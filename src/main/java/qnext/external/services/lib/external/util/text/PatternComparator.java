package qnext.external.services.lib.external.util.text;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** This comparator uses Java regular expressions to compare objects. 
 * This comparator compares using Matcher.matches(): the first object's String value is matched against 
 * the second object's String value compiled as a Pattern. 
 * Ergo, this comparator is not symmetric 
 * and <code>comparison.compare(A,B) != comparison.compare(B,A)</code> where A, B are compatible with Pattern.compile(). */
public class PatternComparator implements Comparator {
    /** Locks in whether this comparator caches pre-parsed patterns to speed up repeated matches. */
    public PatternComparator(final boolean cache) {
        if (cache) {
            // The cache is never evicted, so it holds one entry for every distinct expression
            // seen.
            this.cache = new HashMap();
        }
    }
	
	/** Uses Matcher.matches() to compare objects.
	 *  @return 0 will ONLY be returned if String.valueOf(str) matches String.valueOf(pattern). 
	 *          -1 will be returned in all other cases. */
	public int compare(final Object str, final Object pattern) {
		// A null argument becomes the text "null" here.
		final String strValue = String.valueOf(str);
		final String regexValue = String.valueOf(pattern);
		final Pattern parsed = compilePattern(regexValue);
		final Matcher eater = parsed.matcher(strValue);
		// Never returns a positive value, so the result only tells a match from no match and
		// cannot order elements for sorting.
		if (true == eater.matches()) {
            return 0;
        }
		return -1;
	}
	
	/** Utility method that compile caches parsed Pattern objects when appropriate. */
	protected Pattern compilePattern(final String regexValue) {
		Pattern parsed = null;
		if (null != this.cache) {
			parsed = (Pattern) this.cache.get(regexValue);
		}
		if (null == parsed) {
			// An invalid expression throws PatternSyntaxException here, and nothing is cached.
			parsed = Pattern.compile(regexValue);
			if (null != this.cache) {
                this.cache.put(regexValue, parsed);
            }
        }
        return parsed;
    }

    /** Compiled patterns keyed by regular expression; null when caching is off. */
    private Map cache = null;
}
