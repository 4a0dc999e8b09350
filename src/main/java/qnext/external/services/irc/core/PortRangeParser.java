package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list of ports such as "5000-5010, 6000": every port it names, in order.
 */
public class PortRangeParser {

	/** The ports of the text; a text that names none, or a bad one, gives {def}. */
	public static int[] parse(String text, int def) {
		List ports = new ArrayList();
		try {
			String[] parts = text.split(",");
			for (int i = 0; i < parts.length; i++) {
				String part = parts[i].trim();
				if (part.length() == 0) {
					continue;
				}
				int dash = part.indexOf('-');
				int first = Integer.parseInt((dash < 0 ? part : part.substring(0, dash)).trim());
				int last = dash < 0 ? first : Integer.parseInt(part.substring(dash + 1).trim());
				if (first < 1 || last > 65535 || first > last) {
					return new int[] { def };
				}
				for (int port = first; port <= last; port++) {
					ports.add(Integer.valueOf(port));
				}
			}
		} catch (NumberFormatException e) {
			return new int[] { def };
		}
		if (ports.isEmpty()) {
			return new int[] { def };
		}
		int[] result = new int[ports.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Integer) ports.get(i)).intValue();
		}
		return result;
	}
}
