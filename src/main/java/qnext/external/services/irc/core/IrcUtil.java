package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Text helpers of the IRC engine.
 */
public class IrcUtil {

	/** The words of the text, split on runs of white space; an empty text gives none. */
	public static String[] split(String text) {
		String trimmed = text.trim();
		return trimmed.length() == 0 ? new String[0] : trimmed.split("\\s+");
	}

	/**
	 * The rest of the text from each word on: element i holds word i and everything after it, so
	 * "/msg bob hi there" gives "/msg bob hi there", "bob hi there", "hi there", "there".
	 */
	public static String[] rests(String text) {
		List rests = new ArrayList();
		int at = 0;
		int length = text.length();
		while (true) {
			while (at < length && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
			if (at >= length) {
				break;
			}
			rests.add(text.substring(at));
			while (at < length && !Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}
		return (String[]) rests.toArray(new String[rests.size()]);
	}

	/** True for a channel name: it starts with #, &amp;, + or !. */
	public static boolean isChannel(String name) {
		return name.length() > 0 && "#&+!".indexOf(name.charAt(0)) >= 0;
	}

	/**
	 * True when the mask matches nick!user@host: a mask without '!' or '@' names a nick; '*' stands
	 * for any run of characters and '?' for one. Case is ignored.
	 */
	public static boolean matchesMask(String mask, String nick, String userHost) {
		String subject = (mask.indexOf('!') < 0 && mask.indexOf('@') < 0) ? nick : nick + '!' + userHost;
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < mask.length(); i++) {
			char c = mask.charAt(i);
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(subject).matches();
	}

	/** The dotted IPv4 address of a DCC address, which is the address as an unsigned integer. */
	public static String toDotted(String address) {
		if (address.indexOf('.') >= 0 || address.indexOf(':') >= 0) {
			return address;
		}
		long value = Long.parseLong(address);
		return ((value >> 24) & 255) + "." + ((value >> 16) & 255) + "." + ((value >> 8) & 255) + "." + (value & 255);
	}

	/** The IPv4 address as the unsigned integer of a DCC offer. */
	public static String toDccAddress(byte[] address) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (address[i] & 255);
		}
		return Long.toString(value);
	}
}
