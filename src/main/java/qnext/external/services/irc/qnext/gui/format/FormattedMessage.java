package qnext.external.services.irc.qnext.gui.format;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of chat text read into runs of one style each, from the mIRC codes in it: \u0002 bold,
 * \u0003 colour (foreground and, after a comma, background, one or two digits each), \u001f
 * underline, \u001d italic, \u0016 reverse, \u000f back to plain.
 */
public class FormattedMessage {

	/** Text of one style. */
	public static class Run {
		public final String text;
		public final boolean bold;
		public final boolean underline;
		public final boolean italic;
		public final boolean reverse;
		/** Colour numbers, -1 for none. */
		public final int foreground;
		public final int background;

		Run(String text, boolean bold, boolean underline, boolean italic, boolean reverse, int foreground, int background) {
			this.text = text;
			this.bold = bold;
			this.underline = underline;
			this.italic = italic;
			this.reverse = reverse;
			this.foreground = foreground;
			this.background = background;
		}
	}

	private final List runs = new ArrayList();

	public static FormattedMessage parse(String line) {
		FormattedMessage message = new FormattedMessage();
		boolean bold = false, underline = false, italic = false, reverse = false;
		int fg = -1, bg = -1;
		StringBuffer text = new StringBuffer();
		int i = 0;
		while (i < line.length()) {
			char c = line.charAt(i);
			if (c != '\u0002' && c != '\u0003' && c != '\u001f' && c != '\u001d' && c != '\u0016' && c != '\u000f') {
				text.append(c);
				i++;
				continue;
			}
			message.add(text, bold, underline, italic, reverse, fg, bg);
			i++;
			if (c == '\u0002') {
				bold = !bold;
			} else if (c == '\u001f') {
				underline = !underline;
			} else if (c == '\u001d') {
				italic = !italic;
			} else if (c == '\u0016') {
				reverse = !reverse;
			} else if (c == '\u000f') {
				bold = underline = italic = reverse = false;
				fg = bg = -1;
			} else {
				int end = digits(line, i);
				if (end == i) {
					fg = bg = -1;
				} else {
					fg = Integer.parseInt(line.substring(i, end));
					i = end;
					if (i < line.length() - 1 && line.charAt(i) == ',' && Character.isDigit(line.charAt(i + 1))) {
						end = digits(line, i + 1);
						bg = Integer.parseInt(line.substring(i + 1, end));
						i = end;
					}
				}
			}
		}
		message.add(text, bold, underline, italic, reverse, fg, bg);
		return message;
	}

	private static int digits(String line, int from) {
		int end = from;
		while (end < line.length() && end < from + 2 && Character.isDigit(line.charAt(end))) {
			end++;
		}
		return end;
	}

	private void add(StringBuffer text, boolean bold, boolean underline, boolean italic, boolean reverse, int fg, int bg) {
		if (text.length() > 0) {
			runs.add(new Run(text.toString(), bold, underline, italic, reverse, fg > 15 ? -1 : fg, bg > 15 ? -1 : bg));
			text.setLength(0);
		}
	}

	public int size() {
		return runs.size();
	}

	public Run get(int index) {
		return (Run) runs.get(index);
	}

	/** The text without codes. */
	public String getText() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < runs.size(); i++) {
			b.append(get(i).text);
		}
		return b.toString();
	}
}
