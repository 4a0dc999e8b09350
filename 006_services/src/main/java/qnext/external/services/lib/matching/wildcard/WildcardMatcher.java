package qnext.external.services.lib.matching.wildcard;

import java.util.regex.Pattern;

/**
 * File name wildcards: '*' stands for any run of characters, '?' for one; every other character
 * stands for itself. Case is ignored.
 */
public class WildcardMatcher {

	/** The pattern that matches the whole of the names the wildcard matches. */
	public static Pattern toPattern(String wildcard) {
		StringBuffer regex = new StringBuffer();
		int literal = -1;
		for (int i = 0; i < wildcard.length(); i++) {
			char c = wildcard.charAt(i);
			if (c == '*' || c == '?') {
				if (literal >= 0) {
					regex.append(Pattern.quote(wildcard.substring(literal, i)));
					literal = -1;
				}
				regex.append(c == '*' ? ".*" : ".");
			} else if (literal < 0) {
				literal = i;
			}
		}
		if (literal >= 0) {
			regex.append(Pattern.quote(wildcard.substring(literal)));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	}
}
