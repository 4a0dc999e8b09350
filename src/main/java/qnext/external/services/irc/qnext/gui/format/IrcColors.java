package qnext.external.services.irc.qnext.gui.format;

import java.awt.Color;

/**
 * The sixteen colours of mIRC colour codes (\u0003 followed by the number), and the colouring of
 * nick list entries by the codes of their text.
 */
public class IrcColors {
	public static final Color[] COLORS = { new Color(255, 255, 255), new Color(0, 0, 0), new Color(0, 0, 127),
			new Color(0, 147, 0), new Color(255, 0, 0), new Color(127, 0, 0), new Color(156, 0, 156), new Color(252, 127, 0),
			new Color(255, 255, 0), new Color(0, 252, 0), new Color(0, 147, 147), new Color(0, 255, 255),
			new Color(0, 0, 252), new Color(255, 0, 255), new Color(127, 127, 127), new Color(210, 210, 210) };

	/** The colour of a code number, or null for a number out of range. */
	public static Color get(int index) {
		return (index >= 0 && index < COLORS.length) ? COLORS[index] : null;
	}

	/**
	 * The colour a text asks for: that of its first colour code, else bold for the first of the two
	 * colours given, underline for the second, else the colour it had.
	 */
	public Color colorize(String text, Color bold, Color underline, Color old) {
		FormattedMessage message = FormattedMessage.parse(text);
		for (int i = 0; i < message.size(); i++) {
			if (message.get(i).foreground >= 0) {
				return get(message.get(i).foreground);
			}
		}
		if (text.indexOf('\u0002') >= 0 && bold != null) {
			return bold;
		}
		if (text.indexOf('\u001f') >= 0 && underline != null) {
			return underline;
		}
		return old;
	}

	/** The text without its colour and style codes. */
	public String stripCodes(String text) {
		return FormattedMessage.parse(text).getText();
	}
}
